/*
 * Records each call made on OrderDetailsView as a Moxy ViewCommand, so views attached now receive
 * it and views that attach later can be brought up to date. Each interface method builds its
 * matching inner command and hands it to viewCommands.beforeApply, where the command's strategy
 * can queue it or drop it. The method then forwards the call to every view in views if any are
 * attached, and finally calls afterApply. The strategy passed to each command's constructor
 * decides what is replayed. Tag-based commands replace earlier commands with the same tag,
 * class-based ones replace earlier instances of the same class, skipped ones are never stored, and
 * one-execution ones are removed once delivered.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter;

/**
 * Implements OrderDetailsView itself, so a presenter can call view methods on this object whether
 * or not a real view is attached. The inherited views collection and viewCommands queue are the
 * only state, and every method below uses both.
 */
public class DetailsOrderViewState extends MvpViewState<OrderDetailsView> implements OrderDetailsView {

    /**
     * Shares its tag with HideLoadingOrderProgressCommand, so under the tag strategy the queue
     * holds at most one of the pair. After a show followed by a hide, only the hide is replayed to
     * a view that attaches later.
     */
    public class ShowLoadingOrderProgressCommand extends ViewCommand<OrderDetailsView> {
        public ShowLoadingOrderProgressCommand() {
            super("DetailsOrderView_loading_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showLoadingOrderProgress();
        }
    }

    /**
     * Created by hideLoadingOrderProgress. Adding it removes any queued command tagged
     * DetailsOrderView_loading_order_progress, which is how a pending show is cancelled.
     */
    public class HideLoadingOrderProgressCommand extends ViewCommand<OrderDetailsView> {
        public HideLoadingOrderProgressCommand() {
            super("DetailsOrderView_loading_order_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hideLoadingOrderProgress();
        }
    }

    /**
     * AddToEndSingleStrategy matches queued commands by class rather than tag. Each new order
     * passed to showOrderDetails therefore replaces the previous one, and a reattached view
     * receives only the latest order.
     */
    public class WriteOrderDetailsCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;

        public WriteOrderDetailsCommand(OrderModel order) {
            super("write_order_details", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderDetails(order);
        }
    }

    /**
     * Carries the id for showOrderSelected. SkipStrategy stores nothing, so the call reaches only
     * views attached at that moment and is lost if none are.
     */
    public class ShowSendTicketDialogCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;

        public ShowSendTicketDialogCommand(long orderId) {
            super("show_send_ticket_dialog", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderSelected(orderId);
        }
    }

    /**
     * No other command in this class uses the DetailsOrderView_edit_progress tag. Once queued,
     * this command is replaced only by a later command of the same kind and is replayed on each
     * attach.
     */
    public class ShowEditProgressCommand extends ViewCommand<OrderDetailsView> {

        public ShowEditProgressCommand() {
            super("DetailsOrderView_edit_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showEditProgress();
        }
    }

    /**
     * Shares DetailsOrderView_set_executing_progress with HideExecutingProgressCommand. Whichever
     * of showExecutingProgress or hideExecutingProgress ran last is the one a reattached view
     * gets.
     */
    public class ShowExecutingProgressCommand extends ViewCommand<OrderDetailsView> {

        public ShowExecutingProgressCommand() {
            super("DetailsOrderView_set_executing_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showExecutingProgress();
        }
    }

    /**
     * Queued by hideExecutingProgress. It displaces a queued show with the same tag, so an
     * attaching view does not see a progress indicator that was already hidden.
     */
    public class HideExecutingProgressCommand extends ViewCommand<OrderDetailsView> {
        public HideExecutingProgressCommand() {
            super("DetailsOrderView_set_executing_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hideExecutingProgress();
        }
    }

    /**
     * Delivers the phone string to showPhone once, and only to views attached at that time. With
     * SkipStrategy, a view that attaches afterwards never sees it.
     */
    public class CallToCommand extends ViewCommand<OrderDetailsView> {
        public final String phone;

        public CallToCommand(String phone) {
            super("call_to", SkipStrategy.class);
            this.phone = phone;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showPhone(phone);
        }
    }

    /**
     * Uses the tag show_edit_order_dialog, which ShowEditOrderDialogWithListCommand also uses.
     * SkipStrategy never queues either command, so the shared tag has no effect on replay.
     */
    public class ShowEditOrderDialogCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;

        public ShowEditOrderDialogCommand(OrderModel order) {
            super("show_edit_order_dialog", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderInfo(order);
        }
    }

    /**
     * Passes the order together with the items list to showCancelReasons. The list reference is
     * stored as given, so a null or empty list reaches the view unchanged.
     */
    public class ShowEditOrderDialogWithListCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;
        public final List<String> items;

        public ShowEditOrderDialogWithListCommand(OrderModel order, List<String> items) {
            super("show_edit_order_dialog", SkipStrategy.class);
            this.order = order;
            this.items = items;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showCancelReasons(order, items);
        }
    }

    /**
     * ShowErrorMessageCommand and ShowErrorInfoCommand both use the tag show_error and
     * SkipStrategy. Neither the text nor the error info is shown again after a view reattaches.
     */
    public class ShowErrorMessageCommand extends ViewCommand<OrderDetailsView> {
        public final String message;

        public ShowErrorMessageCommand(String message) {
            super("show_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showMessage(message);
        }
    }

    /**
     * Holds an ErrorCodes.ErrorInfo for showError. Like the text variant above, it is delivered
     * only to views attached when it is issued.
     */
    public class ShowErrorInfoCommand extends ViewCommand<OrderDetailsView> {
        public final ErrorCodes.ErrorInfo error;

        public ShowErrorInfoCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showError(error);
        }
    }

    /**
     * Applied through hidePayWaiting. It shares the start_stop_pay_waiting tag with
     * StopPayWaitingCommand, which is applied through showPayWaiting, so whichever of those two
     * view calls ran last is what a reattached view gets.
     */
    public class StartPayWaitingCommand extends ViewCommand<OrderDetailsView> {
        public StartPayWaitingCommand() {
            super("DetailsOrderView_start_stop_pay_waiting", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hidePayWaiting();
        }
    }

    /**
     * Created by showPayWaiting. Queuing it removes a queued StartPayWaitingCommand, and the
     * reverse also holds.
     */
    public class StopPayWaitingCommand extends ViewCommand<OrderDetailsView> {
        public StopPayWaitingCommand() {
            super("DetailsOrderView_start_stop_pay_waiting", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showPayWaiting();
        }
    }

    /**
     * Replays showWaitingCost with the stored id and minute count; showWaitingCost stores its
     * costPerMinute argument in waitingMinutes. Matching is by class, so a call for order 7
     * replaces a queued call for order 5 rather than keeping one command per order.
     */
    public class OnPayWaitingUpdatedCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;
        public final int waitingMinutes;

        public OnPayWaitingUpdatedCommand(long orderId, int waitingMinutes) {
            super("on_pay_waiting_updated", AddToEndSingleStrategy.class);
            this.orderId = orderId;
            this.waitingMinutes = waitingMinutes;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showWaitingCost(orderId, waitingMinutes);
        }
    }

    /**
     * Stores the flag given to setLoadingVisible. Only the latest value is replayed: false then
     * true leaves only the true command queued.
     */
    public class SetPaidWaitingButtonEnabledCommand extends ViewCommand<OrderDetailsView> {
        public final boolean enabled;

        public SetPaidWaitingButtonEnabledCommand(boolean enabled) {
            super("set_paid_waiting_button_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.setLoadingVisible(enabled);
        }
    }

    /**
     * Stores the flag given to setButtonEnabled. As a separate class it is replaced independently
     * of the other boolean commands, so all three flags survive a reattach side by side.
     */
    public class SetTimerToggleButtonEnabledCommand extends ViewCommand<OrderDetailsView> {
        public final boolean enabled;

        public SetTimerToggleButtonEnabledCommand(boolean enabled) {
            super("set_gruz_order_timer_toggle_button_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.setButtonEnabled(enabled);
        }
    }

    /**
     * Replays setEditEnabled with the last flag passed in. The tag set_call_button_enabled is not
     * what the strategy compares, because AddToEndSingleStrategy matches on class.
     */
    public class SetCallButtonEnabledCommand extends ViewCommand<OrderDetailsView> {
        public final boolean enabled;

        public SetCallButtonEnabledCommand(boolean enabled) {
            super("set_call_button_enabled", AddToEndSingleStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.setEditEnabled(enabled);
        }
    }

    /**
     * Replays showOrder with the latest model passed to it, independently of
     * WriteOrderDetailsCommand and RefreshOrderPriceCommand.
     */
    public class RefreshPaidWaitingCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;

        public RefreshPaidWaitingCommand(OrderModel order) {
            super("refresh_paid_waiting", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrder(order);
        }
    }

    /**
     * Replays showOrderCard. AddToEndSingleStrategy removes the older entry and appends the new
     * one, so a reattached view receives the three OrderModel commands in the order their methods
     * were last called. For example, showOrder, then showOrderCard, then showOrder replays
     * showOrderCard first.
     */
    public class RefreshOrderPriceCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;

        public RefreshOrderPriceCommand(OrderModel order) {
            super("refresh_order_price_and_driver_part", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderCard(order);
        }
    }

    /**
     * Sends the note to showNote only while a view is attached. The note is not stored for later
     * views.
     */
    public class ShowOrderNoteDialogCommand extends ViewCommand<OrderDetailsView> {
        public final String note;

        public ShowOrderNoteDialogCommand(String note) {
            super("show_order_note_dialog", SkipStrategy.class);
            this.note = note;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showNote(note);
        }
    }

    /**
     * Wraps a GeoPoint for showLocation. A null point is passed through as is, and with
     * SkipStrategy nothing is replayed.
     */
    public class ShowUrgentOrderDialogCommand extends ViewCommand<OrderDetailsView> {
        public final GeoPoint urgentInfo;

        public ShowUrgentOrderDialogCommand(GeoPoint urgentInfo) {
            super("show_urgent_order_dialog", SkipStrategy.class);
            this.urgentInfo = urgentInfo;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showLocation(urgentInfo);
        }
    }

    /**
     * Pairs with HideGruzOrderTimerCommand under the DetailsOrderView_gruz_order_timer tag, so the
     * timer's shown or hidden state survives reattachment as a single command.
     */
    public class ShowGruzOrderTimerCommand extends ViewCommand<OrderDetailsView> {

        public ShowGruzOrderTimerCommand() {
            super("DetailsOrderView_gruz_order_timer", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showGruzOrderTimer();
        }
    }

    /**
     * Created by hideGruzOrderTimer. It replaces a queued show with the same tag.
     */
    public class HideGruzOrderTimerCommand extends ViewCommand<OrderDetailsView> {

        public HideGruzOrderTimerCommand() {
            super("DetailsOrderView_gruz_order_timer", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hideGruzOrderTimer();
        }
    }

    /**
     * Holds both times for setTimer. setTimer(100, 200) followed by setTimer(150, 300) leaves only
     * the 150/300 command queued. No check is made that startTime comes before endTime.
     */
    public class SetGruzOrderTimerDataCommand extends ViewCommand<OrderDetailsView> {
        public final long startTime, endTime;

        public SetGruzOrderTimerDataCommand(long startTime, long endTime) {
            super("set_gruz_order_timer_data", AddToEndSingleStrategy.class);
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.setTimer(startTime, endTime);
        }
    }

    /**
     * Three commands share DetailsOrderView_set_gruz_order_timer_state. This one applies
     * showGruzOrderTimerState, ShowGruzTimerStateCommand applies hideGruzOrderTimerState, and
     * HideGruzTimerStateCommand applies resetGruzOrderTimerState. Of those three view calls, only
     * the most recent is replayed.
     */
    public class ResetGruzTimerStateCommand extends ViewCommand<OrderDetailsView> {

        public ResetGruzTimerStateCommand() {
            super("DetailsOrderView_set_gruz_order_timer_state", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showGruzOrderTimerState();
        }
    }

    /**
     * Created by hideGruzOrderTimerState and applied as hideGruzOrderTimerState. It evicts either
     * of the other two commands that share its tag.
     */
    public class ShowGruzTimerStateCommand extends ViewCommand<OrderDetailsView> {

        public ShowGruzTimerStateCommand() {
            super("DetailsOrderView_set_gruz_order_timer_state", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hideGruzOrderTimerState();
        }
    }

    /**
     * Created by resetGruzOrderTimerState and applied as resetGruzOrderTimerState, in the same tag
     * group as the two commands above.
     */
    public class HideGruzTimerStateCommand extends ViewCommand<OrderDetailsView> {

        public HideGruzTimerStateCommand() {
            super("DetailsOrderView_set_gruz_order_timer_state", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.resetGruzOrderTimerState();
        }
    }

    /**
     * Keeps the hours and minutes the dialog was opened with. Because the tag strategy stores it,
     * the dialog is reopened with these values on reattach unless hidePaidWaitingEditDialog ran
     * later and replaced it.
     */
    public class ShowPaidWaitingEditDialogCommand extends ViewCommand<OrderDetailsView> {
        public final int hours, minutes;

        public ShowPaidWaitingEditDialogCommand(int hours, int minutes) {
            super("DetailsOrderView_paid_waiting_edit_dialog", AddToEndSingleTagStrategy.class);
            this.hours = hours;
            this.minutes = minutes;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showPaidWaitingEditDialog(hours, minutes);
        }
    }

    /**
     * Removes a queued open-dialog command through the shared tag, so a closed dialog is not shown
     * again when a view attaches.
     */
    public class HidePaidWaitingEditDialogCommand extends ViewCommand<OrderDetailsView> {
        public HidePaidWaitingEditDialogCommand() {
            super("DetailsOrderView_paid_waiting_edit_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hidePaidWaitingEditDialog();
        }
    }

    /**
     * Shares DetailsOrderView_paid_waiting_edit_progress with HidePaidWaitingEditProgressCommand.
     * This is separate from the dialog's own tag, so progress and dialog state are replayed
     * independently.
     */
    public class ShowPaidWaitingEditProgressCommand extends ViewCommand<OrderDetailsView> {
        public ShowPaidWaitingEditProgressCommand() {
            super("DetailsOrderView_paid_waiting_edit_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showPaidWaitingEditProgress();
        }
    }

    /**
     * Replaces a queued show-progress command for the paid waiting editor.
     */
    public class HidePaidWaitingEditProgressCommand extends ViewCommand<OrderDetailsView> {
        public HidePaidWaitingEditProgressCommand() {
            super("DetailsOrderView_paid_waiting_edit_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hidePaidWaitingEditProgress();
        }
    }

    /**
     * Applied as showOrderFinishedDialog with SkipStrategy, so the dialog opens only on views
     * present when it is requested.
     */
    public class ShowStopWaitingConfirmationCommand extends ViewCommand<OrderDetailsView> {

        public ShowStopWaitingConfirmationCommand() {
            super("show_stop_waiting_4_confirmation", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderFinishedDialog();
        }
    }

    /**
     * Applied as closeView. Being skipped, a close requested while no view is attached is dropped
     * and does not close a view that attaches later.
     */
    public class ShowChoiceWhoCallCommand extends ViewCommand<OrderDetailsView> {

        public ShowChoiceWhoCallCommand() {
            super("show_choice_who_call", SkipStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.closeView();
        }
    }

    /**
     * Applied as showOrderNumber with the stored id, delivered once to currently attached views.
     */
    public class OpenChatCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;

        public OpenChatCommand(long orderId) {
            super("open_chat", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderNumber(orderId);
        }
    }

    /**
     * Applied as showCity. showCity's radius argument is stored in parkingCount and passed back
     * out unchanged.
     */
    public class ShowOrderParkingsCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;
        public final int parkingCount;

        public ShowOrderParkingsCommand(long orderId, int parkingCount) {
            super("show_order_parkings", SkipStrategy.class);
            this.orderId = orderId;
            this.parkingCount = parkingCount;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showCity(orderId, parkingCount);
        }
    }

    /**
     * OneExecutionStateStrategy queues the command and removes it in afterApply, so
     * showOrderStatus reaches a view once. That happens immediately if a view is attached,
     * otherwise at the next attach, after which the command is dropped.
     */
    public class ShowIncomeDetailsCommand extends ViewCommand<OrderDetailsView> {
        public final OrderModel order;

        public ShowIncomeDetailsCommand(OrderModel order) {
            super("show_income_details", OneExecutionStateStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showOrderStatus(order);
        }
    }

    /**
     * Also one-execution, so a document list requested while detached is still shown once on
     * attach. Assigning documents before orderId has no effect on behaviour.
     */
    public class OpenOrderDocsCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;
        public final List<? extends OrderDocumentsPresenter.DocType> documents;

        public OpenOrderDocsCommand(long orderId, List<? extends OrderDocumentsPresenter.DocType> documents) {
            super("open_order_docs", OneExecutionStateStrategy.class);
            this.documents = documents;
            this.orderId = orderId;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showDocuments(orderId, documents);
        }
    }

    /**
     * Applied as hideUploadDocsButton, and paired with HideUploadDocsButtonCommand, applied as
     * showUploadDocsButton, under the DetailsOrderView_upload_docs_btn tag. Only the latest button
     * state is replayed.
     */
    public class ShowUploadDocsButtonCommand extends ViewCommand<OrderDetailsView> {

        public ShowUploadDocsButtonCommand() {
            super("DetailsOrderView_upload_docs_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.hideUploadDocsButton();
        }
    }

    /**
     * Created by showUploadDocsButton. It evicts a queued hide command that carries the same tag.
     */
    public class HideUploadDocsButtonCommand extends ViewCommand<OrderDetailsView> {

        public HideUploadDocsButtonCommand() {
            super("DetailsOrderView_upload_docs_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showUploadDocsButton();
        }
    }

    /**
     * Applied as showCancelledOrderId with the given id. With SkipStrategy it is not kept for
     * later views.
     */
    public class ShowClientRateCommand extends ViewCommand<OrderDetailsView> {
        public final long orderId;

        public ShowClientRateCommand(long orderId) {
            super("show_client_rate", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showCancelledOrderId(orderId);
        }
    }

    /**
     * Bundles TaskState, order id and PaymentType for showPaymentStatus. Delivery is immediate
     * only, so a status issued while detached is lost.
     */
    public class SyncGruzCheckPaymentCommand extends ViewCommand<OrderDetailsView> {
        public final TaskState payment;
        public final long orderId;
        public final PaymentType method;


        public SyncGruzCheckPaymentCommand(TaskState payment, long orderId, PaymentType method) {
            super("sync_gruz_check_payment", SkipStrategy.class);
            this.payment = payment;
            this.orderId = orderId;
            this.method = method;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showPaymentStatus(payment, orderId, method);
        }
    }

    /**
     * Holds the int code forwarded to showTextRes. The code is passed unchanged, including zero or
     * negative values.
     */
    public class ShowMessageCommand extends ViewCommand<OrderDetailsView> {
        public final int messageCode;


        public ShowMessageCommand(int message) {
            super("show_message", SkipStrategy.class);
            messageCode = message;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showTextRes(messageCode);
        }
    }


    /**
     * Applied as showResult. Being class-matched and kept, the last dialogId is replayed on every
     * attach until another showResult replaces it: showResult(1) then showResult(2) leaves only 2
     * queued.
     */
    public class DismissCommand extends ViewCommand<OrderDetailsView> {
        public final int dialogId;


        public DismissCommand(int dialogId) {
            super("close", AddToEndSingleStrategy.class);
            this.dialogId = dialogId;
        }

        @Override
        public void apply(OrderDetailsView mvpView) {
            mvpView.showResult(dialogId);
        }
    }
    /**
     * Queues a ResetGruzTimerStateCommand, which under its tag displaces any queued
     * hideGruzOrderTimerState or resetGruzOrderTimerState command. It then calls
     * showGruzOrderTimerState on each attached view.
     */
    @Override
    public void showGruzOrderTimerState() {
        ResetGruzTimerStateCommand command = new ResetGruzTimerStateCommand();
        // beforeApply must run before the early return so the strategy can store the command even
        // with no view attached. That stored command is what a later attach replays.
        viewCommands.beforeApply(command);

        // With no view attached, the method stops here and afterApply is skipped. For tag and
        // class strategies nothing is lost, because the command is already in the queue.
        if (hasNotView())
            return;

        // Iterates the inherited views collection, so when several views are attached each
        // receives the same arguments.
        for (OrderDetailsView view : views) {
            view.showGruzOrderTimerState();
        }

        // afterApply lets the strategy act after delivery. For the tag strategy used here, the
        // queue is left as it is.
        viewCommands.afterApply(command);
    }

    /**
     * beforeApply and afterApply store nothing under SkipStrategy, so the order id reaches only
     * views attached right now.
     */
    @Override
    public void showCancelledOrderId(long orderId) {
        ShowClientRateCommand command = new ShowClientRateCommand(orderId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showCancelledOrderId(orderId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the class-matched SetGruzOrderTimerDataCommand, then forwards both timestamps
     * unchanged to every attached view.
     */
    @Override
    public void setTimer(long startedTime, long completionTime) {
        SetGruzOrderTimerDataCommand command = new SetGruzOrderTimerDataCommand(startedTime, completionTime);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.setTimer(startedTime, completionTime);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the dialog command with both values before delivery, so a view that attaches later
     * still opens the dialog with the same hours and minutes.
     */
    @Override
    public void showPaidWaitingEditDialog(int hours, int minutes) {
        ShowPaidWaitingEditDialogCommand command = new ShowPaidWaitingEditDialogCommand(hours, minutes);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showPaidWaitingEditDialog(hours, minutes);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Records the result code through DismissCommand, replacing any earlier code, then forwards it
     * to attached views.
     */
    @Override
    public void showResult(int result) {
        DismissCommand command = new DismissCommand(result);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showResult(result);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Forwards costPerMinute both to the command, where it becomes waitingMinutes, and directly to
     * each attached view.
     */
    @Override
    public void showWaitingCost(long orderId, int costPerMinute) {
        OnPayWaitingUpdatedCommand command = new OnPayWaitingUpdatedCommand(orderId, costPerMinute);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showWaitingCost(orderId, costPerMinute);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Delivered immediately or not at all; nothing is queued for views attaching later.
     */
    @Override
    public void showNote(String note) {
        ShowOrderNoteDialogCommand command = new ShowOrderNoteDialogCommand(note);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showNote(note);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the tagged show-progress command, which a later hidePaidWaitingEditProgress call
     * replaces.
     */
    @Override
    public void showPaidWaitingEditProgress() {
        ShowPaidWaitingEditProgressCommand command = new ShowPaidWaitingEditProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showPaidWaitingEditProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces any earlier RefreshPaidWaitingCommand in the queue and moves it to the end, then
     * calls showOrder on attached views.
     */
    @Override
    public void showOrder(OrderModel order) {
        RefreshPaidWaitingCommand command = new RefreshPaidWaitingCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrder(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * A skipped command, so this only has an effect while a view is attached.
     */
    @Override
    public void showOrderSelected(long orderId) {
        ShowSendTicketDialogCommand command = new ShowSendTicketDialogCommand(orderId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderSelected(orderId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses the one-execution strategy: the command stays queued until some view has received it
     * once.
     */
    @Override

    public void showOrderStatus(OrderModel order) {
        ShowIncomeDetailsCommand command = new ShowIncomeDetailsCommand(order);
        viewCommands.beforeApply(command);

        // Returning here skips afterApply. For the one-execution strategy this leaves the command
        // queued, so the next attached view still gets it.
        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderStatus(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Asks attached views to show the finished-order dialog. Nothing is stored for replay.
     */
    @Override
    public void showOrderFinishedDialog() {
        ShowStopWaitingConfirmationCommand command = new ShowStopWaitingConfirmationCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderFinishedDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the show-timer command under the DetailsOrderView_gruz_order_timer tag, replacing a
     * queued hide.
     */
    @Override
    public void showGruzOrderTimer() {
        ShowGruzOrderTimerCommand command = new ShowGruzOrderTimerCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showGruzOrderTimer();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Skipped command, so the order info reaches only views present at the time of the call.
     */
    @Override

    public void showOrderInfo(OrderModel order) {
        ShowEditOrderDialogCommand command = new ShowEditOrderDialogCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderInfo(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued show-progress command for the paid waiting editor, then hides the progress
     * on attached views.
     */
    @Override
    public void hidePaidWaitingEditProgress() {
        HidePaidWaitingEditProgressCommand command = new HidePaidWaitingEditProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hidePaidWaitingEditProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues ShowGruzTimerStateCommand, which evicts the other two timer-state commands, then
     * calls hideGruzOrderTimerState on attached views.
     */
    @Override
    public void hideGruzOrderTimerState() {
        ShowGruzTimerStateCommand command = new ShowGruzTimerStateCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hideGruzOrderTimerState();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Forwards the order id to showOrderNumber on attached views only.
     */
    @Override
    public void showOrderNumber(long orderId) {
        OpenChatCommand command = new OpenChatCommand(orderId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderNumber(orderId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the latest order details first, so an order delivered while detached is shown when a
     * view attaches.
     */
    @Override

    public void showOrderDetails(OrderModel order) {
        WriteOrderDetailsCommand command = new WriteOrderDetailsCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderDetails(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The queued show-edit-progress command is replaced only by a later showEditProgress call.
     */
    @Override
    public void showEditProgress() {
        ShowEditProgressCommand command = new ShowEditProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showEditProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Passes the error info straight through. Being skipped, it is not repeated after
     * reattachment.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorInfoCommand command = new ShowErrorInfoCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Both arguments are forwarded unchanged to attached views, and the list is not copied.
     */
    @Override

    public void showCancelReasons(OrderModel order, List<String> cancelReasons) {
        ShowEditOrderDialogWithListCommand command = new ShowEditOrderDialogWithListCommand(order, cancelReasons);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showCancelReasons(order, cancelReasons);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the hide-timer command under the shared tag, displacing a queued show.
     */
    @Override
    public void hideGruzOrderTimer() {
        HideGruzOrderTimerCommand command = new HideGruzOrderTimerCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hideGruzOrderTimer();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores the latest flag so reattached views get the same enabled state for this control.
     */
    @Override
    public void setEditEnabled(boolean active) {
        SetCallButtonEnabledCommand command = new SetCallButtonEnabledCommand(active);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.setEditEnabled(active);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the show-loading command, which hideLoadingOrderProgress later displaces.
     */
    @Override
    public void showLoadingOrderProgress() {
        ShowLoadingOrderProgressCommand command = new ShowLoadingOrderProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showLoadingOrderProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replacing the queued dialog command keeps a closed dialog from reopening when a view
     * attaches.
     */
    @Override
    public void hidePaidWaitingEditDialog() {
        HidePaidWaitingEditDialogCommand command = new HidePaidWaitingEditDialogCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hidePaidWaitingEditDialog();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues HideGruzTimerStateCommand, evicting the other two timer-state commands, and calls
     * resetGruzOrderTimerState on attached views.
     */
    @Override
    public void resetGruzOrderTimerState() {
        HideGruzTimerStateCommand command = new HideGruzTimerStateCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.resetGruzOrderTimerState();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The argument is stored as the command's enabled field and also passed directly to each
     * attached view's setLoadingVisible.
     */
    @Override
    public void setLoadingVisible(boolean paidWaitingButtonEnabled) {
        SetPaidWaitingButtonEnabledCommand command = new SetPaidWaitingButtonEnabledCommand(paidWaitingButtonEnabled);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.setLoadingVisible(paidWaitingButtonEnabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the hide-loading command under the same tag as the show, so only one of the two is
     * replayed.
     */
    @Override
    public void hideLoadingOrderProgress() {
        HideLoadingOrderProgressCommand command = new HideLoadingOrderProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hideLoadingOrderProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues StopPayWaitingCommand under the shared tag, so a reattached view gets showPayWaiting
     * unless hidePayWaiting was called later.
     */
    @Override
    public void showPayWaiting() {
        StopPayWaitingCommand command = new StopPayWaitingCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showPayWaiting();
        }

        viewCommands.afterApply(command);
    }

    /**
     * One-execution: a document list requested while detached is shown exactly once when the next
     * view attaches.
     */
    @Override

    public void showDocuments(long orderId, List<? extends OrderDocumentsPresenter.DocType> documents) {
        OpenOrderDocsCommand command = new OpenOrderDocsCommand(orderId, documents);
        viewCommands.beforeApply(command);

        // Skipping afterApply when detached is what keeps the document command queued until a view
        // can receive it.
        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showDocuments(orderId, documents);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The phone string is delivered only to current views. A null value is passed on without
     * checks.
     */
    @Override
    public void showPhone(String phone) {
        CallToCommand command = new CallToCommand(phone);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showPhone(phone);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The radius argument is forwarded unchanged, both into the command's parkingCount field and
     * to each attached view.
     */
    @Override
    public void showCity(long orderId, int radius) {
        ShowOrderParkingsCommand command = new ShowOrderParkingsCommand(orderId, radius);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showCity(orderId, radius);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues the show-executing-progress command, replacing any queued hide with the same tag.
     */
    @Override
    public void showExecutingProgress() {
        ShowExecutingProgressCommand command = new ShowExecutingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showExecutingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Replaces a queued show-executing-progress command, so a reattached view does not show stale
     * progress.
     */
    @Override
    public void hideExecutingProgress() {
        HideExecutingProgressCommand command = new HideExecutingProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hideExecutingProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Text messages share the show_error tag with showError, but both are skipped, so neither is
     * queued.
     */
    @Override
    public void showMessage(String text) {
        ShowErrorMessageCommand command = new ShowErrorMessageCommand(text);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showMessage(text);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues HideUploadDocsButtonCommand, whose apply calls showUploadDocsButton, then calls
     * showUploadDocsButton on attached views.
     */
    @Override
    public void showUploadDocsButton() {
        HideUploadDocsButtonCommand command = new HideUploadDocsButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showUploadDocsButton();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Keeps only the most recent order card model for replay, separately from the other OrderModel
     * commands.
     */
    @Override
    public void showOrderCard(OrderModel order) {
        RefreshOrderPriceCommand command = new RefreshOrderPriceCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showOrderCard(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * All three payment values are forwarded as a single delivery to attached views and are not
     * kept.
     */
    @Override
    public void showPaymentStatus(TaskState payment, long orderId, PaymentType method) {
        SyncGruzCheckPaymentCommand command = new SyncGruzCheckPaymentCommand(payment, orderId, method);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showPaymentStatus(payment, orderId, method);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Forwards the int code unchanged. A code sent while detached is dropped.
     */
    @Override
    public void showTextRes(int messageId) {
        ShowMessageCommand command = new ShowMessageCommand(messageId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showTextRes(messageId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Stores the latest flag in SetTimerToggleButtonEnabledCommand so the state survives
     * reattachment.
     */
    @Override
    public void setButtonEnabled(boolean timerToggleButtonEnabled) {
        SetTimerToggleButtonEnabledCommand command = new SetTimerToggleButtonEnabledCommand(timerToggleButtonEnabled);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.setButtonEnabled(timerToggleButtonEnabled);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues ShowUploadDocsButtonCommand, whose apply calls hideUploadDocsButton, replacing a
     * queued show of the button.
     */
    @Override
    public void hideUploadDocsButton() {
        ShowUploadDocsButtonCommand command = new ShowUploadDocsButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hideUploadDocsButton();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Skipped, so closeView affects only views attached now. A view attaching afterwards stays
     * open.
     */
    @Override
    public void closeView() {
        ShowChoiceWhoCallCommand command = new ShowChoiceWhoCallCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.closeView();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Queues StartPayWaitingCommand, whose apply calls hidePayWaiting, displacing a queued
     * StopPayWaitingCommand through the shared tag.
     */
    @Override
    public void hidePayWaiting() {
        StartPayWaitingCommand command = new StartPayWaitingCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.hidePayWaiting();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Delivers the location to current views only. With SkipStrategy, nothing is queued for later
     * attaches.
     */
    @Override
    public void showLocation(GeoPoint location) {
        ShowUrgentOrderDialogCommand command = new ShowUrgentOrderDialogCommand(location);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrderDetailsView view : views) {
            view.showLocation(location);
        }

        viewCommands.afterApply(command);
    }
}
