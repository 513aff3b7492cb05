/*
 * Loads auction orders through RequestSender and gets the result back in onResponse or onError,
 * because onFirstViewAttach registers the presenter for GET_AUCTION_ORDERS. The loaded orders sit
 * in a synchronized list that three things share: the response handler, order clicks and a
 * repeating timer. The timer recomputes each order's remaining time and posts the values to the
 * view on the main looper. When the auction hash changes, a reload is scheduled two seconds later.
 * Every listener registered on first attach is removed in onDestroy.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.ExecutingOrders
import unnamed.IlsSettings
import unnamed.OrderListResult
import unnamed.OrderModel
import unnamed.OrderStatus
import unnamed.OrdersAuctionView
import unnamed.PultRequests
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TaxiOrder
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager

@InjectViewState
class PoolAuctionOrdersPresenter : MvpPresenter<OrdersAuctionView>(), TransactionCallbacks.TransactionCallback, WorkStatusManager.HashState.HashListener, ExecutingOrders.StateListener{

    /**
     * DIALOG closes the view when a response has no orders. ACTIVITY hides the list in that case,
     * and it is the only mode that closes with an OK result once an executing order exists.
     */
    enum class DisplayMode {
        ACTIVITY,
        DIALOG
    }

    /**
     * Hash from the last OrderListResult. onHashChanged compares it with the global auction hash
     * to decide whether the orders are stale.
     */
    private var auctionHash: String? = null
    private var timer: RepeatingTimer? = null
    private var pollHandler: Handler? = null
    private val previousOrders = mutableListOf<TaxiOrder>()
    /**
     * Every compound read or write of this list runs inside synchronized(loadedOrders), because
     * the timer callback, onResponse and onOrderClicked all touch it.
     */
    private val loadedOrders = Collections.synchronizedList(mutableListOf<TaxiOrder>())
    private var lastUpdateTime: Long = -1L
    private var displayMode: DisplayMode = DisplayMode.ACTIVITY
    /**
     * While true, requestOrders sends nothing. Only onResponse and onError for GET_AUCTION_ORDERS
     * set it back to false.
     */
    private val loadingInProgress = AtomicBoolean(false)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Registration comes before the first request so the transaction callback is in place when the
     * response arrives.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        WorkStatusManager.HashState.addListener(this)
        ExecutingOrders.StateListeners.addListener(this)
        TransactionCallbacks.register(this, RequestType.GET_AUCTION_ORDERS)
        requestOrders()
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
    }

    fun resumeTimer() {
        startTimer()
    }

    fun pauseTimer() {
        stopTimer()
    }

    fun refreshOrders() {
        requestOrders()
    }

    private fun refreshOrderTimers() {
        synchronized(loadedOrders) {
            if (loadedOrders.isNotEmpty()) {
                val orderToTime = HashMap<String, Long>()
                for (taxiOrder in loadedOrders) {
                    // The value is not clamped, so it turns negative after expiry. For example,
                    // validToTimestamp 30 000 ms ahead gives about 30 000 now and about 29 000 one
                    // tick later.
                    taxiOrder.ttlMillis = taxiOrder.validToTimestamp - System.currentTimeMillis()

                    orderToTime[taxiOrder.id] = taxiOrder.ttlMillis
                }
                // The map is built under the lock and then handed to the main thread, so the view
                // never reads the live list.
                mainHandler.post { this.showOrderTimers(orderToTime) }
            }
        }
    }

    private fun showOrderTimers(timers: HashMap<String, Long>) {
        viewState.setRequestProgress(timers)
    }

    override fun onCleared() {
    }

    override fun onExecutingOrderSet(order: OrderModel) {

    }

    override fun onValueChanged() {
        // ExecutingOrders.executingOrderId of -1 means no executing order, so nothing closes in
        // that state.
        if (displayMode == DisplayMode.ACTIVITY && ExecutingOrders.executingOrderId != -1L) {
            viewState.closeWithOkResult()
        }
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            RequestType.GET_AUCTION_ORDERS -> {
                // The flag is cleared first so later refreshes can send again whatever the
                // response type.
                loadingInProgress.set(false)
                viewState.hideProgress()
                when (response) {
                    is OrderListResult -> {
                        auctionHash = response.hash
                        lastUpdateTime = System.currentTimeMillis()
                        if (response.orders.isNotEmpty()) {
                            synchronized(loadedOrders) {
                                loadedOrders.clear()
                                loadedOrders.addAll(response.orders)

                                // Highlight orders whose client price changed since the previous load
                                if (!previousOrders.isEmpty()) {
                                    for (taxiOrder in loadedOrders) {
                                        // Orders are matched by orderId. For example, clientPrice
                                        // 300 before and 350 now highlights the order. Orders
                                        // missing from the previous load keep whatever
                                        // isHighlighted value they arrived with.
                                        val prevOrder = previousOrders.firstOrNull{it.orderId == taxiOrder.orderId}
                                        if (prevOrder != null) {
                                            taxiOrder.isHighlighted = taxiOrder.clientPrice != prevOrder.clientPrice
                                        }
                                    }
                                }

                                viewState.showList()
                                // A copy is passed so the view does not hold the synchronized
                                // list.
                                viewState.showOrders(loadedOrders.toList())
                            }

                            // The snapshot is replaced only by non-empty responses, so an empty
                            // load keeps the older prices for comparison.
                            previousOrders.clear()
                            previousOrders.addAll(response.orders)
                        } else {
                            if (displayMode == DisplayMode.DIALOG) {
                                viewState.close()
                            } else {
                                viewState.hideList()
                                viewState.clearMessageBox()
                            }
                        }
                    }
                    else -> showResponseError(response)
                }
            }
            else -> showResponseError(response)
        }
    }

    private fun showResponseError(response: BaseResponse) {
        // Any response that is not an ErrorResponse falls back to the default error.
        val errorInfo = (response as? ErrorResponse)?.error ?: ErrorCodes.ErrorInfo.defaultError()
        viewState.showError(errorInfo)
    }

    override fun onHashChanged(what: WorkStatusManager.HashState.HashType) {
        // auctionHash is null before the first response, so any non-null global hash arriving
        // earlier also schedules a reload.
        if (what == WorkStatusManager.HashState.HashType.AUCTION_HASH && auctionHash != WorkStatusManager.HashState.auctionHash) {
            scheduleRetry()
        }
    }

    override fun onError(type: RequestType) {
        when (type) {
            RequestType.GET_AUCTION_ORDERS -> {
                loadingInProgress.set(false)
                viewState.hideList()
                viewState.hideProgress()
                viewState.showMessageBox()
            }
            else -> viewState.showError(ErrorCodes.ErrorInfo.requestFailed())
        }
    }

    fun onOrderClicked(position: Int) {
        // getOrNull yields null for a position outside the list, for example a stale position
        // after a reload shrank it. Only ACCEPTED orders open details.
        val order = synchronized(loadedOrders) {loadedOrders.getOrNull(position)}

        if (order != null && order.status == OrderStatus.ACCEPTED) {
            viewState.showOrderDetails(order)
        }
    }

    private fun startTimer() {
        if (timer == null) {
            timer = RepeatingTimer()
        }
        // The timer is created once and reused across pause and resume.
        timer?.start({this.refreshOrderTimers()}, 1, 1000L, TimeUnit.MILLISECONDS)
    }

    fun stopTimer() {
        if (timer != null) {
            timer?.stop()
        }
    }

    fun saveMinAndClose(min: Int) {
        IlsSettings.snoozeDialog(IlsSettings.IlsKey.AUCTION_ORDERS, min)
        viewState.close()
    }

    /**
     * The timer and both handlers are cleared before the listeners are removed, so no queued tick
     * or retry runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        pollHandler?.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        TransactionCallbacks.unregister(this)
        WorkStatusManager.HashState.removeListener(this)
        ExecutingOrders.StateListeners.removeListener(this)
    }

    /**
     * Every message triggers a reload. Returning true marks it as handled.
     */
    private fun handleRetryMessage(msg: Message): Boolean {
        requestOrders()
        return true
    }

    private fun scheduleRetry() {
        if (pollHandler == null) {
            // Handler(Callback) binds to the looper of the calling thread, which here is the
            // thread delivering the hash change.
            pollHandler = Handler(Handler.Callback { msg ->
                handleRetryMessage(msg)
            })
        }
        pollHandler?.let {
            // Message 0 deduplicates retries: several hash changes within 2 s cause one reload.
            if (!it.hasMessages(0)) {
                it.sendEmptyMessageDelayed(0, 2000);
            }
        }
    }

    private fun requestOrders() {
        if (!loadingInProgress.get()) {
            loadingInProgress.set(true)
            // The list and message box stay hidden and progress stays visible until onResponse or
            // onError resets them.
            viewState.hideList()
            viewState.hideMessageBox()
            viewState.showProgress()
            RequestSender.send(PultRequests.OrderApi.getAuctionOrders())
        }
    }
}
