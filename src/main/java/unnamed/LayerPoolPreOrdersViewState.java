/*
 * Each of the nine methods follows the same four steps: it builds a command holding the arguments,
 * lets the command's strategy update the stored queue with beforeApply, forwards the call to every
 * attached view, then calls afterApply. The progress, orders and status commands carry shared
 * tags, so a reattached view is replayed only the newest command of each pair. Bounds, filter and
 * order details use SkipStrategy and are never stored.
 */
package unnamed;

import java.util.List;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

/**
 * Moxy view state for LayerPoolPreOrdersView: each call is recorded as a command and forwarded to the attached
 * views; the command's strategy decides what a view that attaches later gets replayed.
 */
public class LayerPoolPreOrdersViewState extends MvpViewState<LayerPoolPreOrdersView> implements LayerPoolPreOrdersView {

    @Override
    public void showProgress() {
        ShowProgressCommand command = new ShowProgressCommand();
        // beforeApply runs before the no-view check, so a call made while no view is attached is
        // still stored whenever its strategy stores it; the early return then skips afterApply.
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand command = new HideProgressCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.hideProgress();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void clearOrders() {
        ClearOrdersCommand command = new ClearOrdersCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.clearOrders();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showOrders(List<OrderModel> orders, boolean withZoomBound) {
        // The command keeps the same list reference and flag passed in, so a replay calls
        // showOrders with that list object as it is at replay time.
        ShowOrdersCommand command = new ShowOrdersCommand(orders, withZoomBound);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showOrders(orders, withZoomBound);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showBlockReason(OrdersPoolLoader2.BlockReason why) {
        ShowBlockReasonCommand command = new ShowBlockReasonCommand(why);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showBlockReason(why);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideStatus() {
        HideStatusCommand command = new HideStatusCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.hideStatus();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showBounds(List<GeoPoint> bound) {
        // Bounds use SkipStrategy, so this call reaches only the views attached right now and is
        // dropped for later ones.
        ShowBoundsCommand command = new ShowBoundsCommand(bound);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showBounds(bound);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showFilter(PreOrdersFilter filter) {
        ShowFilterCommand command = new ShowFilterCommand(filter);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showFilter(filter);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showOrderDetails(OrderModel order) {
        ShowOrderDetailsCommand command = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;
        for (LayerPoolPreOrdersView view : views) {
            view.showOrderDetails(order);
        }
        viewCommands.afterApply(command);
    }

    public class ShowProgressCommand extends ViewCommand<LayerPoolPreOrdersView> {

        ShowProgressCommand() {
            // Shares the progress tag with HideProgressCommand: under AddToEndSingleTagStrategy,
            // adding a command removes any stored command with the same tag, so show, hide, show
            // leaves just the last show in the queue.
            super("LayerPoolPreOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<LayerPoolPreOrdersView> {

        HideProgressCommand() {
            super("LayerPoolPreOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.hideProgress();
        }
    }

    public class ClearOrdersCommand extends ViewCommand<LayerPoolPreOrdersView> {

        ClearOrdersCommand() {
            // Tagged like ShowOrdersCommand, so a clear replaces a stored order list, and a new
            // list replaces a stored clear.
            super("LayerPoolPreOrdersView_orders", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.clearOrders();
        }
    }

    public class ShowOrdersCommand extends ViewCommand<LayerPoolPreOrdersView> {
        public final List<OrderModel> orders;
        public final boolean withZoomBound;

        ShowOrdersCommand(List<OrderModel> orders, boolean withZoomBound) {
            // Both arguments are kept so the replay calls showOrders exactly as the presenter did,
            // including whether to zoom to the orders.
            super("LayerPoolPreOrdersView_orders", AddToEndSingleTagStrategy.class);
            this.orders = orders;
            this.withZoomBound = withZoomBound;
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showOrders(orders, withZoomBound);
        }
    }

    public class ShowBlockReasonCommand extends ViewCommand<LayerPoolPreOrdersView> {
        public final OrdersPoolLoader2.BlockReason why;

        ShowBlockReasonCommand(OrdersPoolLoader2.BlockReason why) {
            // Shares the status tag with HideStatusCommand, so only the newest block reason or
            // hide is replayed.
            super("LayerPoolPreOrdersView_status", AddToEndSingleTagStrategy.class);
            this.why = why;
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showBlockReason(why);
        }
    }

    public class HideStatusCommand extends ViewCommand<LayerPoolPreOrdersView> {

        HideStatusCommand() {
            super("LayerPoolPreOrdersView_status", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.hideStatus();
        }
    }

    public class ShowBoundsCommand extends ViewCommand<LayerPoolPreOrdersView> {
        public final List<GeoPoint> bound;

        ShowBoundsCommand(List<GeoPoint> bound) {
            // The tag here is just the method name; with SkipStrategy it groups nothing, because
            // the command is never stored.
            super("showBounds", SkipStrategy.class);
            this.bound = bound;
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showBounds(bound);
        }
    }

    public class ShowFilterCommand extends ViewCommand<LayerPoolPreOrdersView> {
        public final PreOrdersFilter filter;

        ShowFilterCommand(PreOrdersFilter filter) {
            // Skipped like showBounds: a filter shown before a view attaches is not replayed to
            // it.
            super("showFilter", SkipStrategy.class);
            this.filter = filter;
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showFilter(filter);
        }
    }

    public class ShowOrderDetailsCommand extends ViewCommand<LayerPoolPreOrdersView> {
        public final OrderModel order;

        ShowOrderDetailsCommand(OrderModel order) {
            // Skipped, so opening an order's details is not repeated when a view attaches again.
            super("showOrderDetails", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(LayerPoolPreOrdersView view) {
            view.showOrderDetails(order);
        }
    }
}
