/*
 * Stands between a presenter and its RefillBalanceView instances under the Moxy library. Each view
 * method wraps its arguments in a command, passes it to viewCommands.beforeApply so its strategy
 * can record it, calls the same method on every attached view, then calls afterApply. Recorded
 * commands are replayed to a view when it attaches, so the strategy named in each command's
 * constructor decides what survives: tagged commands replace earlier ones with the same tag,
 * AddToEndSingle commands replace earlier ones of the same class, and SkipStrategy commands are
 * never kept.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import org.jetbrains.annotations.NotNull;

public class RefillBalanceViewState extends MvpViewState<RefillBalanceView> implements RefillBalanceView {
	public RefillBalanceViewState() {
	}

	/**
	 * RefillOkCommand uses AddToEndSingleStrategy, so at most one stays recorded, and a view
	 * attached later is told again that the balance was updated.
	 */
	@Override
	public void showBalanceUpdated() {
		RefillBalanceViewState.RefillOkCommand command = new RefillBalanceViewState.RefillOkCommand();
		this.viewCommands.beforeApply(command);
		// With no view attached, the direct calls and afterApply are skipped, and the event
		// survives only as far as beforeApply recorded it.
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showBalanceUpdated();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Goes through ShowConfirmRemoveCardDialogCommand under SkipStrategy, so the card reaches only
	 * the views attached at this moment and is dropped if there are none.
	 */
	@Override
	public void showCard(@NotNull CardInfo card) {
		RefillBalanceViewState.ShowConfirmRemoveCardDialogCommand command = new RefillBalanceViewState.ShowConfirmRemoveCardDialogCommand(card);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showCard(card);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * The sessionId travels as RefillByLinkCommand's link field; under SkipStrategy it is
	 * delivered once to the current views and is never replayed.
	 */
	@Override
	public void openPaymentUrl(@NotNull String sessionId) {
		RefillBalanceViewState.RefillByLinkCommand command = new RefillBalanceViewState.RefillByLinkCommand(sessionId);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.openPaymentUrl(sessionId);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Uses ShowAddCardActivityCommand, also under SkipStrategy, so a link sent while no view is
	 * attached is lost.
	 */
	@Override
	public void openLink(@NotNull String link) {
		RefillBalanceViewState.ShowAddCardActivityCommand command = new RefillBalanceViewState.ShowAddCardActivityCommand(link);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.openLink(link);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Shares the loading_progress_dialog tag with showLoadingDialog, so recording the hide removes
	 * a recorded show and a newly attached view does not reopen the dialog.
	 */
	@Override
	public void hideLoadingDialog() {
		RefillBalanceViewState.HideLoadingProgressDialogCommand command = new RefillBalanceViewState.HideLoadingProgressDialogCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.hideLoadingDialog();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Replaces a recorded showRefillProgress through the shared refill_progress tag.
	 */
	@Override
	public void hideRefillProgress() {
		RefillBalanceViewState.HideRefillProgressCommand command = new RefillBalanceViewState.HideRefillProgressCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.hideRefillProgress();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * SetCardsCommand replaces any earlier recorded list, so a reattached view receives only the
	 * most recent cards.
	 */
	@Override
	public void showCards(@NotNull List<CardInfo> cards) {
		RefillBalanceViewState.SetCardsCommand command = new RefillBalanceViewState.SetCardsCommand(cards);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showCards(cards);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * ShowErrorCommand uses SkipStrategy, so an error raised while no view is attached is never
	 * shown, even after a view attaches.
	 */
	@Override
	public void showError(@NotNull ErrorCodes.ErrorInfo errorObject) {
		RefillBalanceViewState.ShowErrorCommand command = new RefillBalanceViewState.ShowErrorCommand(errorObject);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showError(errorObject);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * showLoading followed by hideLoading leaves only the hide command under the loading_progress
	 * tag, so a view that attaches afterwards gets hideLoading alone.
	 */
	@Override
	public void showLoading() {
		RefillBalanceViewState.ShowLoadingProgressCommand command = new RefillBalanceViewState.ShowLoadingProgressCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showLoading();
			}

			this.viewCommands.afterApply(command);
		}
	}

	@Override
	public void hideLoading() {
		RefillBalanceViewState.HideLoadingProgressCommand command = new RefillBalanceViewState.HideLoadingProgressCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.hideLoading();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Paired with hideMessageBox through the message_box tag, so only whichever of the two was
	 * called last is replayed.
	 */
	@Override
	public void showMessageBox() {
		RefillBalanceViewState.ShowMessageBoxCommand command = new RefillBalanceViewState.ShowMessageBoxCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showMessageBox();
			}

			this.viewCommands.afterApply(command);
		}
	}

	@Override
	public void hideMessageBox() {
		RefillBalanceViewState.HideMessageBoxCommand command = new RefillBalanceViewState.HideMessageBoxCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.hideMessageBox();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * The content tag is shared with hideContent, so a show and a hide never both remain recorded.
	 */
	@Override
	public void showContent() {
		RefillBalanceViewState.ShowContentCommand command = new RefillBalanceViewState.ShowContentCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showContent();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Its recorded command is removed by a later hideLoadingDialog, and the reverse also holds.
	 */
	@Override
	public void showLoadingDialog() {
		RefillBalanceViewState.ShowLoadingProgressDialogCommand command = new RefillBalanceViewState.ShowLoadingProgressDialogCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showLoadingDialog();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Replaces a recorded showContent, so a view that attaches later starts with the content
	 * hidden.
	 */
	@Override
	public void hideContent() {
		RefillBalanceViewState.HideContentCommand command = new RefillBalanceViewState.HideContentCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.hideContent();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Shares the refill_progress tag with hideRefillProgress, so only the latest of the two is
	 * replayed.
	 */
	@Override
	public void showRefillProgress() {
		RefillBalanceViewState.ShowRefillProgressCommand command = new RefillBalanceViewState.ShowRefillProgressCommand();
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showRefillProgress();
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * The pair of payment method type and string is kept in SetSelectedMethodCommand, and only the
	 * latest selection is replayed.
	 */
	@Override
	public void showPaymentMethod(@NotNull Pair<? extends PaymentMethodAdapter.PaymentMethodType, String> method) {
		RefillBalanceViewState.SetSelectedMethodCommand command = new RefillBalanceViewState.SetSelectedMethodCommand(method);
		this.viewCommands.beforeApply(command);
		if (!this.hasNotView()) {
			Iterator<RefillBalanceView> iterator = this.views.iterator();

			while(iterator.hasNext()) {
				RefillBalanceView view = iterator.next();
				view.showPaymentMethod(method);
			}

			this.viewCommands.afterApply(command);
		}
	}

	/**
	 * Tag strings, not class names, group the show and hide commands, so this tag must stay equal
	 * to HideLoadingProgressCommand's for one to replace the other.
	 */
	public class ShowLoadingProgressCommand extends ViewCommand<RefillBalanceView> {
		public ShowLoadingProgressCommand() {
			super("RefillBalanceView_loading_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showLoading();
		}
	}

	public class HideLoadingProgressCommand extends ViewCommand<RefillBalanceView> {
		public HideLoadingProgressCommand() {
			super("RefillBalanceView_loading_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.hideLoading();
		}
	}

	/**
	 * Must keep the same tag as HideMessageBoxCommand for the two to replace each other.
	 */
	public class ShowMessageBoxCommand extends ViewCommand<RefillBalanceView> {
		public ShowMessageBoxCommand() {
			super("RefillBalanceView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showMessageBox();
		}
	}

	public class HideMessageBoxCommand extends ViewCommand<RefillBalanceView> {
		public HideMessageBoxCommand() {
			super("RefillBalanceView_message_box", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.hideMessageBox();
		}
	}

	/**
	 * Shares its tag with HideLoadingProgressDialogCommand, so the two replace each other in the
	 * recorded queue.
	 */
	public class ShowLoadingProgressDialogCommand extends ViewCommand<RefillBalanceView> {
		public ShowLoadingProgressDialogCommand() {
			super("RefillBalanceView_loading_progress_dialog", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showLoadingDialog();
		}
	}

	public class HideLoadingProgressDialogCommand extends ViewCommand<RefillBalanceView> {
		public HideLoadingProgressDialogCommand() {
			super("RefillBalanceView_loading_progress_dialog", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.hideLoadingDialog();
		}
	}

	/**
	 * Holds the error object so that apply passes the same instance to each view it runs on.
	 */
	public class ShowErrorCommand extends ViewCommand<RefillBalanceView> {
		public final ErrorCodes.ErrorInfo error;

		public ShowErrorCommand(@NotNull ErrorCodes.ErrorInfo error) {
			super("show_error", SkipStrategy.class);
			this.error = error;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showError(this.error);
		}
	}

	/**
	 * apply forwards the stored card to showCard.
	 */
	public class ShowConfirmRemoveCardDialogCommand extends ViewCommand<RefillBalanceView> {
		public final CardInfo card;

		public ShowConfirmRemoveCardDialogCommand(@NotNull CardInfo card) {
			super("show_confirm_remove_card_dialog", SkipStrategy.class);
			this.card = card;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showCard(this.card);
		}
	}

	/**
	 * apply sends the stored text to openLink.
	 */
	public class ShowAddCardActivityCommand extends ViewCommand<RefillBalanceView> {
		public final String text;

		public ShowAddCardActivityCommand(@NotNull String text) {
			super("show_add_card_activity", SkipStrategy.class);
			this.text = text;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.openLink(this.text);
		}
	}

	/**
	 * The stored link is the session id from openPaymentUrl, and apply passes it back unchanged.
	 */
	public class RefillByLinkCommand extends ViewCommand<RefillBalanceView> {
		public final String link;

		public RefillByLinkCommand(@NotNull String link) {
			super("refill_by_link", SkipStrategy.class);
			this.link = link;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.openPaymentUrl(this.link);
		}
	}

	public class HideContentCommand extends ViewCommand<RefillBalanceView> {
		public HideContentCommand() {
			super("RefillBalanceView_content", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.hideContent();
		}
	}

	/**
	 * Shares its tag with HideContentCommand, so recording one removes a recorded instance of the
	 * other.
	 */
	public class ShowContentCommand extends ViewCommand<RefillBalanceView> {
		public ShowContentCommand() {
			super("RefillBalanceView_content", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showContent();
		}
	}

	/**
	 * AddToEndSingleStrategy matches on the command class, so the set_cards tag plays no part in
	 * replacing earlier lists.
	 */
	public class SetCardsCommand extends ViewCommand<RefillBalanceView> {
		public final List<CardInfo> cards;

		public SetCardsCommand(@NotNull List<CardInfo> cards) {
			super("set_cards", AddToEndSingleStrategy.class);
			this.cards = cards;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showCards(this.cards);
		}
	}

	/**
	 * Replaced by class like SetCardsCommand, so the set_selected_method tag does not affect what
	 * is kept.
	 */
	public class SetSelectedMethodCommand extends ViewCommand<RefillBalanceView> {
		public final Pair<? extends PaymentMethodAdapter.PaymentMethodType, String> selectedMethod;

		public SetSelectedMethodCommand(@NotNull Pair<? extends PaymentMethodAdapter.PaymentMethodType, String> selectedMethod) {
			super("set_selected_method", AddToEndSingleStrategy.class);
			this.selectedMethod = selectedMethod;
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showPaymentMethod(this.selectedMethod);
		}
	}

	/**
	 * Takes no arguments, so replaying it only repeats the balance-updated notice.
	 */
	public class RefillOkCommand extends ViewCommand<RefillBalanceView> {
		public RefillOkCommand() {
			super("refill_ok", AddToEndSingleStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showBalanceUpdated();
		}
	}

	/**
	 * Must keep the refill_progress tag shared with HideRefillProgressCommand.
	 */
	public class ShowRefillProgressCommand extends ViewCommand<RefillBalanceView> {
		public ShowRefillProgressCommand() {
			super("RefillBalanceView_refill_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.showRefillProgress();
		}
	}

	public class HideRefillProgressCommand extends ViewCommand<RefillBalanceView> {
		public HideRefillProgressCommand() {
			super("RefillBalanceView_refill_progress", AddToEndSingleTagStrategy.class);
		}

		@Override
		public void apply(@NotNull RefillBalanceView mvpView) {
			mvpView.hideRefillProgress();
		}
	}
}
