/*
 * A Moxy view contract for an orders screen, in which each command's strategy decides what the
 * view state replays when a view attaches. Paired show and hide methods share a tag, so only the
 * latest call of each pair is kept.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/**
 * This is the default for methods without their own annotation, such as showNoOrders: only the
 * latest call of each such method is replayed.
 */
@StateStrategyType(value = AddToEndSingleStrategy::class)
interface OrdersView : MvpView {

	@AddToEndSingle
	fun showOrders(orders: List<OrderModel>)

	/**
	 * This shares its tag with hideFreeProgress, so a later hide replaces a queued show and a
	 * later show replaces a queued hide.
	 */
	@StateStrategyType(tag = "OrdersView_set_free_progress", value = AddToEndSingleTagStrategy::class)
	fun showFreeProgress()

	@StateStrategyType(tag = "OrdersView_set_free_progress", value = AddToEndSingleTagStrategy::class)
	fun hideFreeProgress()

	@StateStrategyType(tag = "OrdersView_set_free_visibility", value = AddToEndSingleTagStrategy::class)
	fun showFreeVisibility()

	@StateStrategyType(tag = "OrdersView_set_free_visibility", value = AddToEndSingleTagStrategy::class)
	fun hideFreeVisibility()

	@StateStrategyType(tag = "OrdersView_list", value = AddToEndSingleTagStrategy::class)
	fun showList()

	@StateStrategyType(tag = "OrdersView_list", value = AddToEndSingleTagStrategy::class)
	fun hideList()

	@StateStrategyType(tag = "OrdersView_message_box", value = AddToEndSingleTagStrategy::class)
	fun showMessageBox()

	@StateStrategyType(tag = "OrdersView_message_box", value = AddToEndSingleTagStrategy::class)
	fun hideMessageBox()

	/**
	 * Because it shares the message-box tag, it replaces any queued show or hide of the box.
	 */
	@StateStrategyType(tag = "OrdersView_message_box", value = AddToEndSingleTagStrategy::class)
	fun clearMessageBox()

	@StateStrategyType(tag = "OrdersView_progress", value = AddToEndSingleTagStrategy::class)
	fun showProgress()

	@StateStrategyType(tag = "OrdersView_progress", value = AddToEndSingleTagStrategy::class)
	fun hideProgress()

	fun showNoOrders()

	/**
	 * SkipStrategy means the removal reaches only a view attached at the time of the call and is
	 * never replayed.
	 */
	@StateStrategyType(value = SkipStrategy::class)
	fun removeOrder(orderId: Long)

	@AddToEndSingle
	fun showError(err: ErrorCodes.ErrorInfo)

	@AddToEndSingle
	fun showOrder(orderId: Long)
}
