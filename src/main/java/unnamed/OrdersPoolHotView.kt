/*
 * Moxy view contract for the hot orders pool screen; the presenter issues these commands and Moxy
 * replays stored ones to a re-attached view according to each method's strategy. Show and hide
 * commands for one element share a tag, so only the latest of them is replayed. Closing runs once
 * and is never replayed, while skipped commands such as order updates, tariff selection and
 * confirmations reach only a view attached when they are issued. Loading, order list and
 * order-by-id commands keep just their last call.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import moxy.viewstate.strategy.alias.Skip

interface OrdersPoolHotView : MvpView {

    @AddToEndSingle
    fun showOrdersLoading()

    /**
     * Shares its tag with hideRefreshButton, so whichever of the two ran last is the only one
     * replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_refresh_button")
    fun showRefreshButton()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_refresh_button")
    fun hideRefreshButton()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_progress")
    fun hideProgress()

    @OneExecution
    fun close()

    /**
     * Four methods share the message box tag, so only the last of show, hide, clear or
     * show-with-reason is replayed to a new view.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_message_box")
    fun hideMessageBox()

    @AddToEndSingle
    fun showOrders(orders: List<OrderModel>)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_list")
    fun showOrdersList()

    @AddToEndSingle
    fun showOrderById(orderId: Long)

    @StateStrategyType(SkipStrategy::class)
    fun updateOrder(order: OrderModel)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_list")
    fun hideOrdersList()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_message_box")
    fun clearMessageBox()

    @StateStrategyType(SkipStrategy::class)
    fun selectTariffs(selectedTariffIds: Set<Int>)

    @StateStrategyType(SkipStrategy::class)
    fun setSelectedTariffs(selected: Int, selectedTariffs: List<Int>)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_message_box")
    fun showMessageBoxWithReason(why: OrdersPoolLoader.IlsDisableReason)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_full_detailing_unavailable_msg")
    fun showFullDetailingUnavailable()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_full_detailing_unavailable_msg")
    fun hideFullDetailingUnavailable()

    /**
     * Skipped, so the callback reaches only a view attached at call time; with none attached it is
     * never invoked.
     */
    @StateStrategyType(SkipStrategy::class)
    fun requestConfirmation(callback: (Boolean) -> Unit)

    @StateStrategyType(SkipStrategy::class)
    fun showDetailingConfirm()

    @Skip
    fun hideDetailingHint()

    @Skip
    fun hideBottomCard()
}
