/*
 * Lists the commands a presenter sends to the order-closing screen, each with a Moxy state
 * strategy that decides what is replayed to a view that attaches later, for example after
 * recreation. Skip commands such as messages, navigation, prompts and the QR image reach only a
 * view attached at that moment and are then dropped. AddToEndSingle commands keep only their
 * latest call, so a returning view gets the current order, list, button state or close. Tagged
 * commands keep one slot per tag, so a show and its matching hide replace each other and only the
 * latest is replayed.
 */
package unnamed

import android.graphics.Bitmap
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface CloseOrderView : MvpView {
    /**
     * Skipped, so a view that is detached when this fires never sees the cancel reasons, and a
     * reattached view is not prompted again.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showCancelReasons(order: OrderModel, reasons: List<String>)

    @StateStrategyType(SkipStrategy::class)
    fun showCloseProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showCloseProgressHidden()

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(error: String)

    @StateStrategyType(SkipStrategy::class)
    fun showOrderClosed()

    @StateStrategyType(SkipStrategy::class)
    fun navigateToOrder(order_id: Long, city: Int)

    @AddToEndSingle
    fun showOrder(order: OrderModel)

    @AddToEndSingle
    fun setCloseButtonVisible(isVisible: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showRetry()

    /**
     * Kept as the latest state, so a view that reattaches after closing still receives the close,
     * with its optional error, which is null by default.
     */
    @AddToEndSingle
    fun close(error: ErrorCodes.ErrorInfo? = null)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showEmpty()

    @StateStrategyType(SkipStrategy::class)
    fun showOrderDetails(order: OrderModel)

    @AddToEndSingle
    fun showOrders(orders: List<OrderModel>)

    /**
     * Both loading methods share this tag, so after show and then hide only the hide is replayed.
     */
    @StateStrategyType(tag = "CloseOrderView_loading_order_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoadingOrderProgress()

    @StateStrategyType(tag = "CloseOrderView_loading_order_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoadingOrderProgress()

    @StateStrategyType(tag = "CloseOrderView_close_order_progress", value = AddToEndSingleTagStrategy::class)
    fun showCloseOrderProgress()

    @StateStrategyType(tag = "CloseOrderView_close_order_progress", value = AddToEndSingleTagStrategy::class)
    fun hideCloseOrderProgress()

    @StateStrategyType(tag = "CloseOrderView_edit_order_progress", value = AddToEndSingleTagStrategy::class)
    fun hideEditOrderProgress()

    @StateStrategyType(tag = "CloseOrderView_qr_code_progress", value = AddToEndSingleTagStrategy::class)
    fun showQrCodeProgress()

    @StateStrategyType(tag = "CloseOrderView_qr_code_progress", value = AddToEndSingleTagStrategy::class)
    fun hideQrCodeProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showQrCode(image: Bitmap)

    @StateStrategyType(SkipStrategy::class)
    fun openUrl(url: String)

    @StateStrategyType(tag = "CloseOrderView_qr_pay_status_progress", value = AddToEndSingleTagStrategy::class)
    fun showQrPayStatusProgress()

    @StateStrategyType(tag = "CloseOrderView_qr_pay_status_progress", value = AddToEndSingleTagStrategy::class)
    fun hideQrPayStatusProgress()

    @StateStrategyType(tag = "CloseOrderView_qr_pay_status_btn", value = AddToEndSingleTagStrategy::class)
    fun showQrPayStatusButton() //кнопка проверки статуса платежа

    @StateStrategyType(tag = "CloseOrderView_qr_pay_status_btn", value = AddToEndSingleTagStrategy::class)
    fun hideQrPayStatusButton() //кнопка проверки статуса платежа

    /**
     * Shares its tag with setPayWithQrVisible, so whichever of the two was called last is the one
     * replayed.
     */
    @StateStrategyType(tag = "CloseOrderView_pay_with_qr_btn", value = AddToEndSingleTagStrategy::class)
    fun showPayWithQrButton()   //кнопка оплаты по QR

    @StateStrategyType(tag = "CloseOrderView_pay_with_qr_btn", value = AddToEndSingleTagStrategy::class)
    fun setPayWithQrVisible(now_payment_is_qr: Boolean)
}
