/*
 * Each override records a command through viewCommands before forwarding the call to every
 * attached view, and returns early when none is attached. None of the strategies used here act in
 * afterApply, so what beforeApply stored stays as the replay state. The shared tags group the
 * calls into pairs or triples in which only the latest survives: free progress, free visibility,
 * list, message box and progress. showOrders, showNoOrders, showError and showOrder each keep
 * their own latest call, and removeOrder is never kept.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Records the commands of MainActiveOrdersChildPresenter for OrdersView and replays them to a view
 * that attaches, by the strategies the interface declares.
 */
public class OrdersViewViewState extends MvpViewState<OrdersView> implements OrdersView {
    /**
     * AddToEndSingleStrategy keeps only the latest showOrders. showNoOrders is a different class,
     * so its latest is kept beside it. For example, showNoOrders then showOrders replays both to a
     * new view, in that order.
     */
    @Override
    public void showOrders(List<OrderModel> orders) {
        ShowOrdersCommand command = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(command);

        // Without a view, the command stays stored and is simply not forwarded now.
        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(command);
    }

    /**
     * show and hide share the tag "OrdersView_set_free_progress", so a view that attaches later
     * gets only the last of the two.
     */
    @Override
    public void showFreeProgress() {
        ShowFreeProgressCommand command = new ShowFreeProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showFreeProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideFreeProgress() {
        HideFreeProgressCommand command = new HideFreeProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.hideFreeProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The free visibility pair works the same way under "OrdersView_set_free_visibility".
     */
    @Override
    public void showFreeVisibility() {
        ShowFreeVisibilityCommand command = new ShowFreeVisibilityCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showFreeVisibility();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideFreeVisibility() {
        HideFreeVisibilityCommand command = new HideFreeVisibilityCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.hideFreeVisibility();
        }

        viewCommands.afterApply(command);
    }

    /**
     * showList and hideList share "OrdersView_list", so only the later of the two is replayed.
     */
    @Override
    public void showList() {
        ShowListCommand command = new ShowListCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showList();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideList() {
        HideListCommand command = new HideListCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.hideList();
        }

        viewCommands.afterApply(command);
    }

    /**
     * show, hide and clear share "OrdersView_message_box". For example, showMessageBox then
     * clearMessageBox leaves only the clear for replay.
     */
    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void clearMessageBox() {
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.clearMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * showProgress and hideProgress share "OrdersView_progress", so replay gives the last one.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showNoOrders() {
        ShowNoOrdersCommand command = new ShowNoOrdersCommand();
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showNoOrders();
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy: a removal made while no view is attached is not replayed. A view that attaches
     * later gets whatever showOrders list was last stored.
     */
    @Override
    public void removeOrder(long orderId) {
        RemoveOrderCommand command = new RemoveOrderCommand(orderId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.removeOrder(orderId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Only the most recent error is kept and replayed to each view that attaches.
     */
    @Override
    public void showError(ErrorCodes.ErrorInfo err) {
        ShowErrorCommand command = new ShowErrorCommand(err);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showError(err);
        }

        viewCommands.afterApply(command);
    }

    /**
     * The last id is kept for replay. For example, showOrder(5) then showOrder(7) leaves only 7.
     */
    @Override
    public void showOrder(long orderId) {
        ShowOrderCommand command = new ShowOrderCommand(orderId);
        viewCommands.beforeApply(command);

        if (hasNotView())
            return;

        for (OrdersView view : views) {
            view.showOrder(orderId);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Keeps the list object passed to showOrders so that apply can give it to a view that attaches
     * later.
     */
    public class ShowOrdersCommand extends ViewCommand<OrdersView> {
        public final List<OrderModel> orders;

        ShowOrdersCommand(List<OrderModel> orders) {
            super("showOrders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(OrdersView view) {
            view.showOrders(orders);
        }
    }

    /**
     * Shares its tag with HideFreeProgressCommand, so storing either removes the other.
     */
    public class ShowFreeProgressCommand extends ViewCommand<OrdersView> {

        ShowFreeProgressCommand() {
            super("OrdersView_set_free_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showFreeProgress();
        }
    }

    public class HideFreeProgressCommand extends ViewCommand<OrdersView> {

        HideFreeProgressCommand() {
            super("OrdersView_set_free_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.hideFreeProgress();
        }
    }

    public class ShowFreeVisibilityCommand extends ViewCommand<OrdersView> {

        ShowFreeVisibilityCommand() {
            super("OrdersView_set_free_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showFreeVisibility();
        }
    }

    public class HideFreeVisibilityCommand extends ViewCommand<OrdersView> {

        HideFreeVisibilityCommand() {
            super("OrdersView_set_free_visibility", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.hideFreeVisibility();
        }
    }

    public class ShowListCommand extends ViewCommand<OrdersView> {

        ShowListCommand() {
            super("OrdersView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showList();
        }
    }

    public class HideListCommand extends ViewCommand<OrdersView> {

        HideListCommand() {
            super("OrdersView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.hideList();
        }
    }

    public class ShowMessageBoxCommand extends ViewCommand<OrdersView> {

        ShowMessageBoxCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showMessageBox();
        }
    }

    public class HideMessageBoxCommand extends ViewCommand<OrdersView> {

        HideMessageBoxCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.hideMessageBox();
        }
    }

    public class ClearMessageBoxCommand extends ViewCommand<OrdersView> {

        ClearMessageBoxCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.clearMessageBox();
        }
    }

    public class ShowProgressCommand extends ViewCommand<OrdersView> {

        ShowProgressCommand() {
            super("OrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<OrdersView> {

        HideProgressCommand() {
            super("OrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.hideProgress();
        }
    }

    /**
     * A separate class from ShowOrdersCommand, so AddToEndSingleStrategy does not let one replace
     * the other.
     */
    public class ShowNoOrdersCommand extends ViewCommand<OrdersView> {

        ShowNoOrdersCommand() {
            super("showNoOrders", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrdersView view) {
            view.showNoOrders();
        }
    }

    /**
     * Never stored, because SkipStrategy adds nothing to the command list.
     */
    public class RemoveOrderCommand extends ViewCommand<OrdersView> {
        public final long orderId;

        RemoveOrderCommand(long orderId) {
            super("removeOrder", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrdersView view) {
            view.removeOrder(orderId);
        }
    }

    public class ShowErrorCommand extends ViewCommand<OrdersView> {
        public final ErrorCodes.ErrorInfo err;

        ShowErrorCommand(ErrorCodes.ErrorInfo err) {
            super("showError", AddToEndSingleStrategy.class);
            this.err = err;
        }

        @Override
        public void apply(OrdersView view) {
            view.showError(err);
        }
    }

    /**
     * Holds the order id so that apply can repeat the call on a view that attaches later.
     */
    public class ShowOrderCommand extends ViewCommand<OrdersView> {
        public final long orderId;

        ShowOrderCommand(long orderId) {
            super("showOrder", AddToEndSingleStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrdersView view) {
            view.showOrder(orderId);
        }
    }
}
