/*
 * Moxy view contract for an order pool screen, where each strategy decides what the view state
 * replays when a view reattaches. OneExecution and Skip commands are never replayed,
 * AddToEndSingle keeps only the latest showOrders, and tagged commands replace whichever command
 * last used the same tag.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import moxy.viewstate.strategy.alias.Skip

interface OrdersPoolView : MvpView {
    @OneExecution fun close()
    @Skip fun selectOrder(orderId: Long)

    @AddToEndSingle fun showOrders(orders: List<OrderModel>)
    /**
     * showOrdersList and updateOrdersList share a tag, so only the later of the two is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_list") fun showOrdersList()
    /**
     * showProgress and showLoading share their own tag, so showing the list does not clear a
     * replayed progress state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_progress") fun showProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_progress") fun showLoading()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_list") fun updateOrdersList()

    /**
     * A reset replaces a stored filter set, so a reattached view restores only the latest filter
     * state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_SelectedFilterTariffs") fun setSelectedFilterTariffs(filterTariffIds: Set<Int>)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_SelectedFilterTariffs") fun resetSelectedFilterTariffs()

    @StateStrategyType(SkipStrategy::class) fun showOrderDetails(order: OrderModel)
    @StateStrategyType(SkipStrategy::class) fun updateSelectedTariffs(selectedTariffIds: Set<Int>?)
    @StateStrategyType(SkipStrategy::class) fun refreshOrderDistances()

    /**
     * These four share one tag, so clearMessageBox also removes any previously stored message from
     * the replay.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ViewMessageBox") fun showMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ViewMessageBox") fun showErrorMessage()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ViewMessageBox") fun clearMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ViewMessageBox") fun showMessageBoxRetry()
}
