/*
 * Declares the commands for the other-orders screen, with Moxy tags grouping show/hide pairs so
 * that a reattached view replays only the latest state of each part. The message box, list,
 * refresh button and progress each have their own tag, and the order list itself is kept as a
 * single latest value.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * Sets the default for methods without their own annotation; every method below overrides it.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface OtherOrdersView: MvpView {
    /**
     * All three message-box methods share this tag, so only the last of showEmptyMessage,
     * showMessageBox and hideMessageBox is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_message_box")
    fun showEmptyMessage()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_message_box")
    fun showMessageBox()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_message_box")
    fun hideMessageBox()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_list")
    fun showOrderList()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_list")
    fun hideOrderList()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_refresh_order_btn")
    fun showRefreshButton()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_refresh_order_btn")
    fun hideRefreshButton()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersView_progress")
    fun hideProgress()

    /**
     * Only the last list passed is replayed, so an attached view receives the current orders once
     * instead of every earlier update.
     */
    @AddToEndSingle
    fun showOrders(orders: List<OrderModel>)
}
