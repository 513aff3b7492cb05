package unnamed;

import java.util.function.Consumer;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

/**
 * Moxy's view state of the drivers-queue card (DroversQueueView): the latest call of each method,
 * or of each show/hide pair sharing a tag, is kept (a tag a method or pair, the strategy its
 * interface declares) and replayed to a view that attaches later.
 */
public class DroversQueueViewState extends MvpViewState<DroversQueueView> implements DroversQueueView {

	@Override
	public void showDrovers(String name, MapPositions.PositionsData positions) {
		run("showDrovers", view -> view.showDrovers(name, positions));
	}

	@Override
	public void showQueueTime(long sec) {
		run("showQueueTime", view -> view.showQueueTime(sec));
	}

	@Override
	public void showBlockedMessage() {
		run("MapOverlayDroversQueueView_blocked_mess", DroversQueueView::showBlockedMessage);
	}

	@Override
	public void hideBlockedMessage() {
		run("MapOverlayDroversQueueView_blocked_mess", DroversQueueView::hideBlockedMessage);
	}

	@Override
	public void showBlockedTimer() {
		run("MapOverlayDroversQueueView_blocked_timer", DroversQueueView::showBlockedTimer);
	}

	@Override
	public void hideBlockedTimer() {
		run("MapOverlayDroversQueueView_blocked_timer", DroversQueueView::hideBlockedTimer);
	}

	@Override
	public void hideSubdata() {
		run("MapOverlayDroversQueueView_subdata", DroversQueueView::hideSubdata);
	}

	@Override
	public void showSubdata() {
		run("MapOverlayDroversQueueView_subdata", DroversQueueView::showSubdata);
	}

	private void run(String tag, Consumer<DroversQueueView> call) {
		Command command = new Command(tag, call);
		viewCommands.beforeApply(command);
		if (hasNotView()) {
			return;
		}
		for (DroversQueueView view : views) {
			call.accept(view);
		}
		viewCommands.afterApply(command);
	}

	private static class Command extends ViewCommand<DroversQueueView> {
		private final Consumer<DroversQueueView> call;

		Command(String tag, Consumer<DroversQueueView> call) {
			super(tag, AddToEndSingleTagStrategy.class);
			this.call = call;
		}

		@Override
		public void apply(DroversQueueView view) {
			call.accept(view);
		}
	}
}
