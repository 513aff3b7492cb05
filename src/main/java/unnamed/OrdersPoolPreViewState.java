/*
 * Moxy view state for the orders-pool preview screen. Each view method wraps its arguments in a
 * command and offers it to the command queue. When views are attached, it forwards the call to
 * each one and then reports it back with afterApply. Commands that share a tag under
 * AddToEndSingleTagStrategy overwrite one another. So for the message box, progress, refresh
 * button and list, only the latest show or hide is replayed to a view that attaches later.
 * AddToEndSingleStrategy commands keep their newest instance per class. SkipStrategy commands
 * reach only views attached at call time and are never replayed.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class OrdersPoolPreViewState extends MvpViewState<OrdersPoolPreView> implements OrdersPoolPreView {

    @Override
    public void showEmptyState() {
        // Uses the message-box tag, so the empty state replaces a queued message box, hide or
        // error reason, and any of those later replaces it.
        ShowEmptyStateCommand showEmptyStateCommand = new ShowEmptyStateCommand();
        viewCommands.beforeApply(showEmptyStateCommand);
        // With no view attached the call ends here. Tagged and per-class commands wait in the
        // queue for the next attach, while skip-strategy ones are dropped.
        if(hasNotView()){
            return;
        }
        // Each attached view gets the call directly; the queued command matters only for views
        // that attach later.
        for(OrdersPoolPreView view: views){
            view.showEmptyState();
        }
        // Reached only when some view received the call, so the strategy can finish its
        // bookkeeping.
        viewCommands.afterApply(showEmptyStateCommand);
    }

    public class ShowEmptyStateCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowEmptyStateCommand() {
            // The tag, not the class, decides replacement. Four command classes compete for this
            // slot: empty state, show, hide and error reason, so the queue holds at most one of
            // them.
            super("OrdersPoolPreView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            // Replay path: this runs when the queued command is applied to a view that attaches
            // later.
            mvpView.showEmptyState();

        }
    }

    @Override
    public void showPairedOrders(List<Pair<TimeOfDay, TimeOfDay>> filterApplied) {
        // Queued per class, so a newer range list replaces the older one. The command holds the
        // list reference itself, so later changes to that list show on replay.
        ShowVisibleOrdersRangeCommand showVisibleOrdersRangeCommand = new ShowVisibleOrdersRangeCommand(filterApplied);
        viewCommands.beforeApply(showVisibleOrdersRangeCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showPairedOrders(filterApplied);
        }
        viewCommands.afterApply(showVisibleOrdersRangeCommand);
    }

    public class ShowVisibleOrdersRangeCommand extends ViewCommand<OrdersPoolPreView> {
        public final List<Pair<TimeOfDay, TimeOfDay>> range;

        public ShowVisibleOrdersRangeCommand(List<Pair<TimeOfDay, TimeOfDay>> filterApplied) {
            super("show_visible_orders_range", AddToEndSingleStrategy.class);
            this.range = filterApplied;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showPairedOrders(this.range);
        }
    }

    @Override
    public void showRefreshButton() {
        // Shares the refresh-button tag with the hide command, so only the last of the two is
        // replayed. Show followed by hide leaves just the hide queued.
        ShowRefreshButtonCommand showRefreshButtonCommand = new ShowRefreshButtonCommand();
        viewCommands.beforeApply(showRefreshButtonCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showRefreshButton();
        }
        viewCommands.afterApply(showRefreshButtonCommand);
    }

    public class ShowRefreshButtonCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowRefreshButtonCommand() {
            super("OrdersPoolPreView_refresh_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showRefreshButton();

        }
    }

    @Override
    public void showProgress() {
        // Shares the progress tag with hideProgress. After show and then hide, a newly attached
        // view receives only the hide.
        ShowProgressCommand showProgressCommand = new ShowProgressCommand();
        viewCommands.beforeApply(showProgressCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showProgress();
        }
        viewCommands.afterApply(showProgressCommand);
    }

    public class ShowProgressCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowProgressCommand() {
            super("OrdersPoolPreView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showProgress();

        }
    }

    @Override
    public void hideProgress() {
        HideProgressCommand hideProgressCommand = new HideProgressCommand();
        viewCommands.beforeApply(hideProgressCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.hideProgress();
        }
        viewCommands.afterApply(hideProgressCommand);
    }

    public class HideProgressCommand extends ViewCommand<OrdersPoolPreView> {

        public HideProgressCommand() {
            // Same tag as ShowProgressCommand, so the two replace each other in the queue.
            super("OrdersPoolPreView_progress", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.hideProgress();

        }
    }

    @Override
    public void showMessageBox() {
        // Delivers showMessageBox under the message-box tag, evicting any queued empty state, hide
        // or error reason.
        ShowErrorMessageCommand showErrorMessageCommand = new ShowErrorMessageCommand();
        viewCommands.beforeApply(showErrorMessageCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showMessageBox();
        }
        viewCommands.afterApply(showErrorMessageCommand);
    }

    public class ShowErrorMessageCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowErrorMessageCommand() {
            super("OrdersPoolPreView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showMessageBox();

        }
    }

    @Override
    public void hideMessageBox() {
        // Hiding also takes the message-box slot, so after a hide a reattached view is not shown
        // the earlier box.
        HideErrorMessageCommand hideErrorMessageCommand = new HideErrorMessageCommand();
        viewCommands.beforeApply(hideErrorMessageCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.hideMessageBox();
        }
        viewCommands.afterApply(hideErrorMessageCommand);
    }

    public class HideErrorMessageCommand extends ViewCommand<OrdersPoolPreView> {

        public HideErrorMessageCommand() {
            super("OrdersPoolPreView_message_box", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.hideMessageBox();

        }
    }

    @Override
    public void showErrorReason(OrdersPoolLoader2.BlockReason reason) {
        // The command holds the block reason and replays it until another message-box command
        // evicts it.
        ShowMessageBoxCommand showMessageBoxCommand = new ShowMessageBoxCommand(reason);
        viewCommands.beforeApply(showMessageBoxCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showErrorReason(reason);
        }
        viewCommands.afterApply(showMessageBoxCommand);
    }

    public class ShowMessageBoxCommand extends ViewCommand<OrdersPoolPreView> {

        /**
         * The reason passed to showErrorReason when the command is applied.
         */
        public final OrdersPoolLoader2.BlockReason messageBox;

        public ShowMessageBoxCommand(OrdersPoolLoader2.BlockReason messageBox) {
            super("OrdersPoolPreView_message_box", AddToEndSingleTagStrategy.class);
            this.messageBox = messageBox;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showErrorReason(this.messageBox);

        }
    }

    @Override
    public void hideOrdersList() {
        // Hide and show list share one tag, so whichever ran last decides the list's visibility on
        // replay.
        HideOrdersListCommand hideOrdersListCommand = new HideOrdersListCommand();
        viewCommands.beforeApply(hideOrdersListCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.hideOrdersList();
        }
        viewCommands.afterApply(hideOrdersListCommand);
    }

    @Override
    public void showOrdersList() {
        ShowOrdersListCommand hideOrdersListViewCommand = new ShowOrdersListCommand();
        viewCommands.beforeApply(hideOrdersListViewCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showOrdersList();
        }
        viewCommands.afterApply(hideOrdersListViewCommand);
    }

    public class HideOrdersListCommand extends ViewCommand<OrdersPoolPreView> {

        public HideOrdersListCommand() {
            super("OrdersPoolPreView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.hideOrdersList();
        }
    }

    public class ShowOrdersListCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowOrdersListCommand() {
            // Same tag as HideOrdersListCommand, so queueing either one removes the other.
            super("OrdersPoolPreView_list", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showOrdersList();
        }
    }

    @Override
    public void showOrders(List<OrderModel> ordersList) {
        // Queued per class, so only the latest orders list is replayed to a new view.
        ShowOrdersCommand showOrdersCommand = new ShowOrdersCommand(ordersList);
        viewCommands.beforeApply(showOrdersCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            // Each attached view receives the same list instance.
            view.showOrders(ordersList);
        }
        viewCommands.afterApply(showOrdersCommand);
    }

    @Override
    public void clearMessageBox() {
        // Queued per class rather than under the message-box tag, so it evicts no message-box
        // command and replay order decides the result. After show then clear, a new view gets show
        // then clear. A later show is moved behind the clear and so wins.
        ShowTypeAutoFilterButtonCommand showTypeAutoFilterButtonCommand = new ShowTypeAutoFilterButtonCommand();
        viewCommands.beforeApply(showTypeAutoFilterButtonCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.clearMessageBox();
        }
        viewCommands.afterApply(showTypeAutoFilterButtonCommand);
    }

    public class ShowOrdersCommand extends ViewCommand<OrdersPoolPreView> {
        public final List<OrderModel> orders;

        public ShowOrdersCommand(List<OrderModel> ordersList) {
            super("show_orders", AddToEndSingleStrategy.class);
            // Stores the caller's list directly, and that same object is replayed.
            orders = ordersList;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showOrders(orders);
        }
    }

    /**
     * Kept for replay, so a view attached later still gets the cleared message box.
     */
    public class ShowTypeAutoFilterButtonCommand extends ViewCommand<OrdersPoolPreView> {

        public ShowTypeAutoFilterButtonCommand() {
            // Its tag differs from every message-box tag, so it stays in the queue alongside
            // whichever message-box command is current.
            super("show_typeauto_filter_button", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.clearMessageBox();
        }
    }

    @Override
    public void showOrderDetails(final OrderModel order) {
        // With SkipStrategy, order details reach only the views attached now and are never
        // replayed.
        ShowOrderDetailsCommand command = new ShowOrderDetailsCommand(order);
        viewCommands.beforeApply(command);
        if (hasNotView()) return;

        for (OrdersPoolPreView view : views)
            view.showOrderDetails(order);

        viewCommands.afterApply(command);
    }

    public class ShowOrderDetailsCommand extends ViewCommand<OrdersPoolPreView> {

        public final OrderModel order;

        public ShowOrderDetailsCommand(final OrderModel order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showOrderDetails(order);

        }
    }

    @Override
    public void setResultCallback(Function1<? super Boolean, Unit> callback) {
        // Not stored, so a view attached after this call never gets the callback unless it is set
        // again.
        SetAutoRefreshCommand getAutoRefreshCommand = new SetAutoRefreshCommand(callback);
        viewCommands.beforeApply(getAutoRefreshCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.setResultCallback(callback);
        }
        viewCommands.afterApply(getAutoRefreshCommand);
    }

    public class SetAutoRefreshCommand extends ViewCommand<OrdersPoolPreView> {

        public final Function1<? super Boolean, Unit> callback;

        public SetAutoRefreshCommand(Function1<? super Boolean, Unit> callback) {
            // Under SkipStrategy this tag plays no part in replacement, since nothing is kept in
            // the queue.
            super("is_allowing_autorefresh", SkipStrategy.class);
            this.callback = callback;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.setResultCallback(callback);
        }
    }

    @Override
    public void hideRefreshButton() {
        // Same tag as showRefreshButton, so this evicts a queued show.
        HideRefreshButtonCommand hideRefreshButtonCommand = new HideRefreshButtonCommand();
        viewCommands.beforeApply(hideRefreshButtonCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.hideRefreshButton();
        }
        viewCommands.afterApply(hideRefreshButtonCommand);
    }

    public class HideRefreshButtonCommand extends ViewCommand<OrdersPoolPreView> {

        public HideRefreshButtonCommand() {
            super("OrdersPoolPreView_refresh_button", AddToEndSingleTagStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.hideRefreshButton();
        }
    }

    @Override
    public void setFilter(PreOrdersFilter filter) {
        // The filter goes out through a skip-strategy command, so only currently attached views
        // receive it.
        ShowFilterDialogCommand showFilterDialogCommand = new ShowFilterDialogCommand(filter);
        viewCommands.beforeApply(showFilterDialogCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.setFilter(filter);
        }
        viewCommands.afterApply(showFilterDialogCommand);
    }

    @Override
    public void showFilterDialog() {
        // This call is not stored, so reattaching a view does not open the filter dialog again.
        RefreshListOnceCommand refreshListOnceCommand = new RefreshListOnceCommand();
        viewCommands.beforeApply(refreshListOnceCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showFilterDialog();
        }
        viewCommands.afterApply(refreshListOnceCommand);
    }

    public class RefreshListOnceCommand extends ViewCommand<OrdersPoolPreView> {

        public RefreshListOnceCommand() {
            super("refresh_list_once", SkipStrategy.class);
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showFilterDialog();
        }
    }

    public class ShowFilterDialogCommand extends ViewCommand<OrdersPoolPreView> {
        public final PreOrdersFilter filterParams;

        public ShowFilterDialogCommand(PreOrdersFilter filterParams) {
            // apply hands the stored filter to setFilter on the given view.
            super("show_filter_dialog", SkipStrategy.class);
            this.filterParams = filterParams;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.setFilter(filterParams);
        }
    }

    @Override
    public void showTariffSelection(int sortable, List<Integer> initialState) {
        // Skip strategy: the int and the list are passed to the view unchanged and in the same
        // order.
        ShowSortDialogCommand showSortDialogCommand = new ShowSortDialogCommand(sortable, initialState);
        viewCommands.beforeApply(showSortDialogCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.showTariffSelection(sortable, initialState);
        }
        viewCommands.afterApply(showSortDialogCommand);
    }

    public class ShowSortDialogCommand extends ViewCommand<OrdersPoolPreView> {

        public final int sortField;

        public final List<Integer> sortValues;

        public ShowSortDialogCommand( int sortField,  List<Integer> initialState) {
            // sortField keeps the int argument and sortValues keeps the list, matching the
            // parameter order of showTariffSelection.
            super("show_sort_dialog", SkipStrategy.class);
            this.sortField = sortField;
            this.sortValues = initialState;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.showTariffSelection(sortField, sortValues);
        }
    }

    @Override
    public void setSelectedTariffs(Set<Integer> tariffIds) {
        // Skip strategy: the selected tariff ids reach only attached views, and the set reference
        // is handed over as is.
        ShowTariffsFilterCommand showTariffsFilterCommand = new ShowTariffsFilterCommand(tariffIds);
        viewCommands.beforeApply(showTariffsFilterCommand);
        if(hasNotView()){
            return;
        }
        for(OrdersPoolPreView view: views){
            view.setSelectedTariffs(tariffIds);
        }
        viewCommands.afterApply(showTariffsFilterCommand);
    }

    public class ShowTariffsFilterCommand extends ViewCommand<OrdersPoolPreView> {

        public final Set<Integer> tariffIds;

        public ShowTariffsFilterCommand( Set<Integer> tariffIds) {
            super("showTariffsFilter", SkipStrategy.class);
            this.tariffIds = tariffIds;
        }

        @Override
        public void apply(OrdersPoolPreView mvpView) {
            mvpView.setSelectedTariffs(tariffIds);
        }
    }

}
