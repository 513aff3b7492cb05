/*
 * Moxy view state for PoolOpenOrdersView. Each method records a ViewCommand through its strategy
 * and then calls the same method on every attached view. Progress and tariff badge commands are
 * paired under shared tags, so the newest of each pair is what a newly attached view receives. The
 * orders list and map bounds are kept as the latest instance of their class. Tariff selection,
 * dialogs, the empty state and order details use SkipStrategy and reach only views attached at
 * call time.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class OpenOrdersViewState extends MvpViewState<PoolOpenOrdersView>
                                    implements PoolOpenOrdersView {


    /**
     * Under SkipStrategy, a view attaching after this call never receives the selected tariff ids.
     */
    @Override
    public void showSelectedTariffs(Set<Integer> tariffIds) {
        ShowClassesFilterCommand showClassesFilterCommand = new ShowClassesFilterCommand(tariffIds);
        viewCommands.beforeApply(showClassesFilterCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showSelectedTariffs(tariffIds);
        }

        viewCommands.afterApply(showClassesFilterCommand);
    }

    /**
     * This command replays showTariffFilter under SkipStrategy, so it is not stored; the filter
     * appears only on views attached at call time.
     */
    @Override
    public void showTariffFilter() {
        HideErrorLoadingDialogCommand hideErrorLoadingDialogCommand = new HideErrorLoadingDialogCommand();
        viewCommands.beforeApply(hideErrorLoadingDialogCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showTariffFilter();
        }

        viewCommands.afterApply(hideErrorLoadingDialogCommand);
    }

    @Override
    public void showTariffFilterBadge() {
        // Shares the BtnFilterTariffsBadge tag with hideTariffFilterBadge's command, so only the
        // latest badge call is replayed.
        ShowTariffsBadgeCommand showTariffsBadgeCommand = new ShowTariffsBadgeCommand();
        viewCommands.beforeApply(showTariffsBadgeCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showTariffFilterBadge();
        }

        viewCommands.afterApply(showTariffsBadgeCommand);
    }

    /**
     * Under SkipStrategy, if no view is attached, the error dialog is simply not shown and not
     * kept.
     */
    @Override
    public void showErrorLoadingDialog() {
        ShowErrorLoadingDialogCommand showErrorLoadingDialogCommand = new ShowErrorLoadingDialogCommand();
        viewCommands.beforeApply(showErrorLoadingDialogCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showErrorLoadingDialog();
        }

        viewCommands.afterApply(showErrorLoadingDialogCommand);
    }

    @Override
    public void showProgress() {
        // Shares the progress tag with hideProgress's command. After showProgress and then
        // hideProgress, only the hide is replayed.
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        viewCommands.beforeApply(showProgressCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showProgress();
        }

        viewCommands.afterApply(showProgressCommand);
    }

    /**
     * Replaces any queued showProgress command through the shared progress tag.
     */
    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.hideProgress();
        }

        viewCommands.afterApply(hideProgressCommand);
    }

    /**
     * AddToEndSingleStrategy keeps one ShowOrdersCommand, so a reattached view gets the most
     * recent order list.
     */
    @Override
    public void showOrders(List<OrderModel> orderModels) {
        ShowOrdersCommand showOrdersCommand = new ShowOrdersCommand(orderModels);
        viewCommands.beforeApply(showOrdersCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showOrders(orderModels);
        }

        viewCommands.afterApply(showOrdersCommand);
    }

    /**
     * This command replays showEmptyState under SkipStrategy, so the empty state is not restored
     * on reattach.
     */
    @Override
    public void showEmptyState() {
        SyncWhatDisabledMsgCommand syncWhatDisabledMsgCommand = new SyncWhatDisabledMsgCommand();
        viewCommands.beforeApply(syncWhatDisabledMsgCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showEmptyState();
        }

        viewCommands.afterApply(syncWhatDisabledMsgCommand);
    }

    /**
     * Replaces any queued showTariffFilterBadge command through the shared badge tag.
     */
    @Override
    public void hideTariffFilterBadge() {
        HideTariffsBadgeCommand hideTariffsBadgeCommand = new HideTariffsBadgeCommand();
        viewCommands.beforeApply(hideTariffsBadgeCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.hideTariffFilterBadge();
        }

        viewCommands.afterApply(hideTariffsBadgeCommand);
    }

    /**
     * Under SkipStrategy, details reach only views attached at call time and are never replayed.
     */
    @Override
    public void showOrderDetails(OrderModel item) {
        ShowOrderDetailsCommand showOrderDetailsCommand = new ShowOrderDetailsCommand(item);
        viewCommands.beforeApply(showOrderDetailsCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showOrderDetails(item);
        }

        viewCommands.afterApply(showOrderDetailsCommand);
    }

    /**
     * The newest bounds replace older ones in the queue, and a view that attaches gets them
     * through showBounds.
     */
    @Override
    public void showBounds(List<GeoPoint> bounds) {
        MoveCameraToBoundCommand moveCameraToBoundCommand = new MoveCameraToBoundCommand(bounds);
        viewCommands.beforeApply(moveCameraToBoundCommand);

        if (hasNotView()) return;

        for (PoolOpenOrdersView poolOpenOrdersView : views) {
            poolOpenOrdersView.showBounds(bounds);
        }

        viewCommands.afterApply(moveCameraToBoundCommand);
    }

    /**
     * Replays hideTariffFilterBadge under the badge tag shared with ShowTariffsBadgeCommand.
     */
    public class HideTariffsBadgeCommand extends ViewCommand<PoolOpenOrdersView> {
        public HideTariffsBadgeCommand(){
            super("BtnFilterTariffsBadge", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.hideTariffFilterBadge();
        }
    }

    /**
     * Replays showTariffFilterBadge; queuing it evicts any HideTariffsBadgeCommand with the same
     * tag.
     */
    public class ShowTariffsBadgeCommand extends ViewCommand<PoolOpenOrdersView> {
        public ShowTariffsBadgeCommand(){
            super("BtnFilterTariffsBadge", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showTariffFilterBadge();
        }
    }

    /**
     * Replays hideProgress under the progress tag shared with ShowProgressCommand.
     */
    public class HideProgressCommand extends ViewCommand<PoolOpenOrdersView> {
        public HideProgressCommand(){
            super("LayerPoolOpenOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.hideProgress();
        }
    }

    /**
     * Replays showProgress; the shared tag keeps at most one progress command queued.
     */
    public class ShowProgressCommand extends ViewCommand<PoolOpenOrdersView> {
        public ShowProgressCommand(){
            super("LayerPoolOpenOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showProgress();
        }
    }

    /**
     * Holds the id set by reference for apply, but SkipStrategy means it is never stored.
     */
    public class ShowClassesFilterCommand extends ViewCommand<PoolOpenOrdersView> {
        public final Set<Integer> tariffIds;

        public ShowClassesFilterCommand(Set<Integer> tariffIds) {
            super("show_classes_filter", SkipStrategy.class);
            this.tariffIds = tariffIds;
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showSelectedTariffs(tariffIds);
        }
    }

    /**
     * Never queued; apply replays showErrorLoadingDialog only if something calls it directly.
     */
    public class ShowErrorLoadingDialogCommand extends ViewCommand<PoolOpenOrdersView> {
        public ShowErrorLoadingDialogCommand() {
            super("show_error_loading_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showErrorLoadingDialog();
        }
    }

    /**
     * Replays showEmptyState; never stored under SkipStrategy.
     */
    public class SyncWhatDisabledMsgCommand extends ViewCommand<PoolOpenOrdersView> {
        public SyncWhatDisabledMsgCommand() {
            super("sync_what_disabled_msg", SkipStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showEmptyState();
        }
    }

    /**
     * Only the newest instance stays queued, and it holds the caller's list without copying it.
     */
    public class ShowOrdersCommand extends ViewCommand<PoolOpenOrdersView> {
        public final List<OrderModel> orders;

        public ShowOrdersCommand(List<OrderModel> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showOrders(orders);
        }
    }

    /**
     * Holds one order for apply but is never kept for replay under SkipStrategy.
     */
    public class ShowOrderDetailsCommand extends ViewCommand<PoolOpenOrdersView> {
        public final OrderModel order;

        public ShowOrderDetailsCommand(OrderModel order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showOrderDetails(order);
        }
    }

    /**
     * Replays showTariffFilter and, under SkipStrategy, is never stored.
     */
    public class HideErrorLoadingDialogCommand extends ViewCommand<PoolOpenOrdersView> {
        public HideErrorLoadingDialogCommand() {
            super("hide_error_loading_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showTariffFilter();
        }
    }

    /**
     * Replays showBounds. Each new instance replaces the previous one in the queue.
     */
    public class MoveCameraToBoundCommand extends ViewCommand<PoolOpenOrdersView> {
        public final List<GeoPoint> bounds;

        public MoveCameraToBoundCommand(List<GeoPoint> bounds) {
            super("moveCameraToBound", AddToEndSingleStrategy.class);
            this.bounds = bounds;
        }

        @Override
        public void apply(PoolOpenOrdersView poolOpenOrdersView) {
            poolOpenOrdersView.showBounds(bounds);
        }
    }

}
