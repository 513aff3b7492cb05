/*
 * Records calls on the orders viewer as Moxy view commands and forwards them to every attached
 * view. Each interface method builds its inner command, hands it to viewCommands.beforeApply,
 * stops when no view is attached, calls each view, then calls afterApply. Only five command
 * classes can stay queued for replay to a view that attaches later. SetOrderCommand, CloseCommand
 * and CloseWithResultCommand each keep their newest instance, and the two progress commands share
 * a tag, so whichever ran last is kept. All other commands use SkipStrategy, so they reach only
 * views attached at call time and are lost when none is.
 */
package unnamed;

import java.util.Calendar;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class OrdersViewerViewState extends MvpViewState<OrdersViewerView> implements OrdersViewerView {
    @Override
    public void addOrder(OrderModel order) {
        // SetOrderCommand keeps only its newest instance, so after addOrder(A), addOrder(B),
        // addOrder(C) a view attaching later is replayed addOrder(C) alone, while views attached
        // throughout received all three.
        final SetOrderCommand command = new SetOrderCommand(order);

        // Called before the view check, so the order is queued even when no view is attached.
        viewCommands.beforeApply(command);

        // hasNotView is true when no view is attached; returning skips both the direct calls and
        // afterApply.
        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.addOrder(order);
        }

        // Reached only when at least one view was called; AddToEndSingleStrategy leaves the queued
        // command in place here.
        viewCommands.afterApply(command);
    }

    @Override
    public void showToast(int text, boolean isPositive) {
        // The text int and isPositive flag are passed through unchanged; a toast sent while no
        // view is attached is dropped.
        final ShowToastCommand command = new ShowToastCommand(text, isPositive);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showToast(text, isPositive);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTime(Calendar time) {
        // Each view gets the same Calendar reference, unchanged.
        final ShowTryAgainAtTimeCommand command = new ShowTryAgainAtTimeCommand(time);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showTime(time);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showEmptyState() {
        // Mapped to ShowOrderChangedAttentionCommand, whose apply calls showEmptyState; being
        // skipped, it is never queued for replay.
        final ShowOrderChangedAttentionCommand command = new ShowOrderChangedAttentionCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showEmptyState();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showCountdown(int book) {
        // book is passed through unchanged to showCountdown, here and in the command's apply.
        final ShowBookToEarlyErrorCommand command = new ShowBookToEarlyErrorCommand(book);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showCountdown(book);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showProgress() {
        // Progress show and hide share the ILSOrdersViewerView_progress tag, so calling
        // showProgress then hideProgress leaves only the hide queued and a later view starts
        // without progress.
        final ShowProgressCommand command = new ShowProgressCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showWaitTimer(int retryAfterSeconds) {
        // retryAfterSeconds is forwarded as given; no range is checked, so zero or negative values
        // reach the view unchanged.
        final ShowTryAgainInSecCommand command = new ShowTryAgainInSecCommand(retryAfterSeconds);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showWaitTimer(retryAfterSeconds);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNoOrders() {
        // Like the other skipped commands, showNoOrders has no effect on a view that attaches
        // afterwards.
        final ShowOpenShiftErrorCommand command = new ShowOpenShiftErrorCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showNoOrders();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        // Errors are not queued; with no view attached, this call only runs beforeApply and
        // returns.
        final ShowErrorCommand command = new ShowErrorCommand(error);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void close() {
        // CloseCommand stays queued, so a view that attaches afterwards also receives close()
        // during replay.
        final CloseCommand command = new CloseCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateOrder(OrderModel order) {
        // Not queued, so a queued SetOrderCommand still replays the order passed to addOrder, not
        // this one.
        final RefreshAccelerationPriceCommand command = new RefreshAccelerationPriceCommand(order);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.updateOrder(order);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        final HideProgressCommand command = new HideProgressCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void closeWithResult(boolean isOrderCreated, int response) {
        // CloseWithResultCommand and CloseCommand are different classes, so AddToEndSingleStrategy
        // keeps one of each and both can be replayed, in queue order.
        final CloseWithResultCommand command = new CloseWithResultCommand(isOrderCreated, response);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.closeWithResult(isOrderCreated, response);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void removeOrder(OrderModel order) {
        // removeOrder is skipped, so it leaves any queued SetOrderCommand in place; after
        // addOrder(A) then removeOrder(A), a new view is still replayed addOrder(A).
        final ShowSetActiveConfirmationCommand command = new ShowSetActiveConfirmationCommand(order);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.removeOrder(order);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showMessage(String s) {
        // The string reaches the views unchanged; ShowErrorMessageCommand shares the show_error
        // tag with ShowErrorCommand, which has no effect since SkipStrategy queues neither.
        final ShowErrorMessageCommand command = new ShowErrorMessageCommand(s);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showMessage(s);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showOrderDetails(int start, int range, int dangerBelow, int comfortableAbove) {
        // The four ints are forwarded in the same order, here and in apply; no relation between
        // them is checked.
        final ShowEditAccelerationPriceCommand command = new ShowEditAccelerationPriceCommand(start, range, dangerBelow, comfortableAbove);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showOrderDetails(start, range, dangerBelow, comfortableAbove);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showRetry() {
        // showRetry takes no arguments and is never replayed.
        final SyncPositiveActionButtonCommand command = new SyncPositiveActionButtonCommand();

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showRetry();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showDistance(int title, float checkAddress) {
        // The int title and float checkAddress are forwarded as given to showDistance.
        final ShowLongPickupConfirmationCommand command = new ShowLongPickupConfirmationCommand(title, checkAddress);

        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (OrdersViewerView view : views) {
            view.showDistance(title, checkAddress);
        }

        viewCommands.afterApply(command);
    }


    /**
     * AddToEndSingleStrategy removes any earlier CloseCommand before appending, so at most one is
     * queued however often close() is called.
     */
    public class CloseCommand extends ViewCommand<OrdersViewerView> {

        public CloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.close();
        }
    }

    public class SetOrderCommand extends ViewCommand<OrdersViewerView> {

        /**
         * Stored by reference, so replay passes the view the same OrderModel object, including any
         * changes made to it since.
         */
        public final OrderModel order;

        public SetOrderCommand(OrderModel order) {
            super("set_order", AddToEndSingleStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            // Runs during replay and calls addOrder, matching the direct call that addOrder made
            // on this state.
            mvpView.addOrder(order);
        }
    }

    /**
     * Although it carries an order like SetOrderCommand, SkipStrategy keeps it out of the queue,
     * so replay never calls updateOrder.
     */
    public class RefreshAccelerationPriceCommand extends ViewCommand<OrdersViewerView> {

        public final OrderModel order;

        public RefreshAccelerationPriceCommand(OrderModel order) {
            super("refresh_acceleration_price", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.updateOrder(order);
        }
    }

    public class CloseWithResultCommand extends ViewCommand<OrdersViewerView> {

        /**
         * Both values are captured at call time; replay passes the latest pair to closeWithResult.
         */
        public final boolean isOrderCreated;
        public final int response;

        public CloseWithResultCommand(boolean isOrderCreated, int response) {
            super("close_with_result", AddToEndSingleStrategy.class);
            this.isOrderCreated = isOrderCreated;
            this.response = response;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.closeWithResult(isOrderCreated, response);
        }
    }

    public class ShowErrorCommand extends ViewCommand<OrdersViewerView> {

        public final ErrorCodes.ErrorInfo error;

        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showError(error);
        }
    }

    public class ShowLongPickupConfirmationCommand extends ViewCommand<OrdersViewerView> {

        public final int title;

        public final float checkAddress;

        public ShowLongPickupConfirmationCommand(int title, float checkAddress) {
            super("showLongPickupConfirmation", SkipStrategy.class);
            this.title = title;
            this.checkAddress = checkAddress;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showDistance(title, checkAddress);
        }
    }

    public class ShowEditAccelerationPriceCommand extends ViewCommand<OrdersViewerView> {

        public final int start;
        public final int range;
        public final int dangerBelow;
        public final int comfortableAbove;

        public ShowEditAccelerationPriceCommand(int start, int range, int dangerBelow, int comfortableAbove) {
            super("show_edit_acceleration_price", SkipStrategy.class);
            this.start = start;
            this.range = range;
            this.dangerBelow = dangerBelow;
            this.comfortableAbove = comfortableAbove;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showOrderDetails(start, range, dangerBelow, comfortableAbove);
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<OrdersViewerView> {

        public final String message;

        public ShowErrorMessageCommand(String message) {
            super("show_error", SkipStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showMessage(message);
        }
    }

    public class ShowProgressCommand extends ViewCommand<OrdersViewerView> {

        public ShowProgressCommand() {
            // This tag, not the class, ties the command to HideProgressCommand:
            // AddToEndSingleTagStrategy removes every queued command with the same tag before
            // appending.
            super("ILSOrdersViewerView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<OrdersViewerView> {

        public HideProgressCommand() {
            // Same tag as ShowProgressCommand, so the two replace each other in the queue.
            super("ILSOrdersViewerView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowBookToEarlyErrorCommand extends ViewCommand<OrdersViewerView> {

        public final int book;

        public ShowBookToEarlyErrorCommand(int book) {
            super("show_book_to_early_error", SkipStrategy.class);
            this.book = book;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showCountdown(book);
        }
    }

    /**
     * Keeps the Calendar reference passed to showTime, not a copy.
     */
    public class ShowTryAgainAtTimeCommand extends ViewCommand<OrdersViewerView> {

        public final Calendar time;

        public ShowTryAgainAtTimeCommand(Calendar time) {
            super("show_try_again_at_time_error", SkipStrategy.class);
            this.time = time;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showTime(time);
        }
    }

    public class ShowOrderChangedAttentionCommand extends ViewCommand<OrdersViewerView> {

        public ShowOrderChangedAttentionCommand() {
            super("show_order_changed_attention", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showEmptyState();
        }
    }

    public class ShowSetActiveConfirmationCommand extends ViewCommand<OrdersViewerView> {

        public final OrderModel order;

        public ShowSetActiveConfirmationCommand(OrderModel order) {
            super("show_set_active_confirmation", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.removeOrder(order);
        }
    }

    public class ShowOpenShiftErrorCommand extends ViewCommand<OrdersViewerView> {

        public ShowOpenShiftErrorCommand() {
            super("show_open_shift_to_take_order_error", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showNoOrders();
        }
    }

    public class ShowTryAgainInSecCommand extends ViewCommand<OrdersViewerView> {

        public final int retryAfterSeconds;

        public ShowTryAgainInSecCommand(int retryAfterSeconds) {
            super("show_try_again_in_sec_error", SkipStrategy.class);
            this.retryAfterSeconds = retryAfterSeconds;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showWaitTimer(retryAfterSeconds);
        }
    }

    /**
     * With SkipStrategy, a toast missed while no view was attached is not shown when a view
     * attaches.
     */
    public class ShowToastCommand extends ViewCommand<OrdersViewerView> {

        public final int text;

        public final boolean isPositive;

        public ShowToastCommand(int text, boolean isPositive) {
            super("show_toast", SkipStrategy.class);
            this.text = text;
            this.isPositive = isPositive;
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showToast(text, isPositive);
        }
    }

    public class SyncPositiveActionButtonCommand extends ViewCommand<OrdersViewerView> {

        public SyncPositiveActionButtonCommand() {
            super("sync_ils_positive_action_btn", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersViewerView mvpView) {
            mvpView.showRetry();
        }
    }
}
