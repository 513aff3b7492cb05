/*
 * Moxy view state for LayerHotOrdersView that records presenter calls as commands and forwards
 * them to attached views. Every method except clearOrders builds a ViewCommand and passes it to
 * viewCommands.beforeApply. It returns early when no view is attached; otherwise it calls the same
 * method on each attached view and then calls afterApply. Stored commands are replayed onto views
 * that attach later, so a recreated view gets back its progress, error, filter and order state.
 * Commands that share a tag under AddToEndSingleTagStrategy replace one another, and SkipStrategy
 * commands are never stored.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

import unnamed.OrdersPoolLoader.IlsDisableReason;

public class HotOrdersViewState extends MvpViewState<LayerHotOrdersView> implements LayerHotOrdersView {

    /**
     * Not wrapped in a command, so it is neither queued nor replayed. A view attaching later still
     * receives any stored ShowOrdersCommand, and with no views attached the loop does nothing.
     */
    @Override
    public void clearOrders() {
        for (LayerHotOrdersView view : views) {
            view.clearOrders();
        }
    }

    @Override
    public void hideErrorLoadingDialog() {
        HideErrorLoadingDialogCommand hideErrorLoadingDialogCommand = new HideErrorLoadingDialogCommand();
        // Registered before the attachment check, as in every method here. This command uses
        // SkipStrategy, so the queue keeps nothing from it.
        viewCommands.beforeApply(hideErrorLoadingDialogCommand);

        // With no view attached the call ends here and afterApply is not reached. Any effect then
        // comes only from later replay of stored commands.
        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.hideErrorLoadingDialog();
        }

        // Gives the command's strategy its step after delivery to the attached views.
        viewCommands.afterApply(hideErrorLoadingDialogCommand);
    }

    @Override
    public void showFilterButton() {
        ShowFilterButtonCommand showFilterButtonCommand = new ShowFilterButtonCommand();
        // Replaces any stored show or hide of the filter button, since both commands share one
        // tag.
        viewCommands.beforeApply(showFilterButtonCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showFilterButton();
        }

        viewCommands.afterApply(showFilterButtonCommand);
    }

    @Override
    public void hideFilterButton() {
        HideFilterButtonCommand hideFilterButtonCommand = new HideFilterButtonCommand();
        viewCommands.beforeApply(hideFilterButtonCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.hideFilterButton();
        }

        viewCommands.afterApply(hideFilterButtonCommand);
    }

    @Override
    public void showOpenShiftDialog() {
        ShowOpenShiftDialogCommand showOpenShiftDialogCommand = new ShowOpenShiftDialogCommand();
        // Uses SkipStrategy, so the open-shift dialog reaches only the views attached now and does
        // not come back after recreation.
        viewCommands.beforeApply(showOpenShiftDialogCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showOpenShiftDialog();
        }

        viewCommands.afterApply(showOpenShiftDialogCommand);
    }

    @Override
    public void showIlsOrdersDisabledError(IlsDisableReason error) {
        // The reason is held in the command, so replay passes the same value. Showing and hiding
        // this error share a tag, so only the latest of the two is kept.
        ShowIlsOrdersDisabledErrorCommand showIlsOrdersDisabledErrorCommand = new ShowIlsOrdersDisabledErrorCommand(
            error
        );
        viewCommands.beforeApply(showIlsOrdersDisabledErrorCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showIlsOrdersDisabledError(error);
        }

        viewCommands.afterApply(showIlsOrdersDisabledErrorCommand);
    }

    @Override
    public void showErrorLoadingDialog() {
        ShowErrorLoadingDialogCommand showErrorLoadingDialogCommand = new ShowErrorLoadingDialogCommand();
        // Error dialog commands are skipped, so a view attached after this call does not show the
        // dialog.
        viewCommands.beforeApply(showErrorLoadingDialogCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showErrorLoadingDialog();
        }

        viewCommands.afterApply(showErrorLoadingDialogCommand);
    }

    @Override
    public void hideIlsOrdersDisabledError() {
        HideIlsOrdersDisabledErrorCommand hideIlsOrdersDisabledErrorCommand = new HideIlsOrdersDisabledErrorCommand();
        // Queuing the hide evicts a stored show, so a view attached later does not get the error.
        viewCommands.beforeApply(hideIlsOrdersDisabledErrorCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.hideIlsOrdersDisabledError();
        }

        viewCommands.afterApply(hideIlsOrdersDisabledErrorCommand);
    }

    @Override
    public void showProgress() {
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        // Progress show and hide share a tag, so a later view sees only the most recent one.
        viewCommands.beforeApply(showProgressCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showProgress();
        }

        viewCommands.afterApply(showProgressCommand);
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.hideProgress();
        }

        viewCommands.afterApply(hideProgressCommand);
    }

    @Override
    public void updateFilterTypeIds(Set<Integer> filterTypeIds) {
        // The set is kept by reference, so any change made to that same set after this call is
        // what replay passes.
        UpdateFilterTypeIdsCommand updateFilterTypeIdsCommand = new UpdateFilterTypeIdsCommand(
            filterTypeIds
        );
        viewCommands.beforeApply(updateFilterTypeIdsCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.updateFilterTypeIds(filterTypeIds);
        }

        viewCommands.afterApply(updateFilterTypeIdsCommand);
    }

    @Override
    public void showOrders(List<OrderModel> orders) {
        // AddToEndSingleStrategy matches by command class, so a newer orders list replaces the
        // older one in the queue.
        ShowOrdersCommand showOrdersCommand = new ShowOrdersCommand(orders);
        viewCommands.beforeApply(showOrdersCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showOrders(orders);
        }

        viewCommands.afterApply(showOrdersCommand);
    }

    @Override
    public void showOrderDetails(OrderModel order) {
        // Order details go once to the current views and are not replayed.
        ShowOrderDetailsCommand showOrderDetailsCommand = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(showOrderDetailsCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showOrderDetails(order);
        }

        viewCommands.afterApply(showOrderDetailsCommand);
    }

    @Override
    public void moveCameraToBound(List<GeoPoint> bounds) {
        // Stored so that a view attached later is moved to the latest bounds.
        MoveCameraToBoundCommand moveCameraToBoundCommand = new MoveCameraToBoundCommand(bounds);
        viewCommands.beforeApply(moveCameraToBoundCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.moveCameraToBound(bounds);
        }

        viewCommands.afterApply(moveCameraToBoundCommand);
    }

    @Override
    public void showTariffsFilter(Set<Integer> tariffIds) {
        // Skipped, so the tariff filter opens only on views attached at the time of the call.
        ShowTariffsFilterCommand showTariffsFilterCommand = new ShowTariffsFilterCommand(tariffIds);
        viewCommands.beforeApply(showTariffsFilterCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.showTariffsFilter(tariffIds);
        }

        viewCommands.afterApply(showTariffsFilterCommand);
    }

    @Override
    public void resetFilterTypes() {
        // Shares the filter-type tag with updateFilterTypeIds, so a reset replaces any stored
        // filter update and vice versa.
        ResetFilterTypesCommand resetFilterTypesCommand = new ResetFilterTypesCommand();
        viewCommands.beforeApply(resetFilterTypesCommand);

        if (hasNotView()) return;

        for (LayerHotOrdersView view : views) {
            view.resetFilterTypes();
        }

        viewCommands.afterApply(resetFilterTypesCommand);
    }

    public class ShowProgressCommand extends ViewCommand<LayerHotOrdersView> {

        public ShowProgressCommand() {
            // Shares its tag with HideProgressCommand, so queuing either one removes the other.
            super("LayerHotOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showProgress();
        }
    }

    public class HideProgressCommand extends ViewCommand<LayerHotOrdersView> {

        public HideProgressCommand() {
            super("LayerHotOrdersView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.hideProgress();
        }
    }

    public class ShowErrorLoadingDialogCommand extends ViewCommand<LayerHotOrdersView> {

        public ShowErrorLoadingDialogCommand() {
            // The tag has no part in replacement under SkipStrategy, because the command is never
            // stored.
            super("show_error_loading_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showErrorLoadingDialog();
        }
    }

    public class HideErrorLoadingDialogCommand extends ViewCommand<LayerHotOrdersView> {

        public HideErrorLoadingDialogCommand() {
            super("hide_error_loading_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.hideErrorLoadingDialog();
        }
    }

    public class ShowOrdersCommand extends ViewCommand<LayerHotOrdersView> {

        public final List<OrderModel> orders;

        public ShowOrdersCommand(List<OrderModel> orders) {
            // Replacement under this strategy is by class, so the tag string plays no part in
            // deduplication.
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showOrders(orders);
        }
    }

    public class ShowOrderDetailsCommand extends ViewCommand<LayerHotOrdersView> {

        public final OrderModel order;

        public ShowOrderDetailsCommand(OrderModel order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showOrderDetails(order);
        }
    }

    public class MoveCameraToBoundCommand extends ViewCommand<LayerHotOrdersView> {

        public final List<GeoPoint> bounds;

        public MoveCameraToBoundCommand(List<GeoPoint> bounds) {
            // Only the latest bounds command stays in the queue.
            super("moveCameraToBound", AddToEndSingleStrategy.class);
            this.bounds = bounds;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.moveCameraToBound(bounds);
        }
    }

    public class ShowTariffsFilterCommand extends ViewCommand<LayerHotOrdersView> {

        public final Set<Integer> tariffIds;

        public ShowTariffsFilterCommand(Set<Integer> tariffIds) {
            super("showTariffsFilter", SkipStrategy.class);
            this.tariffIds = tariffIds;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showTariffsFilter(tariffIds);
        }
    }

    public class HideIlsOrdersDisabledErrorCommand extends ViewCommand<LayerHotOrdersView> {

        public HideIlsOrdersDisabledErrorCommand() {
            // Shares its tag with ShowIlsOrdersDisabledErrorCommand, which is what lets the hide
            // evict a stored show.
            super("LayerHotOrdersView_ils_orders_disabled_error", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.hideIlsOrdersDisabledError();
        }
    }

    public class ShowIlsOrdersDisabledErrorCommand extends ViewCommand<LayerHotOrdersView> {

        public final IlsDisableReason error;

        public ShowIlsOrdersDisabledErrorCommand(IlsDisableReason error) {
            super("LayerHotOrdersView_ils_orders_disabled_error", AddToEndSingleTagStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showIlsOrdersDisabledError(error);
        }
    }

    public class UpdateFilterTypeIdsCommand extends ViewCommand<LayerHotOrdersView> {

        public final Set<Integer> filterTypeIds;

        public UpdateFilterTypeIdsCommand(Set<Integer> filterTypeIds) {
            // Shares its tag with ResetFilterTypesCommand, so the queue holds at most one of the
            // two.
            super("LayerHotOrdersView_filter_typeauto_name", AddToEndSingleTagStrategy.class);
            this.filterTypeIds = filterTypeIds;
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.updateFilterTypeIds(filterTypeIds);
        }
    }

    public class ResetFilterTypesCommand extends ViewCommand<LayerHotOrdersView> {

        public ResetFilterTypesCommand() {
            super("LayerHotOrdersView_filter_typeauto_name", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.resetFilterTypes();
        }
    }

    public class ShowFilterButtonCommand extends ViewCommand<LayerHotOrdersView> {

        public ShowFilterButtonCommand() {
            // Shares its tag with HideFilterButtonCommand, so only the latest button visibility is
            // replayed.
            super(
                "LayerHotOrdersView_filter_typeauto_filter_button",
                AddToEndSingleTagStrategy.class
            );
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showFilterButton();
        }
    }

    public class HideFilterButtonCommand extends ViewCommand<LayerHotOrdersView> {

        public HideFilterButtonCommand() {
            super(
                "LayerHotOrdersView_filter_typeauto_filter_button",
                AddToEndSingleTagStrategy.class
            );
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.hideFilterButton();
        }
    }

    public class ShowOpenShiftDialogCommand extends ViewCommand<LayerHotOrdersView> {

        public ShowOpenShiftDialogCommand() {
            // SkipStrategy, so this command is never kept for replay.
            super("show_open_shift_dialog", SkipStrategy.class);
        }

        @Override
        public void apply(LayerHotOrdersView mvpView) {
            mvpView.showOpenShiftDialog();
        }
    }
}
