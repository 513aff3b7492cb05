/*
 * Drives a payment screen for a taximeter trip. It takes a TripCostSummary from the launching
 * Intent, splits its total between a first payment and an editable second-payment amount, and
 * pushes prices, buttons and dialogs to the Moxy view state. For QR payment it uses RequestSender:
 * the order's first payment type is switched to QR on the server, then a QR payment is created and
 * its image, link and transaction id are kept in paymentInfo. The pay status is checked before
 * pay() sends the final status through TaximeterHelper. onIntent must run before the view
 * attaches, because onFirstViewAttach reads isTicket to decide whether to register with the
 * TaximeterHelper listener sets, and onDestroy removes those registrations. In ticket mode pay and
 * showPaymentOptions return early and the QR buttons stay hidden.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64

import kotlin.math.max

import moxy.InjectViewState
import moxy.MvpPresenter

import org.json.JSONObject

import unnamed.TaximeterTicketView
import unnamed.ErrorCodes.ErrorInfo
import unnamed.ExecutingOrders
import unnamed.ExecutingOrders.StateListener
import unnamed.OrderImage
import unnamed.OrderModel
import unnamed.DriverStatus.SELECTION_ORDER
import unnamed.PaymentMethodHelper
import unnamed.PaymentType
import unnamed.PaymentType.QR_CODE
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.SumLimitStatus
import unnamed.DistrictTariff
import unnamed.TaximeterHelper
import unnamed.TaximeterHelper.TaximeterStateListener
import unnamed.TaximeterHelper.TotalsListener
import unnamed.TripCostSummary

@InjectViewState
class TaximeterTicketPresenter : MvpPresenter<TaximeterTicketView>(), TaximeterStateListener, TotalsListener, StateListener {
    /**
     * Used to post timer and unblock callbacks onto the main thread before they touch the view
     * state.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /*
     * Локальная модель заказа с несохраненным новым состоянием
     */
    private var ticket: TripCostSummary? = null
    /**
     * True when the screen only shows a ticket (EXTRA_IS_TICKET). It disables paying and the QR
     * actions and skips TaximeterHelper registration.
     */
    private var isTicket = false
    /**
     * Set in onIntent when either payment type allows editing a price range. It is passed to
     * showPriceEditor, and it makes updateViewState show the focused payments even without a
     * second payment type.
     */
    private var hasSecondPayment = false
    /**
     * Status code sent by pay(). It defaults to SELECTION_ORDER and may be replaced from
     * EXTRA_SET_STATUS.
     */
    private var setStatus = SELECTION_ORDER.code
    /**
     * Operator pay taken off the total. clampPrice keeps the second payment within totalCost minus
     * this amount.
     */
    private var discountAmount = 0
    /**
     * Amount of the second payment. The first payment shown is totalCost minus this amount (see
     * updateTotals).
     */
    private var paymentAmount = 0
    /**
     * Sum allowed by a SumLimitStatus failure in pay(), plus the waiting price. recalculate()
     * derives paymentAmount from it.
     */
    private var paidTotal = 0
    /**
     * Read once when the presenter is constructed. It controls view visibility and whether pay()
     * forwards the pressed flag.
     */
    private val isPaymentEnabled = PultSettings.OptionSettings.paymentOption().isEnabled()
    /**
     * QR payment data from the last successful requestQr: an image or URL, the order price it was
     * created for, and the transaction id.
     */
    private var paymentInfo: OrderImage? = null

    override fun onTimeUpdated(sec: Long) {
        mainHandler.post { viewState.showTimer(sec) }
    }

    override fun onTariffChanged(tariff: DistrictTariff?) {}
    override fun onBlocked() {}
    override fun onUnblocked() {
        // When the taximeter unblocks, the payment screen is closed.
        mainHandler.post { viewState.close() }
    }

    override fun onRunningChanged(is_running: Boolean) {
        // A stopped taximeter shows the result. This call goes straight to the view state and is
        // not posted to mainHandler.
        if (!is_running) viewState.showResult(true)
    }

    override fun onTotalsChanged(
        total_time_sec: Long,
        total_waiting_sec: Long,
        total_distance_km: Double,
        price_waiting: Int,
        total_price: Int
    ) {}
    override fun onExecutingOrderSet(order: OrderModel) {
        val thisOrder = ticket
        val thisOrderModel = ticket?.order
        // Only updates for the order shown on this screen matter; updates for other orders are
        // ignored.
        if (thisOrder != null && thisOrderModel != null && order.orderId == thisOrderModel.orderId) {
            // Проверка изменений заказа
            val model = ticket?.order
            // A different updateVersion means the order was changed elsewhere, so the screen
            // closes with an order-changed error.
            if (model == null || order.updateVersion != model.updateVersion) {
                viewState.close(ErrorInfo.orderChangedError())
            }
        }
    }

    override fun onValueChanged() {}
    override fun onCleared() {}
    fun showTicket(paymentCost: TripCostSummary) {
        viewState.showData(paymentCost)
        updateTotals(paymentCost)
        // In ticket mode a confirmation is shown on top of the data.
        if (isTicket) viewState.showConfirmation()
    }

    private fun updateButtons() {
        // Ticket mode never shows the QR buttons.
        if (isTicket) {
            resetViewState()
            return
        }
        val ticket = ticket
        val order = if (ticket != null) ticket.order else null
        if (ticket != null && order != null) {
            // The pay-with-QR button appears only when QR is allowed and the first payment is a
            // type that can switch to QR. It is shown selected when the first payment is already
            // QR_CODE. The status button needs a QR_CODE first payment.
            if (PaymentMethodHelper.isPaymentAllowed(QR_CODE)) {
                if (PaymentMethodHelper.isQrCashOrCard(order.paymentTypeFirst)) {
                    viewState.showPayWithQrButton(order.paymentTypeFirst == QR_CODE)
                } else {
                    viewState.hidePayWithQrButton()
                }
                if (order.paymentTypeFirst == QR_CODE) {
                    viewState.showQrPayStatusButton()
                } else {
                    viewState.hideQrPayStatusButton()
                }
            } else {
                resetViewState()
            }
        } else {
            resetViewState()
        }
    }

    private fun resetViewState() {
        // скрываем кнопки QR
        viewState.hideQrPayStatusButton()
        viewState.hidePayWithQrButton()
    }

    fun showPriceInfo() {
        val ticket = ticket
        if (ticket != null) {
            var paymentAmount: Int
            paymentAmount = this.paymentAmount
            // With no second amount set, this falls back to the summary total minus the order's
            // own total. For example, totalCost 500 and order.totalCost 420 give 80.
            if (paymentAmount <= 0) {
                paymentAmount = ticket.totalCost - ticket.order.totalCost
            }
            viewState.showPayments(
                ticket.order.orderId, ticket.order.updateVersion,
                ticket.totalCost, paymentAmount,
                ticket.order.paymentTypeFirst, ticket.order.paymentTypeSecond
            )
        }
    }

    // Отобразить цены с текущей суммой второй оплаты без пересчёта
    fun showPriceInfoFixed() {
        val ticket = ticket
        if (ticket != null) {
            viewState.showPayments(
                ticket.order.orderId, ticket.order.updateVersion,
                ticket.totalCost, paymentAmount,
                ticket.order.paymentTypeFirst, ticket.order.paymentTypeSecond
            )
        }
    }

    // сумма без второй оплаты и ожидания не должна превышать лимит поездки
    private fun checkPriceLimit(): Boolean {
        val ticket = ticket
        // A tripLimitSum of zero or less means there is no limit. Example: totalCost 1000,
        // paymentAmount 200 and priceWait 100 give 700, which exceeds a limit of 600, so the check
        // fails.
        if (ticket != null && ticket.tripLimitSum > 0) {
            val limit = ticket.totalCost - paymentAmount - ticket.priceWait
            if (limit > ticket.tripLimitSum) {
                // Without a second payment a dialog is shown; with one, only the limit sum is
                // displayed.
                if (paymentAmount <= 0) viewState.showTripLimitDialog(ticket.tripLimitSum) else viewState.showTripLimitSum(
                    ticket.tripLimitSum
                )
                return false
            }
        }
        return true
    }

    /**
     * Keeps a second-payment amount between 0 and totalCost minus discountAmount. For example,
     * with total 500 and discount 50, a price of 600 gives 450 and -10 gives 0. With no ticket,
     * the price is returned unchanged.
     */
    fun clampPrice(price: Int): Int {
        var price = price
        val priceTo = ticket
        if (priceTo != null) {
            if (price < 0) {
                return 0
            }
            if (price > priceTo.totalCost - discountAmount) {
                price = priceTo.totalCost - discountAmount
            }
        }
        return price
    }

    fun recalculate() {
        val ticket = ticket
        if (ticket != null) {
            // Puts everything not covered by paidTotal on the second payment, then refreshes the
            // editor.
            paymentAmount = ticket.totalCost - paidTotal
            updateTotals(ticket)
        }
    }

    fun loadQrCode(priceTo: TripCostSummary) {
        viewState.showQrCodeProgress()
        // Asks the server to switch the order's first payment to QR_CODE at the current
        // updateVersion; a response status of 1 means it was accepted.
        RequestSender.send(
            PultRequests.Orders.updatePaymentType(priceTo.order.orderId, priceTo.order.updateVersion, QR_CODE),
            { response: JSONObject ->
                if (response.optInt("status") == 1) {
                    // QR код успешно установлен
                    val updatedOrder = ExecutingOrders.findOrderById(priceTo.order.orderId)
                    // Both the shared executing order and the local copy are set to QR_CODE, so
                    // later readers of either see the new type.
                    if (updatedOrder != null) {
                        updatedOrder.paymentTypeFirst = QR_CODE
                    }
                    priceTo.order.paymentTypeFirst = QR_CODE
                    updateTotals(priceTo)
                    // Goes straight on to creating or showing the QR code.
                    showQrPayment(priceTo)
                } else {
                    viewState.hideQrCodeProgress()
                    viewState.showError(ErrorInfo.commonError())
                }
            },
            { _, _ ->
                viewState.hideQrCodeProgress()
                viewState.showError(ErrorInfo.commonError())
            })
    }

    fun updateTotals(ticket: TripCostSummary) {
        // The first payment is what remains after the second, floored at zero. For example, total
        // 300 and second 350 give 0.
        val payTotal = max(0, ticket.totalCost - paymentAmount)
        viewState.showPriceEditor(
            payTotal,
            paymentAmount,
            ticket.order.paymentTypeFirst,
            ticket.order.paymentTypeSecond,
            hasSecondPayment
        )
        updateButtons()
    }

    fun pay(pressed: Boolean) {
        // проверка на то что это детализация
        if (isTicket) return
        // The trip limit is checked before any QR status request. The payment status is sent only
        // once checkPaymentResult reports paid, which is immediate for non-QR first payments.
        if (!checkPriceLimit()) return
        checkPaymentResult { paid: Boolean ->
            if (paid) {
                viewState.showFullscreenProgress()
                // The amount is clamped again before sending, because recalculate sets
                // paymentAmount without clamping.
                val additionalPayment = clampPrice(paymentAmount)
                // When the payment option is disabled, the pressed flag is always sent as true.
                TaximeterHelper.sendPaymentStatus(
                    setStatus,
                    ticket?.order?.paymentTypeSecond ?: PaymentType.UNKNOWN,
                    additionalPayment,
                    ticket?.order?.updateVersion ?: 0,
                    if (isPaymentEnabled) pressed else true,
                    { viewState.showResult(true) },
                    { errorCode, baseResponse ->
                        viewState.hideFullscreenProgress()
                        if (baseResponse is SumLimitStatus) {
                            // A SumLimitStatus failure carries the allowed sum. Adding the waiting
                            // price gives paidTotal, which is shown to the user and later used by
                            // recalculate.
                            paidTotal = baseResponse.getSumLimit() + (ticket?.priceWait ?: 0)
                            viewState.showSum(paidTotal)
                        } else {
                            viewState.showError(errorCode)
                        }
                    }
                )
            }
        }
    }

    private fun startPayment(order: OrderModel, result: (Boolean) -> Unit) {
        // A stored transaction id means a QR payment was already created, so only its status is
        // checked. Without one, a new QR payment is requested, and its pay_status tells whether
        // the order is already paid.
        val transId = if (paymentInfo != null) paymentInfo!!.getTransId() else null
        if (order.paymentTypeFirst == QR_CODE) {
            if (!transId.isNullOrEmpty()) {
                // проверяем статус оплаты на сервере
                RequestSender.send(
                    PultRequests.Payments.checkQrPayStatus(order.orderId, order.totalCost, order.city),
                    { response: JSONObject -> result(response.optInt("pay_status") == 1) },
                    { _, _ ->
                        viewState.showError(
                            ErrorInfo.connectionError()
                        )
                        result(false)
                    }
                )
            } else {
                // запрашиваем QR для заказа
                requestQr(order,
                    { payStatus -> result(payStatus == 1) },
                    { _, _ -> result(false) })
            }
        } else {
            // Orders whose first payment is not QR never count as paid here.
            result(false)
        }
    }

    fun checkPaymentResult(result: (Boolean) -> Unit) {
        // Only QR first payments need a server check. For them, an unpaid or failed result hides
        // the order details and reports false.
        if (ticket != null && ticket!!.order.paymentTypeFirst == QR_CODE) {
            val order = ticket!!.order
            if (order != null) {
                // если для оплаты QR кода нет информации, то она будет заполнена в процессе получения
                viewState.showFullscreenProgress()
                startPayment(
                    order
                ) { paid: Boolean ->
                    viewState.hideFullscreenProgress()
                    if (!paid) viewState.hideOrderDetails()
                    result(paid)
                }
            } else {
                result(false)
            }
        } else {
            // продолжать можно
            result(true)
        }
    }

    fun onPaymentMethodResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 427 && resultCode == Activity.RESULT_OK) {
            // Missing extras fall back to UNKNOWN payment types and a second price of 0.
            var paymentTypeFirst = PaymentType.fromInternalId(data?.getIntExtra("EXTRA_PAYMENT_METHOD", PaymentType.UNKNOWN.internalId) ?: PaymentType.UNKNOWN.internalId)
            var paymentTypeSecond = PaymentType.fromInternalId(data?.getIntExtra("EXTRA_PAYMENT_METHOD2", PaymentType.UNKNOWN.internalId) ?: PaymentType.UNKNOWN.internalId)
            val priceB = data?.getIntExtra("EXTRA_PAYMENT2_PRICE", 0) ?: 0
            val ticket = ticket
            if (ticket != null) {
                val oldFirst = ticket.order.paymentTypeFirst
                val oldSecond = ticket.order.paymentTypeSecond
                // Полностью совпадает - возможно, изменилась только цена второй оплаты
                if (paymentTypeFirst == oldFirst && paymentTypeSecond == oldSecond) {
                    paymentAmount = clampPrice(priceB)
                } else {
                    // If the first type is UNKNOWN and a second type is set, that type moves to
                    // first and the second is cleared. If both are UNKNOWN, the first becomes
                    // CASH.
                    if (paymentTypeFirst == PaymentType.UNKNOWN) {
                        // первая оплата не выбрана - на её место вторая, иначе наличные
                        paymentTypeFirst = if (paymentTypeSecond != PaymentType.UNKNOWN) paymentTypeSecond ?: PaymentType.UNKNOWN else PaymentType.CASH
                        paymentTypeSecond = PaymentType.UNKNOWN
                        paymentAmount = clampPrice(priceB)
                    } else {
                        if (paymentTypeFirst == null) paymentTypeFirst = PaymentType.CASH
                        // A second type is kept only when it is known and priceB is positive; for
                        // example, priceB 0 drops it to UNKNOWN.
                        paymentTypeSecond = if (paymentTypeSecond == PaymentType.UNKNOWN || priceB <= 0 || paymentTypeSecond == null) PaymentType.UNKNOWN else paymentTypeSecond
                        paymentAmount = clampPrice(priceB)
                    }
                    // The new types are written only to the local order model; no server request
                    // is made here.
                    ticket.order.paymentTypeFirst = paymentTypeFirst
                    ticket.order.paymentTypeSecond = paymentTypeSecond
                }
                updateTotals(ticket)
            }
        }
    }

    fun checkPayment() {
        val orderForPayment = ticket
        if (orderForPayment != null) {
            viewState.showQrPayStatusProgress()
            // Reuses startPayment: a stored transaction id is checked on the server, otherwise a
            // QR payment is requested.
            startPayment(orderForPayment.order) { paid: Boolean ->
                viewState.hideQrPayStatusProgress()
                if (paid) viewState.hideDialog() else viewState.showNothing()
            }
        }
    }

    fun showPaymentOptions() {
        if (isTicket) return
        val ticket = ticket
        if (ticket != null && PaymentMethodHelper.isQrCashOrCard(ticket.order.paymentTypeFirst)) {
            // если выбранная оплата не QR-код, то сначала переводим заказ на QR-код на сервере
            if (ticket.order.paymentTypeFirst != QR_CODE) {
                loadQrCode(ticket)
            } else {
                // оплата уже QR-код - показываем его
                showQrPayment(ticket)
            }
        }
    }

    private fun showQrPayment(ticket: TripCostSummary) {
        // A stored QR is reused only when it was created for the current totalCost. If the price
        // changed or nothing is stored, a new one is requested, and only for QR_CODE orders.
        if (paymentInfo == null || paymentInfo!!.getOrderPrice() != ticket.totalCost) {
            if (ticket.order.paymentTypeFirst == QR_CODE) {
                viewState.showQrCodeProgress()
                requestQr(
                    ticket.order,
                    { status: Int ->
                        viewState.hideQrCodeProgress()
                        // pay_status=1 - заказ уже оплачен, QR показывать не нужно
                        updateButtons()
                        if (status == 1) {
                            viewState.hideDialog()
                        } else if (paymentInfo != null) {
                            if (paymentInfo!!.getImage() != null) {
                                viewState.showQrCode(paymentInfo!!.getImage()!!)
                            } else if (paymentInfo!!.getUrl() != null) {
                                viewState.openUrl(paymentInfo!!.getUrl()!!)
                            }
                        }
                    },
                    { errorCode: ErrorInfo?, customMsg: String? ->
                        viewState.hideQrCodeProgress()
                        if (customMsg != null) viewState.showErrorMessage(customMsg) else viewState.showError(
                            errorCode ?: ErrorInfo.commonError()
                        )
                    })
            }
        } else {
            // Cached data prefers the URL over the image, while a fresh response prefers the
            // image.
            val url = paymentInfo!!.getUrl()
            val qrCodeBitmap = paymentInfo!!.getImage()
            if (url != null) {
                viewState.openUrl(url)
            } else if (qrCodeBitmap != null) {
                viewState.showQrCode(qrCodeBitmap)
            }
        }
    }

    fun requestQr(
        order: OrderModel,
        onResult: (Int) -> Unit,
        onError: (ErrorInfo?, String?) -> Unit
    ) {
        // Creates the QR payment on the server with a 60-second timeout and two attempts;
        // connection failures are reported as a connection error.
        RequestSender.send(
            PultRequests.Payments.createQrPayment(order.orderId, order.totalCost, order.city),
            { response: JSONObject ->
                try {
                    val payStatus = response.optInt("pay_status")
                    val status = response.optInt("status")
                    // With status 1, the response must carry a base64 image or a URL, unless
                    // pay_status 1 says the order is already paid. Each success path stores
                    // paymentInfo before calling onResult.
                    if (status == 1) {
                        val url = response.optString("url")
                        var imageB64 = response.optString("qrcode")
                        val transId = response.optString("trans_id")
                        if (imageB64.isNotEmpty()) {
                            // отбрасываем префикс "data:image/...;base64,"
                            if (imageB64.startsWith("data:image")) {
                                imageB64 = imageB64.substring(imageB64.indexOf(',') + 1)
                            }
                            // Invalid base64 throws and is caught below as a common error. Bytes
                            // that cannot be decoded give a null bitmap.
                            val bytes = Base64.decode(imageB64, Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            paymentInfo = OrderImage(null, bitmap, order.totalCost, transId)
                            onResult(payStatus)
                        } else if (url.isNotEmpty()) {
                            paymentInfo = OrderImage(url, null, order.totalCost, transId)
                            onResult(payStatus)
                        } else if (payStatus == 1) {
                            paymentInfo = OrderImage(null, null, order.totalCost, transId)
                            onResult(payStatus)
                        } else {
                            onError(ErrorInfo.commonError(), null)
                        }
                    } else if (payStatus == 1) {
                        paymentInfo = OrderImage(null, null, order.totalCost, response.optString("trans_id"))
                        onResult(payStatus)
                    } else {
                        // A server message is preferred over the generic error.
                        val customMsg = response.optString("custom_msg")
                        if (customMsg.isNotEmpty()) {
                            onError(null, customMsg)
                        } else {
                            onError(ErrorInfo.commonError(), null)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    onError(ErrorInfo.commonError(), null)
                }
            },
            { _, _ -> onError(ErrorInfo.connectionError(), null) },
            timeoutSec = 60L,
            countAttempt = 2
        )
    }

    fun updateViewState(showRemove: Boolean) {
        val ticket = ticket
        // Shown only when there is a second payment type or the price range is editable.
        if (ticket != null && (ticket.order.paymentTypeSecond != PaymentType.UNKNOWN || hasSecondPayment)) {
            viewState.showPaymentsFocused(
                ticket.order.orderId,
                ticket.order.updateVersion,
                ticket.totalCost, paymentAmount, discountAmount,
                ticket.order.paymentTypeFirst, ticket.order.paymentTypeSecond, showRemove
            )
        }
    }

    fun onIntent(intent: Intent) {
        // Only the first intent is used; later intents are ignored once a ticket is stored.
        if (ticket == null) {
            ticket = intent.getParcelableExtra("EXTRA_DATA_MODEL")
            isTicket = intent.getBooleanExtra("EXTRA_IS_TICKET", false)
            setStatus = intent.getIntExtra("EXTRA_SET_STATUS", setStatus)

            paymentAmount = 0
            if (ticket != null) {
                // The operator's pay stays on the first payment whenever the order has one.
                discountAmount = if (ticket!!.order.operPay > 0) ticket!!.operPay else 0
                // The second payment starts at the order's costB, clamped to the same range as
                // clampPrice: 0 to totalCost minus discountAmount.
                paymentAmount = ticket!!.order.costB
                if (paymentAmount < 0) {
                    paymentAmount = 0
                } else if (paymentAmount > ticket!!.totalCost - discountAmount) {
                    paymentAmount = ticket!!.totalCost - discountAmount
                }
                hasSecondPayment =
                    PaymentMethodHelper.canEditPriceRange(ticket!!.order.paymentTypeFirst) || PaymentMethodHelper.canEditPriceRange(
                        ticket!!.order.paymentTypeSecond
                    )
                // Called here only for its dialogs, so an over-limit ticket is flagged as soon as
                // the screen opens.
                checkPriceLimit()
                showTicket(ticket!!)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ticket screens never registered with TaximeterHelper, so only non-ticket screens unblock
        // calculating and unregister.
        if (!isTicket) {
            TaximeterHelper.unblockCalculating()
            TaximeterHelper.CalculationStateListeners.remove(this)
            TaximeterHelper.CalculationListeners.remove(this)
        }
        ExecutingOrders.StateListeners.remove(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (!isTicket) {
            TaximeterHelper.CalculationStateListeners.add(this)
            TaximeterHelper.CalculationListeners.add(this)
        }
        ExecutingOrders.StateListeners.add(this)
        // The view is visible only for non-ticket screens with the payment option enabled.
        viewState.setVisible(!isTicket && isPaymentEnabled)
    }
}
