/*
 * Declares what the taximeter ticket screen can be told to do. A Moxy presenter calls these
 * methods, and Moxy's view state uses the strategy on each method to decide what a re-attached
 * view gets replayed. Skip calls reach only a view attached at that moment, one-execution calls
 * run once even if queued while detached, and add-to-end-single calls keep only their latest call
 * for replay. Tagged pairs, such as show and hide of the same widget, share one tag, so only the
 * later of the two is kept.
 */
package unnamed

import android.graphics.Bitmap
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface TaximeterTicketView : MvpView {
    @StateStrategyType(SkipStrategy::class)
    fun showNothing()

    /**
     * Sum, limit and limit dialog each run once, so a recreated view does not show the same dialog
     * again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showSum(sum: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTripLimitSum(trip_limit_sum: Int)

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTripLimitDialog(trip_limit_sum: Int)

    @AddToEndSingle
    fun showConfirmation()

    @AddToEndSingle
    fun showResult(result: Boolean)

    @AddToEndSingle
    fun showData(data: TripCostSummary)

    /**
     * Skipped while no view is attached, so a payment screen requested then is lost rather than
     * shown later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showPayments(order_id: Long, up_v: Int, total_price: Int, price2: Int, payment1: PaymentType?, payment2: PaymentType?)

    @StateStrategyType(SkipStrategy::class)
    fun showPaymentsFocused(order_id: Long, up_v: Int, total_price: Int, price2: Int, price1_min: Int, payment1: PaymentType?, payment2: PaymentType?, focus_on_1: Boolean)

    @AddToEndSingle
    fun showPriceEditor(price1: Int, price2: Int, payment1: PaymentType?, payment2: PaymentType?, can_edit_payment: Boolean)

    @AddToEndSingle
    fun showTimer(sec: Long)

    @AddToEndSingle
    fun setVisible(isVisible: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo?)

    /**
     * With the default, close is replayed without an error; being add-to-end-single, it keeps only
     * the last close call.
     */
    @AddToEndSingle
    fun close(error: ErrorInfo? = null)

    @StateStrategyType(SkipStrategy::class)
    fun openUrl(url: String)

    @StateStrategyType(SkipStrategy::class)
    fun showErrorMessage(error: String?)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_pay_with_qr_btn")
    fun showPayWithQrButton(now_payment_is_qr: Boolean)
    /**
     * Shares its tag with showPayWithQrButton, so hiding removes the stored show and a recreated
     * view stays without the button.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_pay_with_qr_btn")
    fun hidePayWithQrButton()

    @StateStrategyType(SkipStrategy::class)
    fun showQrCode(image: Bitmap)
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_code_progress")
    fun showQrCodeProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_code_progress")
    fun hideQrCodeProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_pay_status_btn")
    fun showQrPayStatusButton()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_pay_status_btn")
    fun hideQrPayStatusButton()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_pay_status_progress")
    fun showQrPayStatusProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_qr_pay_status_progress")
    fun hideQrPayStatusProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_fullscreen_progress")
    fun showFullscreenProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "CloseOrderView_fullscreen_progress", )
    fun hideFullscreenProgress()

    @StateStrategyType(SkipStrategy::class)
    fun hideDialog()
    @StateStrategyType(SkipStrategy::class)
    fun hideOrderDetails()
}
