/*
 * Declares the commands a book-order screen receives from its presenter. Each command's Moxy
 * strategy decides what the view state replays to a recreated or reattached view: orders,
 * selection, countdown, messages and progress indicators.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import unnamed.ErrorCodes.ErrorInfo

interface BookOrderView : MvpView {

    /**
     * Show and hide share this tag. The view state therefore keeps only the latest of the pair,
     * and a reattached view gets the current progress state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BookOrderView_confirm_progress")
    fun showConfirmProgress()

    @AddToEndSingle
    fun showMessage(text: Int)

    /**
     * Skipped commands are not stored, so an error is never replayed after the view reattaches.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo)

    @AddToEndSingle
    fun setCancelBookStyle(isCancelBookStyle: Boolean)

    @AddToEndSingle
    fun close()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BookOrderView_cancel_progress")
    fun showCancelProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BookOrderView_confirm_progress")
    fun hideConfirmProgress()

    @AddToEndSingle
    fun showCountdown(text: Int, sec: Int)

    @AddToEndSingle
    fun showOrders(orders: List<OrderInfo>)

    @AddToEndSingle
    fun selectOrder(selectedOrderId: Long)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BookOrderView_cancel_progress")
    fun hideCancelProgress()
}
