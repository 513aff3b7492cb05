/*
 * Declares what the orders pool presenter can tell its screen, with Moxy strategies deciding what
 * is replayed to a recreated view. Show and hide pairs share a tag, so only the latest of each
 * pair is kept and a reattached view ends in its last visible state. The filter, callback,
 * dialogs, order details and tariff calls use SkipStrategy and are lost if no view is attached at
 * that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface OrdersPoolPreView : MvpView {

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_refresh_button")
    fun showRefreshButton()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_progress")
    fun hideProgress()

    /**
     * clearMessageBox and showErrorReason use this same tag as well, so whichever of these four
     * calls came last is the one kept.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_message_box")
    fun hideMessageBox()

    @StateStrategyType(SkipStrategy::class)
    fun setFilter(filter: PreOrdersFilter)

    /**
     * Only the most recent orders list is kept and replayed, not every earlier call.
     */
    @AddToEndSingle
    fun showOrders(orders: List<OrderModel>)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_list")
    fun showOrdersList()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_list")
    fun hideOrdersList()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_message_box")
    fun clearMessageBox()

    @StateStrategyType(SkipStrategy::class)
    fun setResultCallback(callback: (Boolean) -> Unit)

    @StateStrategyType(SkipStrategy::class)
    fun showFilterDialog()

    @StateStrategyType(SkipStrategy::class)
    fun showOrderDetails(order: OrderModel)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_refresh_button")
    fun hideRefreshButton()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolPreView_message_box")
    fun showErrorReason(why: OrdersPoolLoader2.BlockReason?)

    @StateStrategyType(SkipStrategy::class)
    fun showTariffSelection(selected: Int, list: List<Int>)

    @StateStrategyType(SkipStrategy::class)
    fun setSelectedTariffs(selectedTariffIds: Set<Int>)

    @AddToEndSingle
    fun showPairedOrders(list: List<Pair<TimeOfDay, TimeOfDay>>)

    @AddToEndSingle
    fun showEmptyState()
}
