/*
 * Relays every ILSOrdersView call to the attached views through Moxy's view-state queue, so that
 * views attaching later can be restored from it. Each override wraps its arguments in a command
 * and calls viewCommands.beforeApply, which lets the strategy queue it. With no view attached it
 * returns before delivery; otherwise it calls each view and then afterApply. Three tag pairs make
 * commands replace one another: showing and hiding confirm progress, the confirmation dialog with
 * and without text, and showing and hiding pool progress. Within each pair, only the latest call
 * is replayed.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Implements ILSOrdersView itself, so a presenter can call it exactly like a view while every call
 * is also recorded as one of the inner commands.
 */
public class ILSOrdersViewState extends MvpViewState<ILSOrdersView> implements ILSOrdersView {
    /**
     * Shares its tag with hideConfirmProgress, so whichever of the two was called last is the only
     * one a newly attached view replays.
     */
    @Override
    public void showConfirmProgress() {
        OrdersShowConfirmProgressCommand showConfirmProgressCommandCommand = new OrdersShowConfirmProgressCommand();
        // Queueing happens before the view check so that retained commands survive periods with no
        // view attached.
        viewCommands.beforeApply(showConfirmProgressCommandCommand);

        // With no views, afterApply is skipped and the command stays as beforeApply left it.
        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showConfirmProgress();
        }

        viewCommands.afterApply(showConfirmProgressCommandCommand);
    }

    /**
     * Shares its tag with showConfirmationDialogText. After showConfirmationDialog() and then
     * showConfirmationDialogText("x"), only the text command is queued, so a later view receives
     * only showConfirmationDialogText("x").
     */
    @Override
    public void showConfirmationDialog() {
        OrdersShowConfirmationDialogCommand showConfirmationDialogCommand = new OrdersShowConfirmationDialogCommand();
        viewCommands.beforeApply(showConfirmationDialogCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showConfirmationDialog();
        }

        viewCommands.afterApply(showConfirmationDialogCommand);
    }

    /**
     * The text is stored in the command and replayed as given. A later showConfirmationDialog call
     * evicts it because the tag is shared.
     */
    @Override
    public void showConfirmationDialogText(String text) {
        OrdersShowConfirmationDialogTextCommand showConfirmationDialogTextCommand = new OrdersShowConfirmationDialogTextCommand(text);
        viewCommands.beforeApply(showConfirmationDialogTextCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showConfirmationDialogText(text);
        }

        viewCommands.afterApply(showConfirmationDialogTextCommand);
    }

    /**
     * SkipStrategy: the open-shift dialog reaches only the views attached at call time and is not
     * replayed.
     */
    @Override
    public void showOpenShiftDialog() {
        OrdersShowOpenShiftDialogCommand showOpenShiftDialogCommandCommand = new OrdersShowOpenShiftDialogCommand();
        viewCommands.beforeApply(showOpenShiftDialogCommandCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showOpenShiftDialog();
        }

        viewCommands.afterApply(showOpenShiftDialogCommandCommand);
    }

    /**
     * AddToEndSingleStrategy keeps one queued timer command per class. Calls with 30, 29 and 28
     * leave a single command holding 28, which is what a newly attached view receives.
     */
    @Override
    public void refreshConfirmTimer(int seconds) {
        OrdersRefreshConfirmTimerCommand refreshConfirmTimerCommand = new OrdersRefreshConfirmTimerCommand(seconds);
        viewCommands.beforeApply(refreshConfirmTimerCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.refreshConfirmTimer(seconds);
        }

        viewCommands.afterApply(refreshConfirmTimerCommand);
    }

    /**
     * Pairs with showPoolProgress through an identical tag, so only the latest of the two stays
     * queued.
     */
    @Override
    public void hidePoolProgress() {
        OrdersHidePoolProgressCommand ordersHidePoolProgressCommand = new OrdersHidePoolProgressCommand();
        viewCommands.beforeApply(ordersHidePoolProgressCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.hidePoolProgress();
        }

        viewCommands.afterApply(ordersHidePoolProgressCommand);
    }

    /**
     * SkipStrategy: errors are not kept, so a view attaching after this call never sees this
     * error.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        OrdersShowErrorCommand ordersShowErrorCommand = new OrdersShowErrorCommand(error);
        viewCommands.beforeApply(ordersShowErrorCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(ordersShowErrorCommand);
    }

    /**
     * Both this and showOpenShiftDialog use SkipStrategy, so neither the show nor the hide is
     * replayed to views attaching later.
     */
    @Override
    public void hideOpenShiftDialog() {
        OrdersHideOpenShiftDialogCommand ordersHideOpenShiftDialogCommand = new OrdersHideOpenShiftDialogCommand();
        viewCommands.beforeApply(ordersHideOpenShiftDialogCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.hideOpenShiftDialog();
        }

        viewCommands.afterApply(ordersHideOpenShiftDialogCommand);
    }

    /**
     * Unlike most one-off actions here, close uses AddToEndSingleStrategy. It stays queued, and
     * any view attaching afterwards also receives close.
     */
    @Override
    public void close() {
        OrdersViewCloseCommand ordersViewCloseCommand = new OrdersViewCloseCommand();
        viewCommands.beforeApply(ordersViewCloseCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.close();
        }

        // afterApply leaves AddToEndSingle commands in place, so close remains queued even after
        // the current views have handled it.
        viewCommands.afterApply(ordersViewCloseCommand);
    }

    /**
     * Same tag as showConfirmProgress, so this hide replaces a queued show rather than being added
     * next to it.
     */
    @Override
    public void hideConfirmProgress() {
        OrdersHideConfirmProgressCommand ordersHideConfirmProgressCommand = new OrdersHideConfirmProgressCommand();
        viewCommands.beforeApply(ordersHideConfirmProgressCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.hideConfirmProgress();
        }

        viewCommands.afterApply(ordersHideConfirmProgressCommand);
    }

    /**
     * Only the most recent orders list stays queued; the command keeps the reference the caller
     * passed in.
     */
    @Override
    public void showOrders(List<OrderModel> orders) {
        OrdersShowOrdersCommand ordersShowOrdersCommand = new OrdersShowOrdersCommand(orders);
        viewCommands.beforeApply(ordersShowOrdersCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(ordersShowOrdersCommand);
    }

    /**
     * SkipStrategy: removals are not queued. A view attaching later replays the retained
     * showOrders command, not the removals made since then.
     */
    @Override
    public void removeOrder(long orderId) {
        OrdersRemoveOrderCommand ordersRemoveOrderCommand = new OrdersRemoveOrderCommand(orderId);
        viewCommands.beforeApply(ordersRemoveOrderCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.removeOrder(orderId);
        }

        viewCommands.afterApply(ordersRemoveOrderCommand);
    }

    /**
     * AddToEndSingleStrategy keeps only the latest selected orderId for replay.
     */
    @Override
    public void setSelected(long orderId) {
        OrdersSetSelectedCommand ordersSetSelectedCommand = new OrdersSetSelectedCommand(orderId);
        viewCommands.beforeApply(ordersSetSelectedCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.setSelected(orderId);
        }

        viewCommands.afterApply(ordersSetSelectedCommand);
    }

    /**
     * Queued under the shared pool-progress tag, so a later hidePoolProgress evicts it.
     */
    @Override
    public void showPoolProgress() {
        OrdersShowPoolProgressCommand ordersShowPoolProgressCommandCommand = new OrdersShowPoolProgressCommand();
        viewCommands.beforeApply(ordersShowPoolProgressCommandCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showPoolProgress();
        }

        viewCommands.afterApply(ordersShowPoolProgressCommandCommand);
    }

    /**
     * SkipStrategy: the details reach only the views attached at call time.
     */
    @Override
    public void showOrderDetails(OrderModel order) {
        OrdersShowOrderDetailsCommand ordersShowOrderDetailsCommand = new OrdersShowOrderDetailsCommand(order);
        viewCommands.beforeApply(ordersShowOrderDetailsCommand);

        if (hasNotView()) return;

        for (ILSOrdersView view : views) {
            view.showOrderDetails(order);
        }

        viewCommands.afterApply(ordersShowOrderDetailsCommand);
    }

    /**
     * The tag must match OrdersHideConfirmProgressCommand's string exactly, because
     * AddToEndSingleTagStrategy compares tags and not classes.
     */
    public class OrdersShowConfirmProgressCommand extends ViewCommand<ILSOrdersView> {
        public OrdersShowConfirmProgressCommand() {
            super("ILSORdersView_confirm_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showConfirmProgress();
        }
    }

    public class OrdersHideConfirmProgressCommand extends ViewCommand<ILSOrdersView> {
        public OrdersHideConfirmProgressCommand() {
            super("ILSORdersView_confirm_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.hideConfirmProgress();
        }
    }

    /**
     * Retained and replayed on every later attach, unlike the SkipStrategy commands in this file.
     */
    public class OrdersViewCloseCommand extends ViewCommand<ILSOrdersView> {
        public OrdersViewCloseCommand() {
            super("close", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.close();
        }
    }

    /**
     * Stores the id as a primitive long, so the replayed value is exactly the one given at call
     * time.
     */
    public class OrdersSetSelectedCommand extends ViewCommand<ILSOrdersView> {
        public final long orderId;

        public OrdersSetSelectedCommand(long orderId) {
            super("set_selected", AddToEndSingleStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.setSelected(orderId);
        }
    }

    /**
     * Because the command holds the caller's list reference, a replay hands views that same list
     * object.
     */
    public class OrdersShowOrdersCommand extends ViewCommand<ILSOrdersView> {
        public final List<OrderModel> orders;

        public OrdersShowOrdersCommand(List<OrderModel> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showOrders(orders);
        }
    }

    /**
     * The error is kept only for the apply call made during this delivery, since SkipStrategy
     * queues nothing.
     */
    public class OrdersShowErrorCommand extends ViewCommand<ILSOrdersView> {
        public final ErrorCodes.ErrorInfo error;

        public OrdersShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", SkipStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showError(error);
        }
    }

    /**
     * Replacement is by class, so every timer update evicts the previous one regardless of its
     * seconds value.
     */
    public class OrdersRefreshConfirmTimerCommand extends ViewCommand<ILSOrdersView> {
        public final int seconds;

        public OrdersRefreshConfirmTimerCommand(int seconds) {
            super("refresh_confirm_timer", AddToEndSingleStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.refreshConfirmTimer(seconds);
        }
    }

    /**
     * Shares its tag string with OrdersShowConfirmationDialogCommand, so the two replace each
     * other.
     */
    public class OrdersShowConfirmationDialogTextCommand extends ViewCommand<ILSOrdersView> {
        public final String text;

        public OrdersShowConfirmationDialogTextCommand(String text) {
            super("ILSOrdersView_confirmation_dialog", AddToEndSingleTagStrategy.class);
            this.text = text;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showConfirmationDialogText(text);
        }
    }

    public class OrdersShowConfirmationDialogCommand extends ViewCommand<ILSOrdersView> {
        public OrdersShowConfirmationDialogCommand() {
            super("ILSOrdersView_confirmation_dialog", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showConfirmationDialog();
        }
    }

    /**
     * SkipStrategy: the order is held only while this call delivers it to the current views.
     */
    public class OrdersShowOrderDetailsCommand extends ViewCommand<ILSOrdersView> {
        public final OrderModel order;

        public OrdersShowOrderDetailsCommand(OrderModel order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showOrderDetails(order);
        }
    }

    /**
     * Holds the orderId for apply; with SkipStrategy it is never replayed.
     */
    public class OrdersRemoveOrderCommand extends ViewCommand<ILSOrdersView> {
        public final long orderId;

        public OrdersRemoveOrderCommand(long orderId) {
            super("remove_order", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.removeOrder(orderId);
        }
    }

    public class OrdersShowOpenShiftDialogCommand extends ViewCommand<ILSOrdersView> {
        public OrdersShowOpenShiftDialogCommand() {
            super("show_open_shift_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showOpenShiftDialog();
        }
    }

    public class OrdersHideOpenShiftDialogCommand extends ViewCommand<ILSOrdersView> {
        public OrdersHideOpenShiftDialogCommand() {
            super("hide_open_shift_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.hideOpenShiftDialog();
        }
    }

    /**
     * Uses the same tag as OrdersHidePoolProgressCommand, so show and hide replace each other.
     */
    public class OrdersShowPoolProgressCommand extends ViewCommand<ILSOrdersView> {
        public OrdersShowPoolProgressCommand() {
            super("OrdersPoolHotView_open_show_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.showPoolProgress();
        }
    }

    /**
     * The tag is matched exactly, so it must stay identical to the show command's tag for the pair
     * to replace each other.
     */
    public class OrdersHidePoolProgressCommand extends ViewCommand<ILSOrdersView> {
        public OrdersHidePoolProgressCommand() {
            super("OrdersPoolHotView_open_show_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(ILSOrdersView mvpView) {
            mvpView.hidePoolProgress();
        }
    }

}
