/*
 * Wraps each TaximeterTicketView call in a command so the call can also reach views that attach
 * later. Each interface method builds its command, hands it to viewCommands.beforeApply so the
 * strategy can record it, and returns if no view is attached. Otherwise it calls the same method
 * directly on each attached view and then passes the command to afterApply. Recorded commands
 * replay through apply, which repeats exactly the direct call. The first constructor argument of
 * each command is its tag, and show and hide commands that share a tag under
 * AddToEndSingleTagStrategy replace each other in the queue.
 */
package unnamed;

import android.graphics.Bitmap;

import unnamed.ErrorCodes.ErrorInfo;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for TaximeterTicketView. Each view call is wrapped in a command, and its strategy
 * decides whether the command is queued and replayed to views that attach later. Strategies used
 * here: SkipStrategy never queues. OneExecutionStateStrategy queues until one delivery.
 * AddToEndSingleStrategy keeps only the newest command of a class. AddToEndSingleTagStrategy keeps
 * only the newest command with a given tag.
 */
public class OrderPaymentViewState extends MvpViewState<TaximeterTicketView> implements TaximeterTicketView {

    /**
     * Carries the showPayments arguments unchanged and in order; under SkipStrategy only views
     * attached at call time receive it, and a view that attaches afterwards never does.
     */
    public class ShowPaymentsCommand extends ViewCommand<TaximeterTicketView> {

        public final long orderId;

        public final int first;

        public final int second;

        public final int third;

        public final PaymentType primary;

        public final PaymentType other;

        public ShowPaymentsCommand(long orderId, int first, int second, int third, PaymentType primary, PaymentType other) {
            super("show_add_second_payment_hard", SkipStrategy.class);
            this.orderId = orderId;
            this.first = first;
            this.second = second;
            this.third = third;
            this.primary = primary;
            this.other = other;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showPayments(this.orderId, this.first, this.second, this.third, this.primary, this.other);
        }
    }

    /**
     * OneExecutionStateStrategy keeps this queued while no view is attached, so the limit reaches
     * the next view exactly once and is not repeated on later re-attachments.
     */
    public class ShowTripLimitDialogCommand extends ViewCommand<TaximeterTicketView> {

        public final int limit;

        public ShowTripLimitDialogCommand(int limit) {
            super("show_trip_limit_add_second_payment", OneExecutionStateStrategy.class);
            this.limit = limit;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showTripLimitDialog(this.limit);
        }
    }

    /**
     * Queued for one delivery; if showSum is called twice while detached, both commands stay
     * queued and replay in order, because this strategy appends instead of replacing earlier
     * commands.
     */
    public class ShowSumCommand extends ViewCommand<TaximeterTicketView> {

        public final int sum;

        public ShowSumCommand(int sum) {
            super("show_bn_sum_limit_error", OneExecutionStateStrategy.class);
            this.sum = sum;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showSum(this.sum);
        }
    }

    /**
     * Routes its limit to showTripLimitSum; queued for one delivery, so a call made while detached
     * still reaches the first view that attaches.
     */
    public class ShowTripLimitSumErrorCommand extends ViewCommand<TaximeterTicketView> {

        public final int limit;

        public ShowTripLimitSumErrorCommand(int limit) {
            super("show_trip_limit_sum_error", OneExecutionStateStrategy.class);
            this.limit = limit;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showTripLimitSum(this.limit);
        }
    }

    /**
     * Only the latest TripCostSummary stays in the queue, so a re-attached view gets the newest
     * data without replaying the intermediate ones.
     */
    public class WriteDataCommand extends ViewCommand<TaximeterTicketView> {

        public final TripCostSummary data;

        public WriteDataCommand(TripCostSummary data) {
            super("write_data", AddToEndSingleStrategy.class);
            this.data = data;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showData(this.data);
        }
    }

    /**
     * apply passes the fields back in showPriceEditor's order, first, second, primary, secondary
     * and flag, which matches the constructor rather than the field declarations; only the newest
     * is kept for replay.
     */
    public class WritePricesCommand extends ViewCommand<TaximeterTicketView> {

        public final boolean flag;

        public final int first;

        public final PaymentType primary;

        public final int second;

        public final PaymentType secondary;

        public WritePricesCommand(int first, int second, PaymentType primary, PaymentType secondary, boolean flag) {
            super("write_prices", AddToEndSingleStrategy.class);
            this.first = first;
            this.second = second;
            this.primary = primary;
            this.secondary = secondary;
            this.flag = flag;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showPriceEditor(this.first, this.second, this.primary, this.secondary, this.flag);
        }
    }

    /**
     * Replays only the last requested visibility, e.g. setVisible(true) then setVisible(false)
     * while detached leaves just false for the next view.
     */
    public class SetVisibleCommand extends ViewCommand<TaximeterTicketView> {

        public final boolean visible;

        public SetVisibleCommand(boolean visible) {
            super("setOrderCompletedAndPaidConfirmationVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.setVisible(this.visible);
        }
    }

    /**
     * All eight arguments pass through untouched; SkipStrategy means a view recreated after this
     * call does not receive it again.
     */
    public class ShowPaymentsFocusedCommand extends ViewCommand<TaximeterTicketView> {

        public final long orderId;

        public final int first;

        public final int second;

        public final int third;

        public final int fourth;

        public final PaymentType primary;

        public final PaymentType other;

        public final boolean flag;

        public ShowPaymentsFocusedCommand(long orderId, int first, int second, int third, int fourth, PaymentType primary, PaymentType other, boolean flag) {
            super("show_edit_price_dialog", SkipStrategy.class);
            this.orderId = orderId;
            this.first = first;
            this.second = second;
            this.third = third;
            this.fourth = fourth;
            this.primary = primary;
            this.other = other;
            this.flag = flag;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showPaymentsFocused(this.orderId, this.first, this.second, this.third, this.fourth, this.primary, this.other, this.flag);
        }
    }

    /**
     * Shares its tag with HidePayWithQrButtonCommand, so the queue keeps only whichever of the two
     * came last; showPayWithQrButton(true) followed by hidePayWithQrButton replays just the hide.
     */
    public class ShowPayWithQrButtonCommand extends ViewCommand<TaximeterTicketView> {

        public final boolean visible;

        public ShowPayWithQrButtonCommand(boolean visible) {
            super("CloseOrderView_pay_with_qr_btn", AddToEndSingleTagStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showPayWithQrButton(this.visible);
        }
    }

    /**
     * Counterpart of ShowPayWithQrButtonCommand under the same tag; a later show call replaces
     * this one in the queue.
     */
    public class HidePayWithQrButtonCommand extends ViewCommand<TaximeterTicketView> {

        public HidePayWithQrButtonCommand() {
            super("CloseOrderView_pay_with_qr_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hidePayWithQrButton();
        }
    }

    /**
     * Never queued, so an ErrorInfo sent while no view is attached is dropped; the tag it shares
     * with ShowErrorMessageCommand affects neither, since SkipStrategy keeps nothing.
     */
    public class ShowErrorCommand extends ViewCommand<TaximeterTicketView> {

        public final ErrorInfo error;

        public ShowErrorCommand(ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showError(this.error);
        }
    }

    /**
     * String variant of the error display, routed to showErrorMessage and delivered only to views
     * attached at call time.
     */
    public class ShowErrorMessageCommand extends ViewCommand<TaximeterTicketView> {

        public final String message;

        public ShowErrorMessageCommand(String message) {
            super("show_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showErrorMessage(this.message);
        }
    }

    /**
     * The Bitmap reference goes straight to each attached view; since nothing is queued, a view
     * that attaches later receives no code from this command.
     */
    public class ShowQrCodeCommand extends ViewCommand<TaximeterTicketView> {

        public final Bitmap qrCode;

        public ShowQrCodeCommand(Bitmap qrCode) {
            super("show_qrcode", SkipStrategy.class);
            this.qrCode = qrCode;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showQrCode(this.qrCode);
        }
    }

    /**
     * With SkipStrategy a re-attached view never calls openUrl again for the same URL; only views
     * present at call time open it.
     */
    public class OpenUrlCommand extends ViewCommand<TaximeterTicketView> {

        public final String url;

        public OpenUrlCommand(String url) {
            super("show_qrcode", SkipStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.openUrl(this.url);
        }
    }

    /**
     * Takes no arguments; as the newest command of its class it stays queued, so views attaching
     * afterwards also receive showConfirmation.
     */
    public class ShowConfirmationCommand extends ViewCommand<TaximeterTicketView> {

        public ShowConfirmationCommand() {
            super("set_ticket_mode", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showConfirmation();
        }
    }

    /**
     * Applied only to views attached at call time; a view attaching later receives no
     * hideOrderDetails call from it.
     */
    public class HideOrderDetailsCommand extends ViewCommand<TaximeterTicketView> {

        public HideOrderDetailsCommand() {
            super("show_qr_payment_not_found_error", SkipStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideOrderDetails();
        }
    }

    /**
     * Routes to hideDialog for views attached at the moment of the call only.
     */
    public class HideDialogCommand extends ViewCommand<TaximeterTicketView> {

        public HideDialogCommand() {
            super("show_qr_pay_status_success", SkipStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideDialog();
        }
    }

    /**
     * Calls showNothing on views present now and is skipped for views that attach later.
     */
    public class ShowNothingCommand extends ViewCommand<TaximeterTicketView> {

        public ShowNothingCommand() {
            super("show_qr_pay_status_waiting", SkipStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showNothing();
        }
    }

    /**
     * Kept as the newest close call together with its ErrorInfo, so a view recreated after close
     * is told to close again with the same error.
     */
    public class CloseCommand extends ViewCommand<TaximeterTicketView> {

        public final ErrorInfo error;

        public CloseCommand(ErrorInfo error) {
            super("close", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.close(this.error);
        }
    }

    /**
     * Pairs with HideQrCodeProgressCommand under one tag, so after show then hide the queue
     * replays only the hide and a new view gets no stale progress state.
     */
    public class ShowQrCodeProgressCommand extends ViewCommand<TaximeterTicketView> {

        public ShowQrCodeProgressCommand() {
            super("CloseOrderView_qr_code_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showQrCodeProgress();
        }
    }

    /**
     * Replaces any queued ShowQrCodeProgressCommand because both use the same tag.
     */
    public class HideQrCodeProgressCommand extends ViewCommand<TaximeterTicketView> {

        public HideQrCodeProgressCommand() {
            super("CloseOrderView_qr_code_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideQrCodeProgress();
        }
    }

    /**
     * Uses the same show and hide pairing as the QR code progress but under its own tag, so the
     * two progress states are tracked independently.
     */
    public class ShowQrPayStatusProgressCommand extends ViewCommand<TaximeterTicketView> {

        public ShowQrPayStatusProgressCommand() {
            super("CloseOrderView_qr_pay_status_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showQrPayStatusProgress();
        }
    }

    /**
     * Replaces a queued ShowQrPayStatusProgressCommand; a queued QR code progress command is left
     * alone because its tag differs.
     */
    public class HideQrPayStatusProgressCommand extends ViewCommand<TaximeterTicketView> {

        public HideQrPayStatusProgressCommand() {
            super("CloseOrderView_qr_pay_status_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideQrPayStatusProgress();
        }
    }

    /**
     * Only the latest seconds value is replayed, e.g. showTimer(30) then showTimer(29) while
     * detached leaves 29 for the next view.
     */
    public class ShowTimerCommand extends ViewCommand<TaximeterTicketView> {

        public final long seconds;

        public ShowTimerCommand(long seconds) {
            super("set_block_left_seconds", AddToEndSingleStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showTimer(this.seconds);
        }
    }

    /**
     * Its tag differs from the other progress pairs, so the fullscreen progress state survives QR
     * progress changes untouched.
     */
    public class ShowFullscreenProgressCommand extends ViewCommand<TaximeterTicketView> {

        public ShowFullscreenProgressCommand() {
            super("CloseOrderView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showFullscreenProgress();
        }
    }

    /**
     * Cancels a queued fullscreen show by replacing it under the shared tag.
     */
    public class HideFullscreenProgressCommand extends ViewCommand<TaximeterTicketView> {

        public HideFullscreenProgressCommand() {
            super("CloseOrderView_fullscreen_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideFullscreenProgress();
        }
    }

    /**
     * Calls showResult with the boolean; only the newest such call is replayed to views that
     * attach later.
     */
    public class CloseWithResultCommand extends ViewCommand<TaximeterTicketView> {

        public final boolean result;

        public CloseWithResultCommand(boolean result) {
            super("close_with_result", AddToEndSingleStrategy.class);
            this.result = result;
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showResult(this.result);
        }
    }

    /**
     * Shares a tag with ShowQrPayStatusButtonCommand, so only the last call between the two is
     * replayed.
     */
    public class HideQrPayStatusButtonCommand extends ViewCommand<TaximeterTicketView> {

        public HideQrPayStatusButtonCommand() {
            super("CloseOrderView_qr_pay_status_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.hideQrPayStatusButton();
        }
    }

    /**
     * Counterpart of the hide command above; e.g. hide then show while detached replays only the
     * show.
     */
    public class ShowQrPayStatusButtonCommand extends ViewCommand<TaximeterTicketView> {

        public ShowQrPayStatusButtonCommand() {
            super("CloseOrderView_qr_pay_status_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(TaximeterTicketView view) {
            view.showQrPayStatusButton();
        }
    }

    /**
     * Nothing is recorded for this SkipStrategy call, so with no view attached it simply returns,
     * and the direct loop is the only delivery.
     */
    @Override
    public void showPayments(long orderId, int first, int second, int third, PaymentType primary, PaymentType other) {
        ShowPaymentsCommand command = new ShowPaymentsCommand(orderId, first, second, third, primary, other);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showPayments(orderId, first, second, third, primary, other);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * beforeApply runs before the view check so that, with no view attached, the command is
     * already queued for the first view to attach; afterApply then removes it once delivered.
     */
    @Override
    public void showTripLimitDialog(int limit) {
        ShowTripLimitDialogCommand command = new ShowTripLimitDialogCommand(limit);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showTripLimitDialog(limit);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Calls views directly instead of command.apply; both paths invoke showSum(sum), so a view
     * sees the same call either way.
     */
    @Override
    public void showSum(int sum) {
        ShowSumCommand command = new ShowSumCommand(sum);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showSum(sum);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * afterApply runs only after the attached views have been called, so the one-shot command is
     * cleared only on actual delivery, and the early return leaves it queued.
     */
    @Override
    public void showTripLimitSum(int limit) {
        ShowTripLimitSumErrorCommand command = new ShowTripLimitSumErrorCommand(limit);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showTripLimitSum(limit);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Each call replaces the previously queued summary even when no view is attached, because the
     * replacement happens in beforeApply.
     */
    @Override
    public void showData(TripCostSummary data) {
        WriteDataCommand command = new WriteDataCommand(data);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showData(data);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Parameters reach each view in the same order apply uses, so direct and replayed calls match.
     */
    @Override
    public void showPriceEditor(int first, int second, PaymentType primary, PaymentType secondary, boolean flag) {
        WritePricesCommand command = new WritePricesCommand(first, second, primary, secondary, flag);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showPriceEditor(first, second, primary, secondary, flag);
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showConfirmation() {
        ShowConfirmationCommand command = new ShowConfirmationCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showConfirmation();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * On the early return, beforeApply has already recorded the new visibility for later views.
     */
    @Override
    public void setVisible(boolean visible) {
        SetVisibleCommand command = new SetVisibleCommand(visible);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.setVisible(visible);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Iterates over the views registered at this moment; views attached afterwards miss this call.
     */
    @Override
    public void showPaymentsFocused(long orderId, int first, int second, int third, int fourth, PaymentType primary, PaymentType other, boolean flag) {
        ShowPaymentsFocusedCommand command = new ShowPaymentsFocusedCommand(orderId, first, second, third, fourth, primary, other, flag);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showPaymentsFocused(orderId, first, second, third, fourth, primary, other, flag);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The recording happens in beforeApply, so a hide issued while detached still overrides an
     * earlier queued show.
     */
    @Override
    public void hidePayWithQrButton() {
        HidePayWithQrButtonCommand command = new HidePayWithQrButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hidePayWithQrButton();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The visible flag is forwarded unchanged; by tag, this command replaces any queued hide.
     */
    @Override
    public void showPayWithQrButton(boolean visible) {
        ShowPayWithQrButtonCommand command = new ShowPayWithQrButtonCommand(visible);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showPayWithQrButton(visible);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Not recorded, so each openUrl call fires at most once per attached view.
     */
    @Override
    public void openUrl(String url) {
        OpenUrlCommand command = new OpenUrlCommand(url);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.openUrl(url);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Repeated calls keep the queue at one timer command instead of adding one per call.
     */
    @Override
    public void showTimer(long seconds) {
        ShowTimerCommand command = new ShowTimerCommand(seconds);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showTimer(seconds);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Reaches only views attached now; nothing is kept for replay.
     */
    @Override
    public void hideDialog() {
        HideDialogCommand command = new HideDialogCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideDialog();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * As with hideDialog, the early return discards the call entirely when no view is attached.
     */
    @Override
    public void hideOrderDetails() {
        HideOrderDetailsCommand command = new HideOrderDetailsCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideOrderDetails();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The close command stays queued after delivery, since afterApply does not clear it the way it
     * clears one-shot commands.
     */
    @Override
    public void close(ErrorInfo error) {
        CloseCommand command = new CloseCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.close(error);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The ErrorInfo goes to attached views only; with none attached the call has no effect.
     */
    @Override
    public void showError(ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showError(error);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The message string is passed to each attached view without change.
     */
    @Override
    public void showErrorMessage(String message) {
        ShowErrorMessageCommand command = new ShowErrorMessageCommand(message);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showErrorMessage(message);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces any queued hideQrPayStatusButton by tag before the views are checked.
     */
    @Override
    public void showQrPayStatusButton() {
        ShowQrPayStatusButtonCommand command = new ShowQrPayStatusButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showQrPayStatusButton();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Recorded even when detached, so the next view starts with the button hidden.
     */
    @Override
    public void hideQrPayStatusButton() {
        HideQrPayStatusButtonCommand command = new HideQrPayStatusButtonCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideQrPayStatusButton();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Updates only the pay-status progress tag; the QR code progress entry in the queue is
     * untouched.
     */
    @Override
    public void showQrPayStatusProgress() {
        ShowQrPayStatusProgressCommand command = new ShowQrPayStatusProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showQrPayStatusProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces the queued pay-status show, so views that attach later skip the progress state.
     */
    @Override
    public void hideQrPayStatusProgress() {
        HideQrPayStatusProgressCommand command = new HideQrPayStatusProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideQrPayStatusProgress();
        }
        this.viewCommands.afterApply(command);
    }

    @Override
    public void showNothing() {
        ShowNothingCommand command = new ShowNothingCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showNothing();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Under its own tag, this replaces only a queued hideFullscreenProgress.
     */
    @Override
    public void showFullscreenProgress() {
        ShowFullscreenProgressCommand command = new ShowFullscreenProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showFullscreenProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Hiding while detached leaves only the hide for the next view.
     */
    @Override
    public void hideFullscreenProgress() {
        HideFullscreenProgressCommand command = new HideFullscreenProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideFullscreenProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The same Bitmap object is handed to every attached view; nothing is kept afterwards.
     */
    @Override
    public void showQrCode(Bitmap qrCode) {
        ShowQrCodeCommand command = new ShowQrCodeCommand(qrCode);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showQrCode(qrCode);
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * With no view attached, the show is still recorded under its tag and replayed on attach.
     */
    @Override
    public void showQrCodeProgress() {
        ShowQrCodeProgressCommand command = new ShowQrCodeProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.showQrCodeProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * Replaces the queued show under the shared tag before checking for views.
     */
    @Override
    public void hideQrCodeProgress() {
        HideQrCodeProgressCommand command = new HideQrCodeProgressCommand();
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (TaximeterTicketView view : this.views) {
            view.hideQrCodeProgress();
        }
        this.viewCommands.afterApply(command);
    }

    /**
     * The result flag goes to showResult on each view and, as the newest command of its class,
     * also to any view that attaches later.
     */
    @Override
    public void showResult(boolean result) {
        CloseWithResultCommand command = new CloseWithResultCommand(result);
        this.viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (TaximeterTicketView view : this.views) {
            view.showResult(result);
        }

        this.viewCommands.afterApply(command);
    }
}
