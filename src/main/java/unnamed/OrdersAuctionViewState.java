/*
 * Records every call made on OrdersAuctionView so Moxy can replay it to views that attach later,
 * and forwards the call to the views attached now. Each interface method builds a command object
 * holding its arguments and gives it to viewCommands.beforeApply, so the command's strategy can
 * update the stored queue. It then calls the same method on every attached view and finally calls
 * afterApply. Commands that share a tag under AddToEndSingleTagStrategy replace one another, so
 * only the latest progress, list or message-box state is kept. SkipStrategy commands are never
 * stored.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class OrdersAuctionViewState extends MvpViewState<OrdersAuctionView> implements OrdersAuctionView {
    /**
     * Shares its tag with HideProgressCommand, so the queue holds only whichever of the two came
     * last.
     */
    public class ShowProgressCommand extends ViewCommand<OrdersAuctionView> {
        public ShowProgressCommand() {
            super("OrdersAuctionView_progress", AddToEndSingleTagStrategy.class);
        }

        /**
         * apply is what replays the command on a view when the stored queue is restored to it.
         */
        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showProgress();
        }
    }

    /**
     * Every method below follows this same sequence; only the command class and the arguments
     * differ.
     */
    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        // beforeApply must run before the view check so that the command is recorded even when no
        // view is attached.
        viewCommands.beforeApply(command);

        // With no views the method returns without calling afterApply; unless its strategy skipped
        // it, the recorded command waits in the queue and is applied when a view attaches.
        if (hasNotView()) {
            return;
        }

        // The call goes straight to each view rather than through command.apply, with the same
        // effect.
        for (OrdersAuctionView view : views) {
            view.showProgress();
        }

        // afterApply lets the strategy act once the views have received the command.
        viewCommands.afterApply(command);
    }

    /**
     * The tag shared with ShowProgressCommand makes hiding replace a stored show.
     */
    public class HideProgressCommand extends ViewCommand<OrdersAuctionView> {
        public HideProgressCommand() {
            super("OrdersAuctionView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.hideProgress();
        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Uses the message-box tag shared with ShowMessageBoxCommand and HideMessageBoxCommand, so
     * clearing, showing and hiding replace each other in the queue.
     */
    public class ClearMessageBoxCommand extends ViewCommand<OrdersAuctionView> {
        public ClearMessageBoxCommand() {
            super("OrdersAuctionView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.clearMessageBox();
        }
    }

    @Override
    public void clearMessageBox() {
        ClearMessageBoxCommand command = new ClearMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.clearMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * AddToEndSingleStrategy matches by command class rather than by tag, so a newer order list
     * drops the older ShowOrdersCommand before it is added.
     */
    public class ShowOrdersCommand extends ViewCommand<OrdersAuctionView> {
        public final List<TaxiOrder> orders;
        public ShowOrdersCommand(List<TaxiOrder> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            // The list reference is stored as passed, so later changes the caller makes to it are
            // also seen when the command is replayed.
            this.orders = orders;
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showOrders(orders);
        }
    }

    @Override
    public void showOrders(List<TaxiOrder> orders) {
        ShowOrdersCommand command = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Shares the list tag with ShowListCommand, so only the latest list visibility survives.
     */
    public class HideListCommand extends ViewCommand<OrdersAuctionView> {
        public HideListCommand() {
            super("OrdersAuctionView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.hideList();
        }
    }

    @Override
    public void hideList() {
        // Replaces a stored show with this hide under the list tag.
        HideListCommand command = new HideListCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.hideList();
        }

        viewCommands.afterApply(command);
    }

    public class ShowListCommand extends ViewCommand<OrdersAuctionView> {
        public ShowListCommand() {
            super("OrdersAuctionView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showList();
        }
    }

    @Override
    public void showList() {
        ShowListCommand command = new ShowListCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.showList();
        }

        viewCommands.afterApply(command);
    }

    public class ShowMessageBoxCommand extends ViewCommand<OrdersAuctionView> {
        public ShowMessageBoxCommand() {
            super("OrdersAuctionView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showMessageBox();
        }
    }

    /**
     * Replaces any stored clear or hide with a show in the message-box slot.
     */
    @Override
    public void showMessageBox() {
        ShowMessageBoxCommand command = new ShowMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.showMessageBox();
        }

        viewCommands.afterApply(command);
    }

    public class HideMessageBoxCommand extends ViewCommand<OrdersAuctionView> {
        public HideMessageBoxCommand() {
            super("OrdersAuctionView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.hideMessageBox();
        }
    }

    @Override
    public void hideMessageBox() {
        HideMessageBoxCommand command = new HideMessageBoxCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.hideMessageBox();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Kept once per class like ShowOrdersCommand, so a newly attached view sees only the most
     * recent error.
     */
    public class ShowErrorCommand extends ViewCommand<OrdersAuctionView> {
        public final ErrorCodes.ErrorInfo error;
        public ShowErrorCommand(ErrorCodes.ErrorInfo error) {
            super("show_error", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showError(error);
        }
    }

    @Override
    public void showError(ErrorCodes.ErrorInfo error) {
        ShowErrorCommand command = new ShowErrorCommand(error);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.showError(error);
        }

        viewCommands.afterApply(command);
    }

    /**
     * SkipStrategy keeps nothing in the queue: progress values reach only the views attached at
     * call time and are lost otherwise.
     */
    public class SetRequestProgressCommand extends ViewCommand<OrdersAuctionView> {
        /**
         * The map is held by reference, just as the caller gave it.
         */
        public final Map<String, Long> progressMap;
        public SetRequestProgressCommand(Map<String, Long> progressMap) {
            super("set_request_progress", SkipStrategy.class);
            this.progressMap = progressMap;
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.setRequestProgress(progressMap);
        }
    }

    @Override
    public void setRequestProgress(Map<String, Long> progressMap) {
        // beforeApply still runs here, but the skip strategy leaves the queue unchanged.
        SetRequestProgressCommand command = new SetRequestProgressCommand(progressMap);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.setRequestProgress(progressMap);
        }

        viewCommands.afterApply(command);
    }

    /**
     * Under SkipStrategy, a detail request made while no view is attached is dropped, not
     * delivered later.
     */
    public class ShowOrderDetailsCommand extends ViewCommand<OrdersAuctionView> {
        public final TaxiOrder order;
        public ShowOrderDetailsCommand(TaxiOrder order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.showOrderDetails(order);
        }
    }

    @Override
    public void showOrderDetails(TaxiOrder order) {
        ShowOrderDetailsCommand command = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.showOrderDetails(order);
        }

        viewCommands.afterApply(command);
    }

    /**
     * close also uses SkipStrategy, so a view that attaches later is not closed by an earlier
     * call.
     */
    public class CloseCommand extends ViewCommand<OrdersAuctionView> {
        public CloseCommand() {
            super("close", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.close();
        }
    }

    @Override
    public void close() {
        CloseCommand command = new CloseCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.close();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Works like CloseCommand but has its own tag; it likewise reaches only the views attached
     * when it is called.
     */
    public class CloseWithOkResultCommand extends ViewCommand<OrdersAuctionView> {
        public CloseWithOkResultCommand() {
            super("close_with_ok_result", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersAuctionView viewCommand) {
            viewCommand.closeWithOkResult();
        }
    }

    @Override
    public void closeWithOkResult() {
        CloseWithOkResultCommand command = new CloseWithOkResultCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }

        for (OrdersAuctionView view : views) {
            view.closeWithOkResult();
        }

        viewCommands.afterApply(command);
    }
}
