/*
 * Drives a screen that shows one order and lets the driver confirm, book, cancel or re-price it.
 * setOrder stores the order once, and each action method returns early until then. Actions pick a
 * request by order type and send it through RequestSender. Some replies come back in inline
 * callbacks. Others arrive through TransactionCallbacks in onResponse, which turns each response
 * kind into view updates. Pool booking and booking-check requests are posted to a main-looper
 * Handler with a delay that grows with repeated attempts, using counters shared across instances,
 * and onDestroy unregisters listeners and drops pending messages.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import unnamed.Api
import unnamed.ApiErrors
import unnamed.ServerTime
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.StatusListener
import unnamed.TaskState
import unnamed.DriverStatus
import unnamed.Logger
import unnamed.OrderModel
import unnamed.OrderPriceUpdater
import unnamed.OrderResponse
import unnamed.OrderType
import unnamed.OrderWaitStatus
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader2
import unnamed.OrdersViewerView
import unnamed.RequestType
import unnamed.SelectionSettingsChecker
import unnamed.StatusBase
import unnamed.StatusError2
import unnamed.TimestampedStatus
import unnamed.ToastHelper
import unnamed.WorkStatusManager
import unnamed.getCalendar
import unnamed.serverTimeMillis

@InjectViewState
class PoolOrderViewerPresenter : MvpPresenter<OrdersViewerView>(), TransactionCallbacks.TransactionCallback, StatusListener {

    /**
     * Stays null until setOrder; every action method returns early while it is null.
     */
    private var order: OrderModel? = null
    private val LOG_TAG = "ILSOViewer"

    /**
     * Handler message codes: PRE_ORDER_WHAT sends bookOrderFromPool and ILS_ORDER_WHAT sends
     * setBookingCheck, both from handleMessage.
     */
    private val PRE_ORDER_WHAT = 1
    private val ILS_ORDER_WHAT = 2
    /**
     * Bound to the main looper, so delayed sends and view calls posted here run on the UI thread;
     * returning true marks each message as handled.
     */
    private val handler = Handler(Looper.getMainLooper(),
            Handler.Callback { msg ->
                handleMessage(msg.what)
                true
            })

    /**
     * Guards setOrder so only the first order passed in is kept and added to the view.
     */
    private var orderInitialized = false

    /**
     * Handles replies for the request types registered in onFirstViewAttach; every branch except
     * the notification one also runs the hideProgress and markStarted tail at the end.
     */
    override fun onResponse(type: RequestType, response: StatusBase) {

        if (type == RequestType.NOTIF_CONFIRM_ORDER_RESPONSE) {
            // Only ILS orders react, closing on CONFIRMED or ORDER_ALREADY_TAKEN; any other result
            // or order type leaves the screen open.
            if (order?.type == OrderType.ILS) {
                val result = (response as? OrderResponse)?.result
                if (result == OrderResponse.OrderResult.CONFIRMED || result == OrderResponse.OrderResult.ORDER_ALREADY_TAKEN) {
                    viewState.close()
                }
            }
            return
        }

        // A status of 8 is checked before the response's class, so it wins even for
        // TimestampedStatus or error responses.
        if (response.status == 8) {
            viewState.showToast(R.string.booking_deleted)
            WorkStatusManager.markStarted()
            viewState.closeWithResult(true, response.status)
        } else if (response is TimestampedStatus) {

            // Clears the pool cache before choosing between confirming again and closing.
            OrdersPoolLoader2.invalidateCache()

            val timestamp = ServerTime.getCalendar().getTimeInMillis()
            // подтверждаем заново, если время уже прошло или до него меньше трёх минут
            if (response.ttc > 0 && (timestamp > response.ttc || (response.ttc - timestamp < TimeUnit.MINUTES.toMillis(3)))) {
                // Example: server time 10:00:00 and ttc 10:02:00 leave 2 minutes, under 3, so
                // confirmation is requested again; a ttc of 10:05:00 shows the toast and closes
                // instead, as does any ttc of 0 or less.
                requestOrderConfirmation()
            } else {
                viewState.showToast(R.string.order_laved)
                viewState.closeWithResult(true, response.status)
            }
        } else if (response is StatusError2) {

            viewState.closeWithResult(true, response.status)

        } else if (response is OrderWaitStatus) {

            // minsToOrder is converted to seconds for the countdown, so 5 becomes 300.
            viewState.showCountdown(60 * response.minsToOrder)

        } else if (response is ErrorResponse) {

            // The success-close error closes with success, the no-orders error shows an empty
            // list, and any other error is shown and closes with failure unless it is the
            // keep-open error.
            if (response.error == ApiErrors.successCloseError()) {
                viewState.closeWithResult(true, response.status)
            } else if (response.error == ApiErrors.noOrdersError()) {
                viewState.showNoOrders()
            } else {
                viewState.showError(response.error)
                if (response.error != ApiErrors.keepOpenError()) {
                    viewState.closeWithResult(false, response.status)
                }
            }

        } else if (response is OrderResponse) {

            // Both branches close with failure; they differ only in which error is shown first.
            if (response.result == OrderResponse.OrderResult.NEED_UPDATE_ORDER) {
                viewState.showError(ApiErrors.needUpdateOrderError())
                viewState.closeWithResult(false, response.status)
            } else {
                viewState.showError(ApiErrors.commonError())
                viewState.closeWithResult(false, response.status)
            }

        } else {
            viewState.showError(ApiErrors.commonError())
            viewState.closeWithResult(false, response.status)
        }

        viewState.hideProgress()
        WorkStatusManager.markStarted()
    }

    /**
     * Posted through the main-looper handler so showRetry runs on the UI thread whatever thread
     * reports the status change.
     */
    override fun onStatusChanged(status: DriverStatus) {
        if (order?.type == OrderType.ILS) {
            handler.post { viewState.showRetry() }
        }
    }

    /**
     * Unregistering stops replies and status changes from reaching a dead view, and removing all
     * messages cancels delayed booking sends still queued.
     */
    override fun onDestroy() {
        TransactionCallbacks.unregister(this)
        WorkStatusManager.StatusSubscription.unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Replies to these six request types come back through onResponse, and failures through
        // onError.
        TransactionCallbacks.register(this,
                RequestType.CONFIRM_HOT_ORDER,
                RequestType.BOOK_ORDER_FROM_POOL,
                RequestType.CANCEL_BOOK,
                RequestType.BOOK_CONFIRM,
                RequestType.NOTIF_CONFIRM_ORDER_RESPONSE,
                RequestType.CONFIRM_OPEN_ORDER)
        WorkStatusManager.StatusSubscription.register(this)
    }

    override fun onError(type: RequestType) {
        viewState.hideProgress()
        viewState.showError(ApiErrors.requestFailedError())
    }

    /**
     * This method and the other reopen methods below all delegate to resumeOrder.
     */
    fun reopenOrder(context: Context) {
        resumeOrder(context)
    }

    fun retryOrder() {
        requestOrderConfirmation()
    }

    fun reopenIls(context: Context) {
        resumeOrder(context)
    }

    fun reopenPool(context: Context) {
        resumeOrder(context)
    }

    fun reopenOrderFlow(context: Context) {
        resumeOrder(context)
    }

    fun reopenFlow(context: Context) {
        resumeOrder(context)
    }

    /**
     * Перейти к подтверждению заявки
     */
    fun resumeOrder(context: Context) {
        // Acts according to the order's own type, with the OPENED_POOL distance prompt still in
        // force.
        val order = order ?: return
        handleOrderAction(context, order.type)
    }

    fun handleCurrentOrder(context: Context) {
        val order = order ?: return
        // Passes timeConfirmed as true, so an OPENED_POOL order is confirmed without the distance
        // prompt.
        handleOrderAction(context, order.type, true)
    }

    fun checkOrderState() {
        val order = order ?: return

        // An order without needsSync only logs an error chosen by its type and leaves the view
        // unchanged.
        if (!order.needsSync) {
            when (order.type) {
                OrderType.PRE_ORDERS_CHECKLIST -> {
                    ToastHelper.logError(ApiErrors.checklistNotSyncedError())
                }
                OrderType.BOOK -> {
                    ToastHelper.logError(ApiErrors.bookNotSyncedError())
                }
                else ->
                    ToastHelper.logError(ApiErrors.commonError())
            }
            return
        }

        if (order.updateTime.getTimeInMillis() > ServerTime.serverTimeMillis) {
            // Remaining seconds use integer division; for example, 5400 s (90 minutes) is over one
            // hour and shows the clock time, 1200 s shows a countdown, and a gap under one second
            // gives 0 and logs a common error.
            val timeRemaining = (order.updateTime.getTimeInMillis() - ServerTime.serverTimeMillis) / 1000

            if (timeRemaining > 0) {
                if (timeRemaining > TimeUnit.HOURS.toSeconds(1)) {
                    viewState.showTime(order.updateTime)
                } else {
                    viewState.showWaitTimer(timeRemaining.toInt())
                }
            } else {
                ToastHelper.logError(ApiErrors.commonError())
            }
        } else {
            // For a past update time, the first pass clears the confirmed flag and shows the empty
            // state, and a later pass removes the order from the view.
            if (order.confirmed) {
                order.confirmed = false
                viewState.showEmptyState()
            } else {
                viewState.removeOrder(order)
            }
        }
    }

    /**
     * Example: attempts 1 and 2 give 0 ms, 3 gives 1000 ms, 5 gives 3000 ms, and 9 or more stay
     * capped at 7000 ms; only nonzero delays are logged.
     */
    fun computeRetryDelay(attemptCount: Int): Long {
        val delay: Long
        if (attemptCount > 2) {
            delay = (Math.min(attemptCount - 2, 7) * 1000).toLong()
        } else {
            delay = 0
        }

        if (delay > 0) {
            Logger.logDebug(LOG_TAG, "execute_delay $delay")
        }
        return delay
    }

    fun scheduleRetry() {
        // abs treats a clock moved backwards like a long gap. Any gap over a minute since the last
        // retry restarts the count, so the delay drops back to 0.
        if (Math.abs(System.currentTimeMillis() - lastRetryTime) > TimeUnit.MINUTES.toMillis(1)) {
            retryAttempts = 0
        }
        lastRetryTime = System.currentTimeMillis()
        retryAttempts++

        viewState.showProgress()
        handler.sendEmptyMessageDelayed(ILS_ORDER_WHAT, computeRetryDelay(retryAttempts))
    }

    /**
     * A confirmed order is unconfirmed on the first tap. Otherwise the PRE_ORDERS path runs
     * whatever the order's stored type is.
     */
    fun onPreOrderClick(context: Context) {
        val o = order ?: return
        if (o.confirmed) {
            o.confirmed = false
            viewState.showEmptyState()
            return
        }
        handleOrderAction(context, OrderType.PRE_ORDERS)
    }

    fun handleMessage(what: Int) {
        val o = order ?: return

        if (what == PRE_ORDER_WHAT) {
            // The result is not handled here. BOOK_ORDER_FROM_POOL is among the types this
            // presenter registers for on TransactionCallbacks.
            RequestSender.sendOnce(Api.Requests.bookOrderFromPool(o.orderId, o.updateVersion, o.acceptOrderHash, o.pendingMinutes, o.getAccelerationPrice()))
        } else if (what == ILS_ORDER_WHAT) {

            // The result is handled inline. Status 1 shows a scheduled toast and closes with
            // success; otherwise a non-empty custom_msg is shown, or a common error when it is
            // empty.
            RequestSender.send(Api.Requests.setBookingCheck(o.orderId, o.updateVersion, o.acceptOrderHash, o.pendingMinutes, o.getAccelerationPrice()),
                    { data ->
                        viewState.hideProgress()

                        val statusResp = data.optInt("status")
                        if (statusResp == 1) {
                            viewState.showToast(R.string.order_scheduled, true)
                            viewState.closeWithResult(true)
                        } else {
                            val msg = data.optString("custom_msg")
                            if (msg.length > 0) {
                                viewState.showMessage(msg)
                            } else viewState.showError(ApiErrors.commonError())
                        }
                    },
                    { _, _ ->
                        viewState.hideProgress()
                        viewState.showError(ApiErrors.commonError())
                    }
            )
        }
    }

    /**
     * Uses the same reply shape as the booking check: status 1 closes with success, otherwise
     * custom_msg or a common error is shown.
     */
    fun cancelOrder() {
        val o = order ?: return
        viewState.showProgress()
        RequestSender.send(Api.Requests.deleteBookingCheck(o.orderId),
                { data ->
                    viewState.hideProgress()

                    val statusResp = data.optInt("status")
                    if (statusResp == 1) {
                        viewState.showToast(R.string.booking_deleted, true)
                        viewState.closeWithResult(true)
                    } else {
                        val msg = data.optString("custom_msg")
                        if (msg.length > 0) {
                            viewState.showMessage(msg)
                        } else viewState.showError(ApiErrors.commonError())
                    }
                }, { _, _ ->
                    viewState.hideProgress()
                    viewState.showError(ApiErrors.commonError())
                })
    }

    fun handleOrderAction(context: Context, type: OrderType, timeConfirmed: Boolean = false) {
        val o = order ?: return

        when (type) {
            OrderType.ILS -> {
                // When isLowRateWhileClosed reports true, the screen closes first and the
                // selection-settings check runs afterwards, logging its errors through ToastHelper
                // instead of the view.
                if (OrdersPoolLoader.isLowRateWhileClosed()) {
                    viewState.close()

                    SelectionSettingsChecker.checkSelectionSettings(context,
                            {
                                if (it is ErrorResponse) {
                                    ToastHelper.logError(it.error)
                                }
                            },
                            { ToastHelper.logError(ApiErrors.commonError()) })

                } else {
                    viewState.showProgress()
                    // The reply arrives in onResponse under CONFIRM_HOT_ORDER.
                    RequestSender.sendOnce(Api.Requests.confirmHotOrder(o.orderId, o.updateVersion, o.acceptOrderHash, o.getAccelerationPrice()))
                }
            }
            OrderType.BOOK -> {
                viewState.showProgress()
                RequestSender.sendOnce(Api.Requests.cancelBook())
            }
            OrderType.PRE_ORDERS -> {
                // Any booked order blocks pre-order booking before the attempt counter is touched.
                if (WorkStatusManager.OrdersCounter.bookedOrders > 0) {
                    ToastHelper.logError(ApiErrors.hasBookedOrdersError())
                    return
                }
                // The counter resets after a minute of quiet, so the first tap in a while sends
                // with no delay.
                if (Math.abs(System.currentTimeMillis() - lastPreOrderTime) > TimeUnit.MINUTES.toMillis(1)) {
                    preOrderAttempts = 0
                }
                lastPreOrderTime = System.currentTimeMillis()
                preOrderAttempts++

                if (!handler.hasMessages(PRE_ORDER_WHAT)) {
                    viewState.showProgress()
                    // что бы не слать параллельно несколько
                    handler.sendEmptyMessageDelayed(PRE_ORDER_WHAT, computeRetryDelay(preOrderAttempts))
                }
            }
            OrderType.OPENED_POOL -> {
                // Example: 2400 s to point A is at least 1800, so the distance is shown and
                // nothing is sent; 600 s sends the confirmation at once.
                if (!timeConfirmed && o.secondsToAIn >= HALF_HOUR_SECONDS) {
                    viewState.showDistance(o.secondsToAIn, o.distance)
                    return
                }

                viewState.showProgress()
                RequestSender.sendOnce(Api.Requests.confirmOpenOrder(o.orderId, o.acceptOrderHash, o.updateVersion, o.getAccelerationPrice()))
            }
            else -> {
                // Any other order type closes the screen with failure.
                viewState.closeWithResult(false)
            }
        }
    }

    fun showOrderDetails() {
        val o = order ?: return
        // Completed orders show no details.
        if (o.status == TaskState.COMPLETED) {
            return
        }
        viewState.showOrderDetails(o.typeAutoId, o.totalCost, o.accelClientPrice, o.accelDriverPrice)
    }

    fun setOrder(order: OrderModel) {
        if (!orderInitialized) {
            orderInitialized = true
            this.order = order
            viewState.addOrder(order)
        }
    }

    fun submitPrice(price: Int) {
        sendPriceOrder(price)
    }

    /**
     * The local price changes only after the server returns status 1, then it is pushed to
     * OrderPriceUpdater and the view is refreshed; other replies leave the order unchanged.
     */
    fun sendPriceOrder(newPrice: Int) {
        val o = order ?: return

        viewState.showProgress()
        RequestSender.send(Api.Requests.setAcceleration(o.orderId, newPrice),
                { response ->
                    viewState.hideProgress()

                    val statusResp = response.optInt("status")
                    if (statusResp == 1) {
                        o.accelDriverPrice = newPrice
                        OrderPriceUpdater.updatePrice(o.orderId, newPrice)
                        viewState.updateOrder(o)
                    } else {
                        viewState.showError(ApiErrors.commonError())
                    }
                },
                { _, _ ->
                    viewState.hideProgress()
                    viewState.showError(ApiErrors.commonError())
                }
        )
    }

    fun requestOrderConfirmation() {
        val o = order ?: return

        viewState.showProgress()
        // Its fifth argument is true only for checklist pre-orders, and the reply is handled by
        // onResponse under BOOK_CONFIRM.
        RequestSender.sendOnce(Api.Requests.bookConfirm(o.orderId, o.updateVersion, o.acceptOrderHash, true, o.type == OrderType.PRE_ORDERS_CHECKLIST, o.getAccelerationPrice()))
    }

    companion object {

        /**
         * Thirty minutes, 1800 seconds, the point from which OPENED_POOL orders get the distance
         * prompt.
         */
        private val HALF_HOUR_SECONDS = TimeUnit.MINUTES.toSeconds(30)

        /**
         * Kept in the companion, so these counters are shared by all presenter instances and
         * outlive any one screen.
         */
        private var preOrderAttempts = 0
        private var retryAttempts = 0
        /**
         * Starting at -1 makes the first gap check exceed a minute, so counting always starts from
         * zero.
         */
        private var lastPreOrderTime = -1L
        private var lastRetryTime = -1L
    }
}
