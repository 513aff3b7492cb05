/*
 * Runs the screen that closes a driver's order. It holds the chosen order, shows it with its
 * payment buttons, drives a QR payment flow and finally sends the close request. handleIntent
 * picks the order, and setCurrentOrder renders it and drops a stored QR payment whose price no
 * longer matches. QR results are kept in paymentInfo, which showQrPayment, checkPaymentStatus and
 * setCurrentOrder all read. Close, cancel/edit and active-order responses arrive through
 * TransactionCallbacks, and executing-order updates arrive through ExecutingOrders;
 * onFirstViewAttach adds both registrations and onDestroy removes them.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import moxy.InjectViewState
import moxy.MvpPresenter

import org.json.JSONObject

import unnamed.AccountManager
import unnamed.ApiError
import unnamed.BaseResponse
import unnamed.CancelOrEditData
import unnamed.CancelOrEditState
import unnamed.CloseOrderView
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.ExecutingOrders
import unnamed.OrderImage
import unnamed.OrderModel
import unnamed.OrderRepository
import unnamed.DriverStatus
import unnamed.OrdersResponse
import unnamed.PaymentLauncher
import unnamed.PaymentMethodHelper
import unnamed.PaymentType
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ServiceGroup
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.OrderClosedResponse

@InjectViewState
class CloseOrderPresenter : MvpPresenter<CloseOrderView>(), TransactionCallbacks.TransactionCallback, ExecutingOrders.StateListener {

    /**
     * Read once when the presenter is built. It sets whether the close button is visible and
     * whether the completed-and-paid flag comes from the user or is forced true in
     * startPaymentRequest.
     */
    private val newFlowEnabled: Boolean = PultSettings.OptionSettings.getOptions().isZakrPopupEnabled()

    private var currentOrder: OrderModel? = null
    /**
     * Status sent with the close request. It starts as the SELECTION_ORDER code and is overwritten
     * by handleIntent from EXTRA_SET_STATUS.
     */
    private var orderStatus: Int = DriverStatus.SELECTION_ORDER.code
    /**
     * Last QR payment result for the current order: URL or image, the price it was made for and
     * the transaction id. checkPaymentStatus polls the status only when this holds a non-empty
     * transaction id.
     */
    private var paymentInfo: OrderImage? = null
    /**
     * Stays true until verifyVehicle has shown its dialog once for cargo or tow-truck accounts.
     * After that, verifyVehicle goes straight to the payment request.
     */
    private var vehicleDialogPending = true

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)

        ExecutingOrders.StateListeners.removeListener(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Only these three types are registered, so onResponse treats every type other than the
        // first two as a close-order response.
        TransactionCallbacks.register(this,
            RequestType.CLOSE_ORDER,
            RequestType.CANCEL_OR_EDIT_ORDER,
            RequestType.GET_ACTIVE_ORDERS_IN_OLD_FORMAT
        )

        ExecutingOrders.StateListeners.addListener(this)
        viewState.setCloseButtonVisible(newFlowEnabled)
    }

    override fun onValueChanged() {
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            RequestType.CANCEL_OR_EDIT_ORDER -> {
                viewState.hideEditOrderProgress()
                if (response is CancelOrEditState) {
                    val cancelOrEditData: CancelOrEditData? = response.cancelOrEditData
                    // A null data object or null reason list becomes an empty list, so the reasons
                    // dialog still opens. Nothing is shown while there is no current order.
                    val cancelReasons = cancelOrEditData?.cancelReasons ?: emptyList()
                    currentOrder?.let {
                        viewState.showCancelReasons(it, cancelReasons)
                    }
                } else {
                    viewState.showError(ApiError.generalError())
                }
            }
            RequestType.GET_ACTIVE_ORDERS_IN_OLD_FORMAT -> {
                viewState.hideLoadingOrderProgress()
                if (response is OrdersResponse) {
                    // Only the entry whose id matches the current order is taken from the
                    // refreshed list. If none matches, the screen keeps the old order.
                    val updatedOrder: OrderModel? = response.orders.find { it.orderId == currentOrder?.orderId }
                    if (updatedOrder != null) {
                        currentOrder = updatedOrder
                        showOrder(updatedOrder)
                    }
                }
            }
            else -> {
                // Reached for CLOSE_ORDER, the only other registered type.
                viewState.showCloseOrderProgress()
                if (response is OrderClosedResponse) {
                    SoundPlayer.playSound(SoundRepository.SoundKind.ORDER_COMPLETED)

                    // The repository is told about the closed order before the view closes.
                    currentOrder?.orderId?.let {
                        OrderRepository.onOrderClosed(it)
                    }
                    viewState.close()
                } else {
                    // A server error from an ErrorResponse is passed on as is; any other
                    // unexpected response type becomes a general error.
                    val errorApi: ApiError = (response as? ErrorResponse)?.error ?: ApiError.generalError()

                    viewState.showError(errorApi)
                }
            }
        }
    }

    override fun onError(type: RequestType) {
        // Errors of any type other than CANCEL_OR_EDIT_ORDER and GET_ACTIVE_ORDERS_IN_OLD_FORMAT
        // are treated as close-order errors.
        if (type === RequestType.CANCEL_OR_EDIT_ORDER) {
            viewState.hideEditOrderProgress()
        } else if (type === RequestType.GET_ACTIVE_ORDERS_IN_OLD_FORMAT) {
            viewState.hideLoadingOrderProgress()
        } else {
            viewState.showCloseOrderProgress()
        }
        viewState.showError(ApiError.generalError())
    }

    /**
     * Buttons are refreshed on every render because they depend on the order's payment type.
     */
    private fun showOrder(order: OrderModel) {
        viewState.showOrder(order)
        updateButtons()
    }

    /**
     * Example: a QR payment was made at totalCost 500, and the order comes back at 550 after
     * parking was added. paymentInfo is cleared and retry is shown. At an unchanged 500 the
     * payment is kept.
     */
    fun setCurrentOrder(order: OrderModel) {
        currentOrder = order

        showOrder(order)

        val paymentInfo: OrderImage? = paymentInfo

        // A payment made for another price is no longer valid
        if (paymentInfo != null && paymentInfo.getOrderPrice() != order.totalCost) {
            this.paymentInfo = null
            viewState.showRetry()
        }
    }

    /**
     * A stored payment for the same price is reused without a network call, and here a URL is
     * preferred over a bitmap. A non-QR order with no matching stored payment does nothing.
     */
    private fun showQrPayment(order: OrderModel) {
        val paymentInfo: OrderImage? = paymentInfo

        if (paymentInfo != null && paymentInfo.getOrderPrice() == order.totalCost) {
            val url: String? = paymentInfo.getUrl()
            val bitmap: Bitmap? = paymentInfo.getImage()
            if (url != null) {
                viewState.openUrl(url)
            } else if (bitmap != null) {
                viewState.showQrCode(bitmap)
            }
            return
        }

        if (order.paymentTypeFirst === PaymentType.QR_CODE) {
            viewState.showQrCodeProgress()

            requestPaymentQr(order,
                successListener = { payStatus: Int ->
                    viewState.hideQrCodeProgress()
                    updateButtons()

                    if (payStatus == 1) {
                        // pay_status 1 means the payment has already gone through, so no code
                        // needs to be shown.
                        viewState.showOrderClosed()
                    } else {
                        // Reads the field that requestPaymentQr set just before calling this
                        // listener. In this branch a bitmap is preferred over a URL.
                        val info: OrderImage? = this.paymentInfo
                        val url: String? = info?.getUrl()
                        val bitmap: Bitmap? = info?.getImage()
                        if (info != null) {
                            if (bitmap != null) {
                                viewState.showQrCode(bitmap)
                            } else if (url != null) {
                                viewState.openUrl(url)
                            }
                        }
                    }
                },
                errorListener = { errorApiError: ApiError?, errorCustomMessage: String? ->
                    viewState.hideQrCodeProgress()
                    if (errorCustomMessage != null) {
                        // A server-supplied message takes priority over the ApiError.
                        viewState.showMessage(errorCustomMessage)
                    } else {
                        viewState.showError(errorApiError ?: ApiError.generalError())
                    }
                })
        }
    }

    /**
     * QR controls are configured when QR payment is generally allowed or the order already uses
     * QR. The pay-with-QR button follows isQr only for types accepted by isQrCashOrCard, and the
     * status button is hidden only for QR orders.
     */
    private fun updateButtons() {
        currentOrder?.let {
            val payType: PaymentType = it.paymentTypeFirst
            val isQr: Boolean = payType === PaymentType.QR_CODE
            if (PaymentMethodHelper.isPaymentAllowed(PaymentType.QR_CODE) || isQr) {
                if (PaymentMethodHelper.isQrCashOrCard(it.paymentTypeFirst)) {
                    viewState.setPayWithQrVisible(isQr)
                } else {
                    viewState.showPayWithQrButton()
                }

                if (isQr) {
                    viewState.hideQrPayStatusButton()
                } else {
                    viewState.showQrPayStatusButton()
                }

                return
            }
        }

        // Reached with no current order, or when QR is neither allowed nor in use.
        showDefaultButtons()
    }

    private fun showDefaultButtons() {
        viewState.showQrPayStatusButton()
        viewState.showPayWithQrButton()
    }

    /**
     * Acts only for types accepted by isQrCashOrCard. A non-QR order first has its payment type
     * switched on the server; a QR order goes straight to showQrPayment.
     */
    fun startPayment() {
        currentOrder?.let {
            if (PaymentMethodHelper.isQrCashOrCard(it.paymentTypeFirst)) {
                if (it.paymentTypeFirst !== PaymentType.QR_CODE) {
                    requestQrPayment(it)
                } else {
                    showQrPayment(it)
                }
            }
        }
    }

    /**
     * On status 1 the local model is changed to QR_CODE and re-rendered, and showQrPayment then
     * starts the payment with the progress still showing. Any other status or a network failure
     * hides the progress and shows a general error.
     */
    fun requestQrPayment(order: OrderModel) {
        viewState.showQrCodeProgress()

        RequestSender.sendWithCache(
            PultRequests.OrderEditRequests.updatePaymentType(order.orderId, order.updateVersion, PaymentType.QR_CODE),
            { response: JSONObject ->
                if (response.optInt("status") == 1) {
                    order.paymentTypeFirst = PaymentType.QR_CODE
                    showOrder(order)
                    showQrPayment(order)
                } else {
                    viewState.hideQrCodeProgress()
                    viewState.showError(ApiError.generalError())
                }
            },
            { _, _ ->
                viewState.hideQrCodeProgress()
                viewState.showError(ApiError.generalError())
            }
        )
    }

    /**
     * Sent with cache, a 60-second timeout and 2 attempts. paymentInfo is always stored before
     * successListener runs, so listeners can read it.
     */
    fun requestPaymentQr(
        order: OrderModel,
        successListener: (Int) -> Unit,
        errorListener: (ApiError?, String?) -> Unit
    ) {
        RequestSender.sendWithCache(
            PultRequests.QrPayRequests.payByQrCode(order.orderId, order.totalCost, order.city),
            { response: JSONObject ->
                try {
                    val payStatus: Int = response.optInt("pay_status")
                    val status: Int = response.optInt("status")
                    // With status 1, a QR image wins over a URL, and a URL wins over a bare
                    // pay_status of 1. If none is present, a general error is reported.
                    if (status == 1) {
                        val url: String = response.optString("url")
                        var qrcode: String = response.optString("qrcode")
                        val transId: String = response.optString("trans_id")

                        if (qrcode.isNotEmpty()) {
                            // Strip the "data:image/...;base64," prefix of a data URI
                            if (qrcode.startsWith("data:image")) {
                                // Keeps everything after the first comma, leaving only the base64
                                // payload.
                                qrcode = qrcode.substring(qrcode.indexOf(',') + 1)
                            }

                            // Base64.decode throws on malformed input, and the catch below turns
                            // that into a general error. decodeByteArray returns null for
                            // undecodable bytes, which leaves paymentInfo with neither a URL nor
                            // an image.
                            val bytes: ByteArray =
                                Base64.decode(qrcode, Base64.DEFAULT)
                            val img: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            paymentInfo = OrderImage(null, img, order.totalCost, transId)
                            successListener(payStatus)
                        } else if (url.isNotEmpty()) {
                            paymentInfo = OrderImage(url, null, order.totalCost, transId)
                            successListener(payStatus)
                        } else if (payStatus == 1) {
                            paymentInfo = OrderImage(null, null, order.totalCost, transId)
                            successListener(payStatus)
                        } else {
                            errorListener(ApiError.generalError(), null)
                        }
                    } else if (payStatus == 1) {
                        val transId: String = response.optString("trans_id")
                        paymentInfo = OrderImage(null, null, order.totalCost, transId)
                        successListener(payStatus)
                    } else {
                        val customMsg: String = response.optString("custom_msg")
                        if (customMsg.isNotEmpty()) {
                            errorListener(null, customMsg)
                        } else {
                            errorListener(ApiError.generalError(), null)
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions thrown while parsing or decoding, or from the listeners
                    // themselves, end up here as a general error.
                    e.printStackTrace()
                    errorListener(ApiError.generalError(), null)
                }
            },
            { _, _ ->
                errorListener(ApiError.generalError(), null)
            },
            timeoutSec = 60,
            countAttempt = 2
        )
    }

    /**
     * Non-QR orders count as paid without a request. A QR check reports false if the current order
     * is null.
     */
    fun verifyPayment(usePaymentCallback: (Boolean) -> Unit) {
        if (currentOrder?.paymentTypeFirst === PaymentType.QR_CODE) {
            currentOrder?.let {
                viewState.hideCloseOrderProgress()
                checkPaymentStatus(it, checkListener = { paid: Boolean ->
                    viewState.showCloseOrderProgress()
                    if (!paid) {
                        viewState.showCloseProgressHidden()
                    }
                    usePaymentCallback.invoke(paid)
                })
            } ?: usePaymentCallback(false)
        } else {
            usePaymentCallback(true)
        }
    }

    /**
     * The close request is sent only once verifyPayment reports paid, so an unpaid QR order sends
     * nothing. With newFlowEnabled false the flag is always true; with it true, the flag is the
     * checkbox value.
     */
    fun startPaymentRequest(orderId: Long, updateVersion: Int, isCompletedAndPaidChecked: Boolean) {
        verifyPayment { paid ->
            if (paid) {
                viewState.hideCloseOrderProgress()
                // Without the new close flow the order is always reported as completed and paid
                RequestSender.send(
                    PultRequests.OrderRequests.closeOrder(orderId, updateVersion, !newFlowEnabled || isCompletedAndPaidChecked, orderStatus)
                )
            }
        }
    }

    /**
     * Manual re-check triggered from the payment-status control, reusing checkPaymentStatus.
     */
    fun refreshPaymentStatus() {
        currentOrder?.let {
            viewState.hideQrPayStatusProgress()
            checkPaymentStatus(it, checkListener = { paid ->
                viewState.showQrPayStatusProgress()
                if (paid) {
                    viewState.showOrderClosed()
                } else {
                    viewState.showCloseProgress()
                }
            })
        }
    }

    /**
     * With a transaction id it polls checkQrPayStatus. Without one it creates a payment through
     * requestPaymentQr, which also stores paymentInfo, and uses that pay_status. Non-QR orders
     * report false.
     */
    fun checkPaymentStatus(order: OrderModel, checkListener: (Boolean) -> Unit) {
        val transId: String? = paymentInfo?.getTransId()
        if (order.paymentTypeFirst === PaymentType.QR_CODE) {
            if (transId != null && transId.isNotEmpty()) {
                RequestSender.sendWithCache(
                    PultRequests.QrPayRequests.checkQrPayStatus(order.orderId, order.totalCost, order.city),
                    { response: JSONObject ->
                        checkListener.invoke(response.optInt("pay_status") == 1)
                    },
                    { _, _ ->
                        viewState.showError(ApiError.qrPayCheckError())
                        // A failed poll shows a QR check error and counts as unpaid.
                        checkListener.invoke(false)
                    }
                )
            } else {
                requestPaymentQr(order,
                    successListener = { payState ->
                        checkListener.invoke(payState == 1)
                    },
                    errorListener = { _, _ ->
                        checkListener.invoke(false)
                    })
            }
        } else {
            checkListener.invoke(false)
        }
    }

    override fun onCleared() {}

    fun handleParkingResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code is handled; results for any other code are ignored.
        if (requestCode == 2015) {
            // Missing data or a missing extra gives -1, which fails the check below and leads to a
            // reload.
            val price: Int = data?.getIntExtra("RESULT_PARKING_PRICE", -1) ?: -1

            // A price of 0 is accepted. Otherwise active orders are reloaded, and the
            // GET_ACTIVE_ORDERS_IN_OLD_FORMAT branch of onResponse updates the order.
            if (resultCode == Activity.RESULT_OK && price >= 0) {
                currentOrder?.addPaidParking(price)
                showOrder(currentOrder!!)
            } else {
                viewState.showLoadingOrderProgress()
                RequestSender.send(PultRequests.OrderRequests.getActiveOrdersOldFormat())
            }
        }
    }

    fun handleIntent(intent: Intent) {
        val orders: List<OrderModel>? = intent.getParcelableArrayListExtra<OrderModel>(
            "EXTRA_ORDERS"
        )
        // The status is read from every intent, even when an order is already chosen.
        orderStatus = intent.getIntExtra(
            "EXTRA_SET_STATUS",
            DriverStatus.SELECTION_ORDER.code
        )

        // Later intents never replace an order that has already been chosen.
        if (currentOrder != null) {
            return
        }

        if (orders == null || orders.isEmpty()) {
            viewState.close(ApiError.noOrdersError())
        } else if (orders.size > 1) {
            // Non-taxi accounts always get the list. Taxi accounts open the executing order
            // directly if it is among the orders, and otherwise get the list.
            if (AccountManager.getServiceType() !== ServiceGroup.TAXI) {
                viewState.showOrders(orders)
            } else {
                val order: OrderModel? = orders.find { it.orderId == ExecutingOrders.executingOrderId }
                if (order != null) {
                    setCurrentOrder(order)
                } else {
                    viewState.showOrders(orders)
                }
            }
        } else {
            val order: OrderModel = orders[0]
            setCurrentOrder(order)
        }
    }

    override fun onExecutingOrderSet(order: OrderModel) {
        // Updates for other orders are ignored; a matching one re-renders and re-checks the stored
        // payment price.
        if (currentOrder != null && order.orderId == currentOrder!!.orderId) {
            setCurrentOrder(order)
        }
    }

    fun openTerminal(context: Context, terminal: PaymentLauncher.PaymentMethod) {
        currentOrder?.let {
            PaymentLauncher.pay(context, it, terminal)
        }
    }

    fun showOrderDetails() {
        currentOrder?.let {
            viewState.showOrderDetails(it)
        }
    }

    fun showOrderPrice() {
        currentOrder?.let {
            viewState.navigateToOrder(it.orderId, it.city)
        }
    }

    /**
     * For GRUZ or TOW_TRUCK accounts, the first call shows the empty view and clears the flag
     * without paying. The next call proceeds to startPaymentRequest. Other accounts proceed at
     * once.
     */
    fun verifyVehicle(isCompletedAndPaidChecked: Boolean) {
        currentOrder?.let { order ->
            if (vehicleDialogPending &&
                AccountManager.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)
            ) {
                vehicleDialogPending = false
                viewState.showEmpty()
            } else {
                startPaymentRequest(order.orderId, order.updateVersion, isCompletedAndPaidChecked)
            }
        }
    }

}
