/*
 * Moxy view state for OrdersPoolHotView. Each interface method wraps its arguments in a
 * ViewCommand, passes it to viewCommands.beforeApply, forwards the call to every attached view,
 * then calls afterApply. The strategy class of each command decides what is kept for replay to
 * views that attach later. AddToEndSingleTagStrategy keeps only the newest command per tag, and
 * AddToEndSingleStrategy keeps the newest of each command class. SkipStrategy stores nothing, and
 * OneExecutionStateStrategy keeps a command until it has been delivered once.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.AddToEndSingleTagStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.SkipStrategy;

public class OrdersPoolHotViewState extends MvpViewState<OrdersPoolHotView> implements OrdersPoolHotView {
    
    /**
     * Uses SkipStrategy, so the callback reaches only views attached now; with none attached it is
     * dropped, and with several each receives the same callback instance.
     */
    @Override
    public void requestConfirmation(Function1<? super Boolean, Unit> callback) {
        OrdersPoolHotViewState.SetAllowingAutorefreshCommand command = new OrdersPoolHotViewState.SetAllowingAutorefreshCommand(callback);
        // beforeApply runs ahead of the view check so that replayable commands are stored even
        // while no view is attached.
        super.viewCommands.beforeApply(command);
        // Returning here skips afterApply, which matters for strategies that act in afterApply,
        // such as the one-execution strategy used by close.
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.requestConfirmation(callback);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * AddToEndSingleStrategy keeps only the newest SetSelectedOrderCommand, so a view attaching
     * later is shown the last requested order id.
     */
    @Override
    public void showOrderById(long orderId) {
        OrdersPoolHotViewState.SetSelectedOrderCommand command = new OrdersPoolHotViewState.SetSelectedOrderCommand(orderId);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showOrderById(orderId);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as HideTypeAutoFilterButtonCommand, whose apply calls showOrdersLoading; only the
     * newest copy is kept for replay.
     */
    @Override
    public void showOrdersLoading() {
        OrdersPoolHotViewState.HideTypeAutoFilterButtonCommand command = new OrdersPoolHotViewState.HideTypeAutoFilterButtonCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showOrdersLoading();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as ShowOpenShiftDialogCommand under SkipStrategy, so only views attached at call time
     * see it.
     */
    @Override
    public void hideDetailingHint() {
        OrdersPoolHotViewState.ShowOpenShiftDialogCommand command = new OrdersPoolHotViewState.ShowOpenShiftDialogCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideDetailingHint();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Shares its tag with hideFullDetailingUnavailable, so replay restores whichever of the two
     * was called last.
     */
    @Override
    public void showFullDetailingUnavailable() {
        OrdersPoolHotViewState.ShowFullDetailingUnavailableMessageCommand command = new OrdersPoolHotViewState.ShowFullDetailingUnavailableMessageCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showFullDetailingUnavailable();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Shares the refresh-button tag with hideRefreshButton; replay gives only the latest
     * visibility call.
     */
    @Override
    public void showRefreshButton() {
        OrdersPoolHotViewState.ShowRefreshButtonCommand command = new OrdersPoolHotViewState.ShowRefreshButtonCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showRefreshButton();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Example: showProgress followed by hideProgress leaves only HideProgressCommand under the
     * progress tag, so a view attached afterwards receives just hideProgress.
     */
    @Override
    public void showProgress() {
        OrdersPoolHotViewState.ShowProgressCommand command = new OrdersPoolHotViewState.ShowProgressCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showProgress();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as RequireShowMapCommand under SkipStrategy, so it is not replayed to views that
     * attach later.
     */
    @Override
    public void hideBottomCard() {
        OrdersPoolHotViewState.RequireShowMapCommand command = new OrdersPoolHotViewState.RequireShowMapCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideBottomCard();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Replaces any stored ShowProgressCommand, since both use the progress tag.
     */
    @Override
    public void hideProgress() {
        OrdersPoolHotViewState.HideProgressCommand command = new OrdersPoolHotViewState.HideProgressCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideProgress();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * With no view attached, afterApply is skipped and the command stays queued; it runs once on
     * the next view to attach and is then removed.
     */
    @Override
    public void close() {
        OrdersPoolHotViewState.CloseCommand command = new OrdersPoolHotViewState.CloseCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.close();
        }
        // Reaching afterApply means at least one view received close, so the strategy drops the
        // command and it is not replayed to views attached afterwards.
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as HideMessageBoxCommand, whose apply calls showMessageBox; it shares the message-box
     * tag with three other commands, so only the newest message-box call is replayed.
     */
    @Override
    public void showMessageBox() {
        OrdersPoolHotViewState.HideMessageBoxCommand command = new OrdersPoolHotViewState.HideMessageBoxCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showMessageBox();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as ShowMessageBoxCommand, whose apply calls hideMessageBox, under the shared
     * message-box tag.
     */
    @Override
    public void hideMessageBox() {
        OrdersPoolHotViewState.ShowMessageBoxCommand command = new OrdersPoolHotViewState.ShowMessageBoxCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideMessageBox();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * The command holds the list reference itself, so changes made to that list after this call
     * are visible when it is replayed.
     */
    @Override
    public void showOrders(List<OrderModel> orders) {
        OrdersPoolHotViewState.ShowOrdersCommand command = new OrdersPoolHotViewState.ShowOrdersCommand(orders);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showOrders(orders);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Shares the list tag with hideOrdersList; the later of the two wins on replay.
     */
    @Override
    public void showOrdersList() {
        OrdersPoolHotViewState.ShowListCommand command = new OrdersPoolHotViewState.ShowListCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showOrdersList();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Replaces a stored ShowListCommand because both use the list tag.
     */
    @Override
    public void hideOrdersList() {
        OrdersPoolHotViewState.HideListCommand command = new OrdersPoolHotViewState.HideListCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideOrdersList();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as DismissMessageBoxCommand under the message-box tag, so it displaces any stored
     * show, hide or reason command.
     */
    @Override
    public void clearMessageBox() {
        OrdersPoolHotViewState.DismissMessageBoxCommand command = new OrdersPoolHotViewState.DismissMessageBoxCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.clearMessageBox();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as RefreshListOnceCommand under SkipStrategy; views attaching later do not see it.
     */
    @Override
    public void showDetailingConfirm() {
        OrdersPoolHotViewState.RefreshListOnceCommand command = new OrdersPoolHotViewState.RefreshListOnceCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showDetailingConfirm();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Under SkipStrategy an order update reaches only views attached now and is not replayed.
     */
    @Override
    public void updateOrder(OrderModel order) {
        OrdersPoolHotViewState.ShowOrderDetailsCommand command = new OrdersPoolHotViewState.ShowOrderDetailsCommand(order);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.updateOrder(order);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Replaces a stored ShowRefreshButtonCommand under the same tag.
     */
    @Override
    public void hideRefreshButton() {
        OrdersPoolHotViewState.HideRefreshButtonCommand command = new OrdersPoolHotViewState.HideRefreshButtonCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideRefreshButton();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Displaces a stored ShowFullDetailingUnavailableMessageCommand, as both share one tag.
     */
    @Override
    public void hideFullDetailingUnavailable() {
        OrdersPoolHotViewState.HideFullDetailingUnavailableMessageCommand command = new OrdersPoolHotViewState.HideFullDetailingUnavailableMessageCommand();
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.hideFullDetailingUnavailable();
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as ShowTariffsFilterCommand under SkipStrategy; the same set reference is passed to
     * each attached view.
     */
    @Override
    public void selectTariffs(Set<Integer> tariffIds) {
        OrdersPoolHotViewState.ShowTariffsFilterCommand command = new OrdersPoolHotViewState.ShowTariffsFilterCommand(tariffIds);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.selectTariffs(tariffIds);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * ShowMessageCommand uses the message-box tag, so this reason replaces any stored show, hide
     * or dismiss command and is what a newly attached view receives.
     */
    @Override
    public void showMessageBoxWithReason(OrdersPoolLoader.IlsDisableReason reason) {
        OrdersPoolHotViewState.ShowMessageCommand command = new OrdersPoolHotViewState.ShowMessageCommand(reason);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.showMessageBoxWithReason(reason);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Stored as ShowSortDialogCommand under SkipStrategy, carrying both arguments to each attached
     * view but not kept for replay.
     */
    @Override
    public void setSelectedTariffs(int sortType, List<Integer> ids) {
        OrdersPoolHotViewState.ShowSortDialogCommand command = new OrdersPoolHotViewState.ShowSortDialogCommand(sortType, ids);
        super.viewCommands.beforeApply(command);
        if (super.hasNotView())
            return;
        Iterator iterator = super.views.iterator();
        while (iterator.hasNext()) {
            OrdersPoolHotView view = (OrdersPoolHotView) iterator.next();
            view.setSelectedTariffs(sortType, ids);
        }
        super.viewCommands.afterApply(command);
    }
    
    /**
     * Each command below is an inner class, so it also holds a reference to this view state; its
     * tag and strategy class go to the ViewCommand constructor, and apply re-issues one view
     * method when stored commands are replayed. This one shares the progress tag with
     * HideProgressCommand.
     */
    public class ShowProgressCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowProgressCommand() {
            super("OrdersPoolHotView_progress", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showProgress();
        }
    }
    
    /**
     * Same progress tag as ShowProgressCommand, so storing one evicts the other.
     */
    public class HideProgressCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideProgressCommand() {
            super("OrdersPoolHotView_progress", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideProgress();
        }
    }
    
    /**
     * apply calls hideMessageBox; one of four commands on the message-box tag, of which only the
     * newest is kept.
     */
    public class ShowMessageBoxCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowMessageBoxCommand() {
            super("OrdersPoolHotView_message_box", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideMessageBox();
        }
    }
    
    /**
     * apply calls clearMessageBox under the message-box tag.
     */
    public class DismissMessageBoxCommand extends ViewCommand<OrdersPoolHotView> {
        
        public DismissMessageBoxCommand() {
            super("OrdersPoolHotView_message_box", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.clearMessageBox();
        }
    }
    
    /**
     * Keeps the reason so it can be passed again to a view attaching later.
     */
    public class ShowMessageCommand extends ViewCommand<OrdersPoolHotView> {
        public final OrdersPoolLoader.IlsDisableReason message;
        
        public ShowMessageCommand(OrdersPoolLoader.IlsDisableReason reason) {
            super("OrdersPoolHotView_message_box", AddToEndSingleTagStrategy.class);
            this.message = reason;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showMessageBoxWithReason(this.message);
        }
    }
    
    /**
     * apply calls showMessageBox under the message-box tag.
     */
    public class HideMessageBoxCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideMessageBoxCommand() {
            super("OrdersPoolHotView_message_box", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showMessageBox();
        }
    }
    
    /**
     * apply calls showOrdersList; shares the list tag with HideListCommand.
     */
    public class ShowListCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowListCommand() {
            super("OrdersPoolHotView_list", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showOrdersList();
        }
    }
    
    /**
     * apply calls hideOrdersList under the list tag.
     */
    public class HideListCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideListCommand() {
            super("OrdersPoolHotView_list", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideOrdersList();
        }
    }
    
    /**
     * AddToEndSingleStrategy keeps only the newest ShowOrdersCommand, so replay passes the last
     * list reference given to showOrders.
     */
    public class ShowOrdersCommand extends ViewCommand<OrdersPoolHotView> {
        public final List<OrderModel> orders;
        
        public ShowOrdersCommand(List<OrderModel> orders) {
            super("show_orders", AddToEndSingleStrategy.class);
            this.orders = orders;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showOrders(this.orders);
        }
    }
    
    /**
     * Holds the order id for replay; AddToEndSingleStrategy keeps only the newest instance, so
     * earlier selections are discarded.
     */
    public class SetSelectedOrderCommand extends ViewCommand<OrdersPoolHotView> {
        public final long orderId;
        
        public SetSelectedOrderCommand(long orderId) {
            super("set_selected_order", AddToEndSingleStrategy.class);
            this.orderId = orderId;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showOrderById(this.orderId);
        }
    }
    
    /**
     * apply calls updateOrder; under SkipStrategy the command is applied only directly to views
     * attached at call time.
     */
    public class ShowOrderDetailsCommand extends ViewCommand<OrdersPoolHotView> {
        public final OrderModel order;
        
        public ShowOrderDetailsCommand(OrderModel order) {
            super("show_order_details", SkipStrategy.class);
            this.order = order;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.updateOrder(this.order);
        }
    }
    
    /**
     * Holds the callback passed to requestConfirmation; SkipStrategy keeps it out of the replay
     * queue.
     */
    public class SetAllowingAutorefreshCommand extends ViewCommand<OrdersPoolHotView> {
        public final Function1<? super Boolean, Unit> callback;
        
        public SetAllowingAutorefreshCommand(Function1<? super Boolean, Unit> callback) {
            super("is_allowing_autorefresh", SkipStrategy.class);
            this.callback = callback;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.requestConfirmation(this.callback);
        }
    }
    
    /**
     * apply calls hideRefreshButton; refresh-button tag shared with ShowRefreshButtonCommand.
     */
    public class HideRefreshButtonCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideRefreshButtonCommand() {
            super("OrdersPoolHotView_refresh_button", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideRefreshButton();
        }
    }
    
    /**
     * apply calls showRefreshButton under the refresh-button tag.
     */
    public class ShowRefreshButtonCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowRefreshButtonCommand() {
            super("OrdersPoolHotView_refresh_button", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showRefreshButton();
        }
    }
    
    /**
     * apply calls selectTariffs with the held set; SkipStrategy keeps it out of the replay queue.
     */
    public class ShowTariffsFilterCommand extends ViewCommand<OrdersPoolHotView> {
        public final Set<Integer> tariffIds;
        
        public ShowTariffsFilterCommand(Set<Integer> tariffIds) {
            super("showTariffsFilter", SkipStrategy.class);
            this.tariffIds = tariffIds;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.selectTariffs(this.tariffIds);
        }
    }
    
    /**
     * apply calls showOrdersLoading; AddToEndSingleStrategy keeps one copy for views attaching
     * later.
     */
    public class HideTypeAutoFilterButtonCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideTypeAutoFilterButtonCommand() {
            super("hide_typeauto_filter_button", AddToEndSingleStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showOrdersLoading();
        }
    }
    
    /**
     * apply calls setSelectedTariffs with the held sort type and ids.
     */
    public class ShowSortDialogCommand extends ViewCommand<OrdersPoolHotView> {
        public final int sortType;
        public final List<Integer> ids;
        
        public ShowSortDialogCommand(int sortType, List<Integer> ids) {
            super("show_sort_dialog", SkipStrategy.class);
            this.sortType = sortType;
            this.ids = ids;
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.setSelectedTariffs(this.sortType, this.ids);
        }
    }
    
    /**
     * apply calls showDetailingConfirm; under SkipStrategy it reaches only views attached at call
     * time.
     */
    public class RefreshListOnceCommand extends ViewCommand<OrdersPoolHotView> {
        
        public RefreshListOnceCommand() {
            super("refresh_list_once", SkipStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showDetailingConfirm();
        }
    }
    
    /**
     * apply calls hideFullDetailingUnavailable; shares its tag with
     * ShowFullDetailingUnavailableMessageCommand.
     */
    public class HideFullDetailingUnavailableMessageCommand extends ViewCommand<OrdersPoolHotView> {
        
        public HideFullDetailingUnavailableMessageCommand() {
            super("OrdersPoolHotView_full_detailing_unavailable_msg", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideFullDetailingUnavailable();
        }
    }
    
    /**
     * apply calls showFullDetailingUnavailable under the same tag.
     */
    public class ShowFullDetailingUnavailableMessageCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowFullDetailingUnavailableMessageCommand() {
            super("OrdersPoolHotView_full_detailing_unavailable_msg", AddToEndSingleTagStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.showFullDetailingUnavailable();
        }
    }
    
    /**
     * apply calls hideDetailingHint; under SkipStrategy it is not stored.
     */
    public class ShowOpenShiftDialogCommand extends ViewCommand<OrdersPoolHotView> {
        
        public ShowOpenShiftDialogCommand() {
            super("show_open_shift_dialog", SkipStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideDetailingHint();
        }
    }
    
    /**
     * OneExecutionStateStrategy keeps this command until it has been delivered to a view once,
     * then removes it.
     */
    public class CloseCommand extends ViewCommand<OrdersPoolHotView> {
        
        public CloseCommand() {
            super("close", OneExecutionStateStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.close();
        }
    }
    
    /**
     * apply calls hideBottomCard; under SkipStrategy it is not stored.
     */
    public class RequireShowMapCommand extends ViewCommand<OrdersPoolHotView> {
        
        public RequireShowMapCommand() {
            super("require_show_map", SkipStrategy.class);
        }
        
        @Override
        public void apply(OrdersPoolHotView view) {
            view.hideBottomCard();
        }
    }
}
