/*
 * Declares the commands a presenter sends to an orders screen. Most commands use the skip
 * strategy, so only a view attached at that moment receives them and they are never replayed.
 * Closing and adding orders are stored by Moxy and replayed when a view re-attaches.
 */
package unnamed

import java.util.Calendar

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.Skip

interface OrdersViewerView : MvpView {

    @AddToEndSingle
    fun close()

    @AddToEndSingle
    fun closeWithResult(result : Boolean, status: Int = -1)

    /**
     * AddToEndSingle drops any earlier addOrder from the view state, so a re-attached view gets
     * only the most recently added order, not every order.
     */
    @AddToEndSingle
    fun addOrder(order: OrderModel)

    @StateStrategyType(SkipStrategy::class)
    fun updateOrder(order: OrderModel)

    @StateStrategyType(SkipStrategy::class)
    fun removeOrder(order: OrderModel)

    @StateStrategyType(SkipStrategy::class)
    fun showOrderDetails(type_auto_id: Int, order_price: Int, client_acc_price: Int, driver_acc_price: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showNoOrders()

    /**
     * showProgress and hideProgress share a tag, so the view state keeps only whichever of the two
     * was called last.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ILSOrdersViewerView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ILSOrdersViewerView_progress")
    fun hideProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showRetry()

    @StateStrategyType(SkipStrategy::class)
    fun showEmptyState()

    @StateStrategyType(SkipStrategy::class)
    fun showToast(text: Int, vibro: Boolean = false)

    @StateStrategyType(SkipStrategy::class)
    fun showTime(time: Calendar)

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(error: String)

    @StateStrategyType(SkipStrategy::class)
    fun showWaitTimer(sec: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showCountdown(secs: Int)

    @Skip
    fun showDistance(seconds: Int, distanceKm: Float)
}
