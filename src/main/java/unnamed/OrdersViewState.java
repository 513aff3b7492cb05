/*
 * Keeps the orders screen's view in step with Moxy's queued state. Each method queues a command,
 * returns if no view is attached, and otherwise calls the same method on every attached view.
 * Progress, the message box, the list and the refresh button each use commands that share one tag
 * per element, so the queue keeps only the latest state of each. The orders themselves go through
 * a command kept once per class that holds the last list passed in. A view attaching later
 * receives the queued commands in order and sees the most recent state of each element.
 */
package unnamed;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;

public class OrdersViewState extends MvpViewState<OtherOrdersView> implements OtherOrdersView {
    /**
     * showRefreshButton is recorded as HideRefreshOrderButtonCommand under
     * "OrdersView_refresh_order_btn". It replaces any queued command with that tag, including the
     * one from hideRefreshButton.
     */
    @Override
    public void showRefreshButton() {
        HideRefreshOrderButtonCommand hideRefreshOrderButtonCommand = new HideRefreshOrderButtonCommand();
        viewCommands.beforeApply(hideRefreshOrderButtonCommand);

        // Without a view the queued command is still applied on the next attach. Skipping
        // afterApply changes nothing here, because the tag strategy does no work in that step.
        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showRefreshButton();
        }

        viewCommands.afterApply(hideRefreshOrderButtonCommand);
    }

    @Override
    public void hideRefreshButton() {
        ShowRefreshOrderButtonCommand showRefreshOrderButtonCommand = new ShowRefreshOrderButtonCommand();
        viewCommands.beforeApply(showRefreshOrderButtonCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.hideRefreshButton();
        }

        viewCommands.afterApply(showRefreshOrderButtonCommand);
    }

    /**
     * Three methods share the tag "OrdersView_message_box": showMessageBox, hideMessageBox and
     * showEmptyMessage. Calling showMessageBox, then showEmptyMessage, then hideMessageBox while
     * detached leaves only the hide command.
     */
    @Override
    public void showMessageBox() {
        ShowOrdersMessageCommand showOrdersMessageCommand = new ShowOrdersMessageCommand();
        viewCommands.beforeApply(showOrdersMessageCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showMessageBox();
        }

        viewCommands.afterApply(showOrdersMessageCommand);
    }

    /**
     * showProgress is stored as HideOrdersProgressCommand. Its tag "OrdersView_progress" is shared
     * with hideProgress, so only the later of the two calls is restored.
     */
    @Override
    public void showProgress() {
        HideOrdersProgressCommand hideOrdersProgressCommand = new HideOrdersProgressCommand();
        viewCommands.beforeApply(hideOrdersProgressCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showProgress();
        }

        viewCommands.afterApply(hideOrdersProgressCommand);
    }

    @Override
    public void hideProgress() {
        ShowOrdersProgressCommand showOrdersProgressCommand = new ShowOrdersProgressCommand();
        viewCommands.beforeApply(showOrdersProgressCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.hideProgress();
        }

        viewCommands.afterApply(showOrdersProgressCommand);
    }

    @Override
    public void hideMessageBox() {
        HideOrdersMessageCommand hideOrdersMessageCommand = new HideOrdersMessageCommand();
        viewCommands.beforeApply(hideOrdersMessageCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.hideMessageBox();
        }

        viewCommands.afterApply(hideOrdersMessageCommand);
    }

    /**
     * Only the newest ShowOrdersCommand remains queued, so a restored view gets the last list
     * rather than every list that was sent.
     */
    @Override
    public void showOrders(List<OrderModel> orders) {
        // The same list object goes to the views now and on replay, so any later change to that
        // list is visible when it is replayed.
        ShowOrdersCommand showOrdersCommand = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(showOrdersCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showOrders(orders);
        }

        viewCommands.afterApply(showOrdersCommand);
    }

    /**
     * showOrderList and hideOrderList share "OrdersView_list", and the queue keeps whichever ran
     * last.
     */
    @Override
    public void showOrderList() {
        HideOrdersListCommand hideOrdersListCommand = new HideOrdersListCommand();
        viewCommands.beforeApply(hideOrdersListCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showOrderList();
        }

        viewCommands.afterApply(hideOrdersListCommand);
    }

    @Override
    public void hideOrderList() {
        ShowOrdersListCommand showOrdersListCommand = new ShowOrdersListCommand();
        viewCommands.beforeApply(showOrdersListCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.hideOrderList();
        }

        viewCommands.afterApply(showOrdersListCommand);
    }

    /**
     * showEmptyMessage is recorded as ClearOrdersMessageCommand, which replaces a queued
     * showMessageBox or hideMessageBox command through the shared tag.
     */
    @Override
    public void showEmptyMessage() {
        ClearOrdersMessageCommand clearOrdersMessageCommand = new ClearOrdersMessageCommand();
        viewCommands.beforeApply(clearOrdersMessageCommand);

        if (hasNotView())
            return;

        for (OtherOrdersView OtherOrdersView : views) {
            OtherOrdersView.showEmptyMessage();
        }

        viewCommands.afterApply(clearOrdersMessageCommand);
    }

    /**
     * apply runs when the queue is replayed to an attaching view; this command calls hideProgress.
     */
    public class ShowOrdersProgressCommand extends ViewCommand<OtherOrdersView> {
        public ShowOrdersProgressCommand() {
            super("OrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.hideProgress();
        }
    }

    public class HideOrdersProgressCommand extends ViewCommand<OtherOrdersView> {
        public HideOrdersProgressCommand() {
            super("OrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showProgress();
        }
    }

    public class ShowOrdersMessageCommand extends ViewCommand<OtherOrdersView> {
        public ShowOrdersMessageCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showMessageBox();
        }
    }

    public class ClearOrdersMessageCommand extends ViewCommand<OtherOrdersView> {
        public ClearOrdersMessageCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showEmptyMessage();
        }
    }

    public class HideOrdersMessageCommand extends ViewCommand<OtherOrdersView> {
        public HideOrdersMessageCommand() {
            super("OrdersView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.hideMessageBox();
        }
    }

    public class ShowOrdersListCommand extends ViewCommand<OtherOrdersView> {
        public ShowOrdersListCommand() {
            super("OrdersView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.hideOrderList();
        }
    }

    public class HideOrdersListCommand extends ViewCommand<OtherOrdersView> {
        public HideOrdersListCommand() {
            super("OrdersView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showOrderList();
        }
    }

    public class ShowOrdersCommand extends ViewCommand<OtherOrdersView> {
        /**
         * The orders field is final, but the list it refers to is stored by reference and not
         * copied.
         */
        public final List<OrderModel> orders;

        public ShowOrdersCommand(List<OrderModel> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showOrders(orders);
        }
    }

    /**
     * apply calls hideRefreshButton; this command is paired by tag with
     * HideRefreshOrderButtonCommand.
     */
    public class ShowRefreshOrderButtonCommand extends ViewCommand<OtherOrdersView> {
        public ShowRefreshOrderButtonCommand() {
            super("OrdersView_refresh_order_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.hideRefreshButton();
        }
    }

    public class HideRefreshOrderButtonCommand extends ViewCommand<OtherOrdersView> {
        public HideRefreshOrderButtonCommand() {
            super("OrdersView_refresh_order_btn", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OtherOrdersView OtherOrdersView) {
            OtherOrdersView.showRefreshButton();
        }
    }
}
