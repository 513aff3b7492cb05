/*
 * Records each CloseOrderView call as a Moxy ViewCommand and forwards it to the attached views, so
 * a view that attaches later can be brought up to date by replaying the stored commands. Each
 * overridden method follows the same steps. It builds a command holding its arguments and passes
 * it to viewCommands.beforeApply, which updates the queue under that command's strategy. It
 * returns early when no view is attached. Otherwise it calls the same method on each attached view
 * and then calls afterApply. The inner command classes carry the arguments, and their apply calls
 * the matching view method during replay. The tag and strategy of each command decide what
 * survives in the queue: AddToEndSingleStrategy keeps one command per class, and
 * AddToEndSingleTagStrategy keeps one per tag, so paired show/hide commands replace each other.
 * SkipStrategy commands are never stored and reach only the views attached at call time.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Extends MvpViewState, which supplies the viewCommands queue, the views set and hasNotView that
 * each method below relies on.
 */
public class CloseOrderViewState extends MvpViewState<CloseOrderView> implements CloseOrderView {
    @Override
    public void hideQrPayStatusProgress() {
        // This command is queued under tag CloseOrderView_qr_pay_status_progress, the same tag the
        // showQrPayStatusProgress command uses, so only whichever of the two ran last is kept for
        // replay; its apply calls hideQrPayStatusProgress.
        CloseOrderViewState.ShowQrPayStatusProgressCommand command = new CloseOrderViewState.ShowQrPayStatusProgressCommand();
        // beforeApply runs ahead of the no-view check, so a command with a storing strategy is
        // queued even while detached and is replayed once a view attaches.
        this.viewCommands.beforeApply(command);
        // With no attached view there is nothing to call; a stored command simply waits in the
        // queue.
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.hideQrPayStatusProgress();
        }
        // Reached only when at least one view received the call, giving the strategy its
        // post-delivery hook.
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showOrders(List<OrderModel> list) {
        // AddToEndSingleStrategy keys on the command class, so showOrders(a) followed by
        // showOrders(b) leaves only b to replay; the list is held by reference, not copied here.
        CloseOrderViewState.ChooseOrderCommand command = new CloseOrderViewState.ChooseOrderCommand(list);
        this.viewCommands.beforeApply(command);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showOrders(list);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideQrPayStatusButton() {
        // Tag CloseOrderView_qr_pay_status_btn is shared with showQrPayStatusButton, so the later
        // of the two replaces the earlier one in the queue; replay calls hideQrPayStatusButton.
        CloseOrderViewState.ShowQrPayStatusButtonCommand showQrPayStatusButtonCommand = new CloseOrderViewState.ShowQrPayStatusButtonCommand();
        this.viewCommands.beforeApply(showQrPayStatusButtonCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.hideQrPayStatusButton();
        }
        this.viewCommands.afterApply(showQrPayStatusButtonCommand);
    }

    @Override
    public void showEmpty() {
        // SkipStrategy: the empty state reaches only the views attached now and is not replayed
        // after a reattach.
        ShowSendTicketAttentionCommand showSendTicketAttentionCommand = new ShowSendTicketAttentionCommand();
        this.viewCommands.beforeApply(showSendTicketAttentionCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showEmpty();
        }
        this.viewCommands.afterApply(showSendTicketAttentionCommand);
    }

    @Override
    public void setPayWithQrVisible(boolean enabled) {
        // Shares tag CloseOrderView_pay_with_qr_btn with showPayWithQrButton:
        // setPayWithQrVisible(false) then showPayWithQrButton() leaves only the show call for
        // replay, and the reverse order leaves only the flag.
        SetPayWithQrButtonStateCommand setPayWithQrButtonStateCommand = new SetPayWithQrButtonStateCommand(enabled);
        this.viewCommands.beforeApply(setPayWithQrButtonStateCommand);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.setPayWithQrVisible(enabled);
        }
        this.viewCommands.afterApply(setPayWithQrButtonStateCommand);
    }

    @Override
    public void showQrPayStatusProgress() {
        // Same tag as hideQrPayStatusProgress, so replay restores whichever of show or hide was
        // called last.
        CloseOrderViewState.HideQrPayStatusProgressCommand hideQrPayStatusProgressCommand = new CloseOrderViewState.HideQrPayStatusProgressCommand();
        this.viewCommands.beforeApply(hideQrPayStatusProgressCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showQrPayStatusProgress();
        }
        this.viewCommands.afterApply(hideQrPayStatusProgressCommand);
    }

    @Override
    public void hideCloseOrderProgress() {
        // Tag CloseOrderView_close_order_progress: showCloseOrderProgress followed by this call
        // leaves only the hide in the queue, so a reattached view gets no stale progress.
        HideCloseOrderProgressCommand hideCloseOrderProgressCommand = new HideCloseOrderProgressCommand();
        this.viewCommands.beforeApply(hideCloseOrderProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.hideCloseOrderProgress();
        }
        this.viewCommands.afterApply(hideCloseOrderProgressCommand);
    }

    @Override
    public void showQrCodeProgress() {
        // Shares tag CloseOrderView_qr_code_progress with hideQrCodeProgress; replay calls
        // showQrCodeProgress only if this was the later call.
        HideQrCodeProgressCommand hideQrCodeProgressCommand = new HideQrCodeProgressCommand();
        this.viewCommands.beforeApply(hideQrCodeProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showQrCodeProgress();
        }
        this.viewCommands.afterApply(hideQrCodeProgressCommand);
    }

    @Override
    public void showCloseProgressHidden() {
        // SkipStrategy: delivered to current views only; replay would call
        // showCloseProgressHidden.
        ShowQrPaymentNotFoundErrorCommand showQrPaymentNotFoundErrorCommand = new ShowQrPaymentNotFoundErrorCommand();
        this.viewCommands.beforeApply(showQrPaymentNotFoundErrorCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showCloseProgressHidden();
        }
        this.viewCommands.afterApply(showQrPaymentNotFoundErrorCommand);
    }

    @Override
    public void showOrderDetails(OrderModel order) {
        // Both this and showCancelReasons use SkipStrategy, so a dialog requested while no view is
        // attached is lost rather than reopened on reattach.
        ShowEditOrderDialogCommand command = new ShowEditOrderDialogCommand(order);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showOrderDetails(order);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideEditOrderProgress() {
        // Tag CloseOrderView_edit_order_progress; the latest command under it replaces any earlier
        // one, and replay calls hideEditOrderProgress.
        ShowEditOrderProgressCommand showEditOrderProgressCommand = new ShowEditOrderProgressCommand();
        viewCommands.beforeApply(showEditOrderProgressCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : views) {
            view.hideEditOrderProgress();
        }
        this.viewCommands.afterApply(showEditOrderProgressCommand);
    }

    @Override
    public void showOrder(OrderModel order) {
        // AddToEndSingleStrategy: the newest order replaces any earlier queued one, so a
        // reattached view shows only the latest.
        WriteOrderDetailsCommand command = new WriteOrderDetailsCommand(order);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showOrder(order);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo errorInfo) {
        // ShowErrorCommand and ShowErrorMessageCommand share tag show_error, but SkipStrategy
        // never stores them, so the shared tag has no effect on the queue and errors are never
        // replayed.
        ShowErrorCommand command = new ShowErrorCommand(errorInfo);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showError(errorInfo);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showCancelReasons(OrderModel order, List<String> cancelReasons) {
        // SkipStrategy: the order and the reasons list reach only the current views and are not
        // replayed.
        ShowEditOrderDialogWithOptionsCommand command = new ShowEditOrderDialogWithOptionsCommand(order, cancelReasons);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showCancelReasons(order, cancelReasons);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void hideQrCodeProgress() {
        // Counterpart of showQrCodeProgress under the same tag; the last of the pair wins on
        // replay.
        ShowQrCodeProgressCommand command = new ShowQrCodeProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.hideQrCodeProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showLoadingOrderProgress() {
        // Tag CloseOrderView_loading_order_progress, shared with hideLoadingOrderProgress; only
        // the later of the two is replayed.
        HideLoadingOrderProgressCommand hideLoadingOrderProgressCommand = new HideLoadingOrderProgressCommand();
        this.viewCommands.beforeApply(hideLoadingOrderProgressCommand);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showLoadingOrderProgress();
        }
        this.viewCommands.afterApply(hideLoadingOrderProgressCommand);
    }

    @Override
    public void showOrderClosed() {
        // SkipStrategy: showOrderClosed fires once on current views and is not repeated after a
        // reattach.
        ShowQrPayStatusSuccessCommand showQrPayStatusSuccessCommand = new ShowQrPayStatusSuccessCommand();
        this.viewCommands.beforeApply(showQrPayStatusSuccessCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showOrderClosed();
        }
        this.viewCommands.afterApply(showQrPayStatusSuccessCommand);
    }

    @Override
    public void openUrl(String url) {
        // SkipStrategy: the URL opens only on the views attached now, and a later attach does not
        // reopen it.
        ShowQrCodeStringCommand showQrCodeStringCommand = new ShowQrCodeStringCommand(url);
        this.viewCommands.beforeApply(showQrCodeStringCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.openUrl(url);
        }
        this.viewCommands.afterApply(showQrCodeStringCommand);
    }

    @Override
    public void setCloseButtonVisible(boolean buttonVisible) {
        // AddToEndSingleStrategy keyed by class: only the last visibility value is kept and
        // replayed.
        SetOrderCompletedAndPaidConfirmationVisibleCommand setOrderCompletedAndPaidConfirmationVisibleCommand = new SetOrderCompletedAndPaidConfirmationVisibleCommand(buttonVisible);
        this.viewCommands.beforeApply(setOrderCompletedAndPaidConfirmationVisibleCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.setCloseButtonVisible(buttonVisible);
        }
        this.viewCommands.afterApply(setOrderCompletedAndPaidConfirmationVisibleCommand);
    }

    @Override
    public void hideLoadingOrderProgress() {
        // Same tag as showLoadingOrderProgress, so this call replaces a queued show and replay
        // calls hideLoadingOrderProgress.
        ShowLoadingOrderProgressCommand showLoadingOrderProgressCommand = new ShowLoadingOrderProgressCommand();
        this.viewCommands.beforeApply(showLoadingOrderProgressCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.hideLoadingOrderProgress();
        }
        this.viewCommands.afterApply(showLoadingOrderProgressCommand);
    }

    @Override
    public void navigateToOrder(long orderId, int parkingCount) {
        // Navigation uses SkipStrategy, so it runs once on the current views and is not repeated
        // after a reattach.
        ShowOrderParkingsCommand command = new ShowOrderParkingsCommand(orderId, parkingCount);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.navigateToOrder(orderId, parkingCount);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showCloseProgress() {
        // SkipStrategy: showCloseProgress is not stored for replay.
        ShowQrPayStatusWaitingCommand showQrPayStatusWaitingCommand = new ShowQrPayStatusWaitingCommand();
        this.viewCommands.beforeApply(showQrPayStatusWaitingCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showCloseProgress();
        }
        this.viewCommands.afterApply(showQrPayStatusWaitingCommand);
    }

    @Override
    public void showMessage(String message) {
        // SkipStrategy, like showError: the message is shown only to the views attached now.
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand(message);
        this.viewCommands.beforeApply(showErrorMessageCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showMessage(message);
        }
        this.viewCommands.afterApply(showErrorMessageCommand);
    }

    @Override
    public void showPayWithQrButton() {
        // Shares the pay_with_qr_btn tag with setPayWithQrVisible, so either call replaces the
        // other in the queue.
        ShowPayWithQrButtonCommand showPayWithQrButtonCommand = new ShowPayWithQrButtonCommand();
        this.viewCommands.beforeApply(showPayWithQrButtonCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showPayWithQrButton();
        }
        this.viewCommands.afterApply(showPayWithQrButtonCommand);
    }

    @Override
    public void close(ErrorCodes.ErrorInfo errorInfo) {
        // close uses AddToEndSingleStrategy, so unlike errors it stays queued, and a view
        // attaching afterwards is closed too, with the latest errorInfo.
        CloseViewCommand closeViewCommand = new CloseViewCommand(errorInfo);
        this.viewCommands.beforeApply(closeViewCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.close(errorInfo);
        }
        this.viewCommands.afterApply(closeViewCommand);
    }

    @Override
    public void showQrCode(Bitmap bitmap) {
        // SkipStrategy: the bitmap goes only to the current views and is held by reference while
        // delivered.
        ShowQrCodeBitmapCommand command = new ShowQrCodeBitmapCommand(bitmap);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showQrCode(bitmap);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showQrPayStatusButton() {
        // Tag CloseOrderView_qr_pay_status_btn: this replaces a queued hideQrPayStatusButton, and
        // replay calls showQrPayStatusButton.
        CloseOrderViewState.HideQrPayStatusButtonCommand hideQrPayStatusButtonCommand = new CloseOrderViewState.HideQrPayStatusButtonCommand();
        this.viewCommands.beforeApply(hideQrPayStatusButtonCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showQrPayStatusButton();
        }
        this.viewCommands.afterApply(hideQrPayStatusButtonCommand);
    }

    @Override
    public void showCloseOrderProgress() {
        // Same tag as hideCloseOrderProgress; if this is the later call, a reattached view shows
        // the progress again.
        ShowCloseOrderProgressCommand showCloseOrderProgressCommand = new ShowCloseOrderProgressCommand();
        viewCommands.beforeApply(showCloseOrderProgressCommand);
        if (this.hasNotView()) {
            return;
        }
        for (CloseOrderView view : views) {
            view.showCloseOrderProgress();
        }
        this.viewCommands.afterApply(showCloseOrderProgressCommand);
    }

    @Override
    public void showRetry() {
        // SkipStrategy: showRetry is not replayed; replay of this command would call showRetry.
        HideQrCodeCommand command = new HideQrCodeCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (CloseOrderView view : this.views) {
            view.showRetry();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replays showOrders with the list captured at call time; because AddToEndSingleStrategy keys
     * on class, at most one of these sits in the queue.
     */
    public class ChooseOrderCommand extends ViewCommand<CloseOrderView> {
        public final List<OrderModel> orders;

        public ChooseOrderCommand(List<OrderModel> orders) {
            super("choise_order", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showOrders(orders);
        }
    }

    /**
     * Replays close with the stored error; kept in the queue under AddToEndSingleStrategy, so a
     * newer close replaces an older one.
     */
    public class CloseViewCommand extends ViewCommand<CloseOrderView> {
        public final ErrorCodes.ErrorInfo error;

        public CloseViewCommand(ErrorCodes.ErrorInfo error) {
            super("close", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.close(error);
        }
    }

    /**
     * Shares its tag with ShowCloseOrderProgressCommand so that the two replace each other; apply
     * calls hideCloseOrderProgress.
     */
    public class HideCloseOrderProgressCommand extends ViewCommand<CloseOrderView> {
        public HideCloseOrderProgressCommand() {
            super("CloseOrderView_close_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideCloseOrderProgress();
        }
    }

    /**
     * apply calls showCloseOrderProgress; it is removed from the queue when a hide command with
     * the same tag is added.
     */
    public class ShowCloseOrderProgressCommand extends ViewCommand<CloseOrderView> {
        public ShowCloseOrderProgressCommand() {
            super("CloseOrderView_close_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showCloseOrderProgress();
        }
    }

    /**
     * apply calls hideEditOrderProgress; the tag keeps only the newest command under
     * CloseOrderView_edit_order_progress.
     */
    public class ShowEditOrderProgressCommand extends ViewCommand<CloseOrderView> {
        public ShowEditOrderProgressCommand() {
            super("CloseOrderView_edit_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideEditOrderProgress();
        }
    }

    /**
     * Keeps the order passed to showOrder; a newer instance of this class replaces it in the
     * queue.
     */
    public class WriteOrderDetailsCommand extends ViewCommand<CloseOrderView> {
        public final OrderModel order;

        public WriteOrderDetailsCommand(OrderModel order) {
            super("write_order_details", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showOrder(order);
        }
    }

    /**
     * Carries the ErrorInfo to showError; SkipStrategy means it is never stored.
     */
    public class ShowErrorCommand extends ViewCommand<CloseOrderView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showError(error);
        }
    }

    /**
     * Carries the message text to showMessage; not stored, so it is never replayed.
     */
    public class ShowErrorMessageCommand extends ViewCommand<CloseOrderView> {
        public final String message;

        public ShowErrorMessageCommand(String message) {
            super("show_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showMessage(message);
        }
    }

    /**
     * Carries the order and the options list, passed unchanged to showCancelReasons.
     */
    public class ShowEditOrderDialogWithOptionsCommand extends ViewCommand<CloseOrderView> {
        public final OrderModel order;
        public final List<String> options;

        public ShowEditOrderDialogWithOptionsCommand(OrderModel order, List<String> options) {
            super("show_edit_order_dialog", SkipStrategy.class);
            this.order = order;
            this.options = options;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showCancelReasons(order, options);
        }
    }

    /**
     * Carries the order to showOrderDetails; it is not stored, so it is never replayed.
     */
    public class ShowEditOrderDialogCommand extends ViewCommand<CloseOrderView> {
        public final OrderModel order;

        public ShowEditOrderDialogCommand(OrderModel order) {
            super("show_edit_order_dialog", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showOrderDetails(order);
        }
    }

    /**
     * Holds orderId and parkingCount for navigateToOrder; apply passes both through unchanged.
     */
    public class ShowOrderParkingsCommand extends ViewCommand<CloseOrderView> {
        public final long orderId;
        public final int parkingCount;

        public ShowOrderParkingsCommand(long orderId, int parkingCount) {
            super("show_order_parkings", SkipStrategy.class);
            this.orderId = orderId;
            this.parkingCount = parkingCount;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.navigateToOrder(orderId, parkingCount);
        }
    }

    /**
     * apply calls hideLoadingOrderProgress; it replaces, and is replaced by,
     * HideLoadingOrderProgressCommand through the shared tag.
     */
    public class ShowLoadingOrderProgressCommand extends ViewCommand<CloseOrderView> {
        public ShowLoadingOrderProgressCommand() {
            super("CloseOrderView_loading_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideLoadingOrderProgress();
        }
    }

    /**
     * apply calls showLoadingOrderProgress under the same loading tag.
     */
    public class HideLoadingOrderProgressCommand extends ViewCommand<CloseOrderView> {
        public HideLoadingOrderProgressCommand() {
            super("CloseOrderView_loading_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showLoadingOrderProgress();
        }
    }

    /**
     * The stored string is handed to openUrl on apply.
     */
    public class ShowQrCodeStringCommand extends ViewCommand<CloseOrderView> {
        public final String qrCode;

        public ShowQrCodeStringCommand(String qrCode) {
            super("show_qrcode", SkipStrategy.class);
            this.qrCode = qrCode;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.openUrl(qrCode);
        }
    }

    /**
     * Holds the Bitmap reference for showQrCode; it is not stored for replay.
     */
    public class ShowQrCodeBitmapCommand extends ViewCommand<CloseOrderView> {
        public final Bitmap bitmap;

        public ShowQrCodeBitmapCommand(Bitmap bitmap) {
            super("show_qrcode", SkipStrategy.class);
            this.bitmap = bitmap;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showQrCode(bitmap);
        }
    }

    /**
     * apply calls showRetry.
     */
    public class HideQrCodeCommand extends ViewCommand<CloseOrderView> {
        public HideQrCodeCommand() {
            super("hide_qrcode", SkipStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showRetry();
        }
    }

    /**
     * apply calls showQrCodeProgress; it shares the qr_code_progress tag with
     * ShowQrCodeProgressCommand.
     */
    public class HideQrCodeProgressCommand extends ViewCommand<CloseOrderView> {
        public HideQrCodeProgressCommand() {
            super("CloseOrderView_qr_code_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showQrCodeProgress();
        }
    }

    /**
     * apply calls hideQrCodeProgress under the qr_code_progress tag.
     */
    public class ShowQrCodeProgressCommand extends ViewCommand<CloseOrderView> {
        public ShowQrCodeProgressCommand() {
            super("CloseOrderView_qr_code_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideQrCodeProgress();
        }
    }

    /**
     * apply calls hideQrPayStatusProgress; the qr_pay_status_progress tag pairs it with
     * HideQrPayStatusProgressCommand.
     */
    public class ShowQrPayStatusProgressCommand extends ViewCommand<CloseOrderView> {
        public ShowQrPayStatusProgressCommand() {
            super("CloseOrderView_qr_pay_status_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideQrPayStatusProgress();
        }
    }

    /**
     * apply calls showQrPayStatusProgress under the same tag.
     */
    public class HideQrPayStatusProgressCommand extends ViewCommand<CloseOrderView> {
        public HideQrPayStatusProgressCommand() {
            super("CloseOrderView_qr_pay_status_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showQrPayStatusProgress();
        }
    }

    /**
     * Holds the flag for setPayWithQrVisible; queued under the pay_with_qr_btn tag, so a
     * ShowPayWithQrButtonCommand can replace it.
     */
    public class SetPayWithQrButtonStateCommand extends ViewCommand<CloseOrderView> {
        public final boolean enabled;

        public SetPayWithQrButtonStateCommand(boolean enabled) {
            super("CloseOrderView_pay_with_qr_btn", AddToEndSingleTagStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.setPayWithQrVisible(enabled);
        }
    }

    /**
     * apply calls showPayWithQrButton, and it is replaced by SetPayWithQrButtonStateCommand
     * through the shared tag.
     */
    public class ShowPayWithQrButtonCommand extends ViewCommand<CloseOrderView> {
        public ShowPayWithQrButtonCommand() {
            super("CloseOrderView_pay_with_qr_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showPayWithQrButton();
        }
    }

    /**
     * apply calls hideQrPayStatusButton; the qr_pay_status_btn tag pairs it with
     * HideQrPayStatusButtonCommand.
     */
    public class ShowQrPayStatusButtonCommand extends ViewCommand<CloseOrderView> {
        public ShowQrPayStatusButtonCommand() {
            super("CloseOrderView_qr_pay_status_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.hideQrPayStatusButton();
        }
    }

    /**
     * apply calls showQrPayStatusButton under the same button tag.
     */
    public class HideQrPayStatusButtonCommand extends ViewCommand<CloseOrderView> {
        public HideQrPayStatusButtonCommand() {
            super("CloseOrderView_qr_pay_status_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showQrPayStatusButton();
        }
    }

    /**
     * apply calls showOrderClosed; it is not stored.
     */
    public class ShowQrPayStatusSuccessCommand extends ViewCommand<CloseOrderView> {
        public ShowQrPayStatusSuccessCommand() {
            super("show_qr_pay_status_success", SkipStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showOrderClosed();
        }
    }

    /**
     * apply calls showCloseProgress; it is not stored.
     */
    public class ShowQrPayStatusWaitingCommand extends ViewCommand<CloseOrderView> {
        public ShowQrPayStatusWaitingCommand() {
            super("show_qr_pay_status_waiting", SkipStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showCloseProgress();
        }
    }

    /**
     * apply calls showCloseProgressHidden; it is not stored.
     */
    public class ShowQrPaymentNotFoundErrorCommand extends ViewCommand<CloseOrderView> {
        public ShowQrPaymentNotFoundErrorCommand() {
            super("show_qr_payment_not_found_error", SkipStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showCloseProgressHidden();
        }
    }

    /**
     * apply calls showEmpty; it is not stored.
     */
    public class ShowSendTicketAttentionCommand extends ViewCommand<CloseOrderView> {
        public ShowSendTicketAttentionCommand() {
            super("show_send_ticket_attention", SkipStrategy.class);
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.showEmpty();
        }
    }

    /**
     * Holds the flag for setCloseButtonVisible; under AddToEndSingleStrategy only the newest value
     * stays queued.
     */
    public class SetOrderCompletedAndPaidConfirmationVisibleCommand extends ViewCommand<CloseOrderView> {
        public final boolean visible;

        public SetOrderCompletedAndPaidConfirmationVisibleCommand(boolean visible) {
            super("setOrderCompletedAndPaidConfirmationVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(CloseOrderView viewState) {
            viewState.setCloseButtonVisible(visible);
        }
    }
}
