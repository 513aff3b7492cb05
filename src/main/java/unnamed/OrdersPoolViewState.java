/*
 * Every override follows the same steps in the same order. It builds a command holding its
 * arguments and lets viewCommands store it by its strategy. It returns if no view is attached, and
 * otherwise calls the same method on each attached view and then runs afterApply. The views and
 * viewCommands fields come from MvpViewState. Several command classes share one tag, so one call
 * replaces another for replay: list, progress, filter tariffs and message box each form such a
 * group.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for OrdersPoolView: each call is recorded as a command and forwarded to the attached
 * views; the command's strategy decides what a view that attaches later gets replayed.
 */
public class OrdersPoolViewState extends MvpViewState<OrdersPoolView> implements OrdersPoolView {

    /**
     * OneExecutionStateStrategy stores the command in beforeApply and removes it in afterApply.
     * With no view attached, the early return leaves it queued, so the next view to attach closes
     * once.
     */
    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);
        // Returning here also skips afterApply. That is what keeps one-execution commands pending
        // until some view receives them.
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.close();
        }
        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy stores nothing, so a selection made while no view is attached is dropped.
     */
    @Override
    public void selectOrder(long orderId) {
        SelectOrderCommand command = new SelectOrderCommand(orderId);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.selectOrder(orderId);
        }
        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy removes earlier commands of the same class before adding this one, so
     * a view that attaches later is given only the latest list. The command keeps the list object
     * that was passed in.
     */
    @Override
    public void showOrders(List<OrderModel> orders) {
        ShowOrdersCommand command = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showOrders(orders);
        }
        viewCommands.afterApply(command);
    }

    /**
     * showOrdersList and updateOrdersList share the tag "OrdersPoolHotView_list", so a view that
     * attaches later replays only whichever of the two ran last.
     */
    @Override
    public void showOrdersList() {
        ShowOrdersListCommand command = new ShowOrdersListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showOrdersList();
        }
        viewCommands.afterApply(command);
    }

    /**
     * showProgress and showLoading share "OrdersPoolHotView_progress". For example, showProgress
     * followed by showLoading leaves only showLoading for replay.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoading() {
        ShowLoadingCommand command = new ShowLoadingCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showLoading();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateOrdersList() {
        UpdateOrdersListCommand command = new UpdateOrdersListCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.updateOrdersList();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Set and reset share one tag. After a reset, the earlier set is not replayed, and a later set
     * replaces the reset in turn.
     */
    @Override
    public void setSelectedFilterTariffs(Set<Integer> filterTariffIds) {
        SetSelectedFilterTariffsCommand command = new SetSelectedFilterTariffsCommand(filterTariffIds);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.setSelectedFilterTariffs(filterTariffIds);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void resetSelectedFilterTariffs() {
        ResetSelectedFilterTariffsCommand command = new ResetSelectedFilterTariffsCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.resetSelectedFilterTariffs();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Opening details uses SkipStrategy, so it is not replayed to a view that attaches later.
     */
    @Override
    public void showOrderDetails(OrderModel order) {
        ShowOrderDetailsCommand command = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showOrderDetails(order);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Unlike setSelectedFilterTariffs, this call is skipped, not stored, so only views attached
     * right now see it.
     */
    @Override
    public void updateSelectedTariffs(Set<Integer> selectedTariffIds) {
        UpdateSelectedTariffsCommand command = new UpdateSelectedTariffsCommand(selectedTariffIds);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.updateSelectedTariffs(selectedTariffIds);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Skipped as well: a refresh requested while no view is attached is lost.
     */
    @Override
    public void refreshOrderDistances() {
        RefreshOrderDistancesCommand command = new RefreshOrderDistancesCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.refreshOrderDistances();
        }
        viewCommands.afterApply(command);
    }

    /**
     * showMessageBox, showErrorMessage, clearMessageBox and showMessageBoxRetry all share
     * "ViewMessageBox". For example, showErrorMessage then clearMessageBox leaves only the clear
     * for replay.
     */
    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showMessageBox();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorMessage() {
        ShowErrorMessageCommand command = new ShowErrorMessageCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showErrorMessage();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void clearMessageBox() {
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.clearMessageBox();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showMessageBoxRetry() {
        ShowMessageBoxRetryCommand command = new ShowMessageBoxRetryCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (OrdersPoolView view : views) {
            view.showMessageBoxRetry();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The first constructor argument names the command, and for the tag strategy it is the tag
     * that is compared when an earlier command is replaced.
     */
    public class CloseCommand extends ViewCommand<OrdersPoolView> {

        CloseCommand() {
            super("close", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.close();
        }
    }

    public class SelectOrderCommand extends ViewCommand<OrdersPoolView> {
        public final long orderId;

        SelectOrderCommand(long orderId) {
            super("selectOrder", SkipStrategy.class);
            this.orderId = orderId;
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.selectOrder(orderId);
        }
    }

    /**
     * Stored until a newer ShowOrdersCommand replaces it. apply hands the same list to each view
     * it replays to.
     */
    public class ShowOrdersCommand extends ViewCommand<OrdersPoolView> {
        public final List<OrderModel> orders;

        ShowOrdersCommand(List<OrderModel> orders) {
            super("showOrders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showOrders(orders);
        }
    }

    /**
     * Shares its tag with UpdateOrdersListCommand, so storing either removes the other.
     */
    public class ShowOrdersListCommand extends ViewCommand<OrdersPoolView> {

        ShowOrdersListCommand() {
            super("OrdersPoolHotView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showOrdersList();
        }
    }

    /**
     * Shares its tag with ShowLoadingCommand.
     */
    public class ShowProgressCommand extends ViewCommand<OrdersPoolView> {

        ShowProgressCommand() {
            super("OrdersPoolHotView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showProgress();
        }
    }

    public class ShowLoadingCommand extends ViewCommand<OrdersPoolView> {

        ShowLoadingCommand() {
            super("OrdersPoolHotView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showLoading();
        }
    }

    public class UpdateOrdersListCommand extends ViewCommand<OrdersPoolView> {

        UpdateOrdersListCommand() {
            super("OrdersPoolHotView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.updateOrdersList();
        }
    }

    /**
     * The id set is held by reference and replayed to views that attach later, until a reset or
     * another set with the same tag replaces it.
     */
    public class SetSelectedFilterTariffsCommand extends ViewCommand<OrdersPoolView> {
        public final Set<Integer> filterTariffIds;

        SetSelectedFilterTariffsCommand(Set<Integer> filterTariffIds) {
            super("OrdersPoolHotView_SelectedFilterTariffs", AddToEndSingleTagStrategy.class);
            this.filterTariffIds = filterTariffIds;
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.setSelectedFilterTariffs(filterTariffIds);
        }
    }

    public class ResetSelectedFilterTariffsCommand extends ViewCommand<OrdersPoolView> {

        ResetSelectedFilterTariffsCommand() {
            super("OrdersPoolHotView_SelectedFilterTariffs", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.resetSelectedFilterTariffs();
        }
    }

    /**
     * Skip commands are never stored, so apply here runs only if something other than replay calls
     * it.
     */
    public class ShowOrderDetailsCommand extends ViewCommand<OrdersPoolView> {
        public final OrderModel order;

        ShowOrderDetailsCommand(OrderModel order) {
            super("showOrderDetails", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showOrderDetails(order);
        }
    }

    public class UpdateSelectedTariffsCommand extends ViewCommand<OrdersPoolView> {
        public final Set<Integer> selectedTariffIds;

        UpdateSelectedTariffsCommand(Set<Integer> selectedTariffIds) {
            super("updateSelectedTariffs", SkipStrategy.class);
            this.selectedTariffIds = selectedTariffIds;
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.updateSelectedTariffs(selectedTariffIds);
        }
    }

    public class RefreshOrderDistancesCommand extends ViewCommand<OrdersPoolView> {

        RefreshOrderDistancesCommand() {
            super("refreshOrderDistances", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.refreshOrderDistances();
        }
    }

    /**
     * The four message box commands share this tag, so at most one of them is kept at a time.
     */
    public class ShowMessageBoxCommand extends ViewCommand<OrdersPoolView> {

        ShowMessageBoxCommand() {
            super("ViewMessageBox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showMessageBox();
        }
    }

    public class ShowErrorMessageCommand extends ViewCommand<OrdersPoolView> {

        ShowErrorMessageCommand() {
            super("ViewMessageBox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showErrorMessage();
        }
    }

    public class ClearMessageBoxCommand extends ViewCommand<OrdersPoolView> {

        ClearMessageBoxCommand() {
            super("ViewMessageBox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.clearMessageBox();
        }
    }

    public class ShowMessageBoxRetryCommand extends ViewCommand<OrdersPoolView> {

        ShowMessageBoxRetryCommand() {
            super("ViewMessageBox", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolView view) {
            view.showMessageBoxRetry();
        }
    }
}
