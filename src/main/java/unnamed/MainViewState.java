/*
 * Queues and forwards MainActivityView calls as commands with one pattern per method: build the
 * command, call viewCommands.beforeApply, return if no view is attached, call the method on each
 * view in views, then call viewCommands.afterApply. The commands differ only in strategy, which
 * sets how each is replayed to a view that attaches later.
 */
package unnamed;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.ui.activity.MainActivity;

@SuppressWarnings("ParameterHidesMemberVariable")
public class MainViewState extends MvpViewState<MainActivityView> implements MainActivityView {

	@Override
	public void showFragment(MainActivity.NavTab badge, String message) {
		// The command carries both arguments, so the same tab and message can be replayed later.
		ShowBadgeCommand command = new ShowBadgeCommand(badge, message);
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (MainActivityView view : views) {
			view.showFragment(badge, message);
		}

		viewCommands.afterApply(command);
	}

	public class ShowBadgeCommand extends ViewCommand<MainActivityView> {
		public final MainActivity.NavTab badge;
		public final String message;

		public ShowBadgeCommand(MainActivity.NavTab badge, String message) {
			// AddToEndSingleStrategy keeps only the latest showFragment in the queue, so a
			// reattached view gets just the most recent tab and message.
			super("show_badge", AddToEndSingleStrategy.class);
			this.badge = badge;
			this.message = message;
		}

		@Override
		public void apply(MainActivityView view) {
			view.showFragment(badge, message);
		}
	}


	@Override
	public void showProgress() {
		ShowFebruaryDialogCommand command = new ShowFebruaryDialogCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (MainActivityView view : views) {
			view.showProgress();
		}

		viewCommands.afterApply(command);
	}

	public class ShowFebruaryDialogCommand extends ViewCommand<MainActivityView> {

		public ShowFebruaryDialogCommand() {
			// OneExecutionStateStrategy keeps the command until a view has run it once and then
			// drops it, so showProgress reaches a later view at most one time.
			super("show23FebruaryDialog", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(MainActivityView view) {
			view.showProgress();
		}
	}


	@Override
	public void showNoInternet() {
		ShowWhatNewCommand command = new ShowWhatNewCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (MainActivityView view : views) {
			view.showNoInternet();
		}

		viewCommands.afterApply(command);
	}

	public class ShowWhatNewCommand extends ViewCommand<MainActivityView> {

		public ShowWhatNewCommand() {
			// With SkipStrategy, showNoInternet goes only to the views attached right now.
			super("show_what_new", SkipStrategy.class);
		}

		@Override
		public void apply(MainActivityView view) {
			view.showNoInternet();
		}
	}


	@Override
	public void showDialog() {
		ShowNewYearDialogCommand command = new ShowNewYearDialogCommand();
		viewCommands.beforeApply(command);

		if (hasNotView()) {
			return;
		}

		for (MainActivityView view : views) {
			view.showDialog();
		}

		viewCommands.afterApply(command);
	}

	public class ShowNewYearDialogCommand extends ViewCommand<MainActivityView> {

		public ShowNewYearDialogCommand() {
			// If no view is attached, showDialog waits and then runs once on the next view to
			// attach.
			super("showNewYearDialog", OneExecutionStateStrategy.class);
		}

		@Override
		public void apply(MainActivityView view) {
			view.showDialog();
		}
	}

}
