/*
 * Moxy view contract of the ILS offer dialog. Each method's annotation sets whether its call is
 * retained for a view that attaches later. Paired show and hide methods share a tag, so only the
 * later call of the pair is replayed. The confirmation dialog and its text share one tag as well.
 * Skip methods reach only the views attached at the time of the call.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

/** The hot (ILS) offer dialog: the offered orders, the selection, the countdown and the taking. */
interface ILSOrdersView : MvpView {
    /**
     * Both confirm progress methods use this exact tag string, the same one ILSOrdersViewState
     * passes to its commands, so any change must be made in both places.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ILSORdersView_confirm_progress") fun showConfirmProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ILSORdersView_confirm_progress") fun hideConfirmProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ILSOrdersView_confirmation_dialog") fun showConfirmationDialog()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ILSOrdersView_confirmation_dialog") fun showConfirmationDialogText(text: String)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_open_show_progress") fun showPoolProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "OrdersPoolHotView_open_show_progress") fun hidePoolProgress()
    @AddToEndSingle fun close()
    /**
     * Only the last selected id is kept for replay.
     */
    @AddToEndSingle fun setSelected(orderId: Long)
    @AddToEndSingle fun showOrders(orders: List<OrderModel>)
    /**
     * Only the newest seconds value is kept, so a reattached view sees the current countdown
     * rather than each earlier tick.
     */
    @AddToEndSingle fun refreshConfirmTimer(seconds: Int)
    @Skip fun showError(error: ErrorCodes.ErrorInfo)
    @Skip fun showOrderDetails(order: OrderModel)
    @Skip fun removeOrder(orderId: Long)
    @Skip fun showOpenShiftDialog()
    @Skip fun hideOpenShiftDialog()
}
