/*
 * Shows a short-lived list of offered orders, lets the driver select one and confirm it with the
 * server, and closes the screen when time runs out or the request ends. readIntent fills and sorts
 * the orders from the launching intent. A RepeatingTimer repeatedly posts a countdown tick to the
 * main thread, and OrderDistanceCache pushes fresh distances through onOrdersUpdated.
 * selectedOrderId and taking link the steps: selecting leads to a confirmation dialog, takeOrder
 * sends the confirm request and sets taking, and onResponse or onError clears it. The listeners
 * and the timer are set up on first attach and released on destroy.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.helper.OrderDistanceCache
import unnamed.Analytics
import unnamed.BaseResponse
import unnamed.DriverRatingSettings
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.ILSOrdersView
import unnamed.OrderModel
import unnamed.OrderResponse
import unnamed.OrdersPoolLoader
import unnamed.PultRequests
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SelectionSettingsChecker
import unnamed.ToastHelper
import unnamed.TransactionCallbacks
import unnamed.DriverStatus
import unnamed.WorkStatusManager

@InjectViewState
class ILSOrdersPresenter : MvpPresenter<ILSOrdersView>(), TransactionCallbacks.TransactionCallback, OrderDistanceCache.UpdateListener {
    var orders = ArrayList<OrderModel>()
    val uiHandler = Handler(Looper.getMainLooper())
    var timer: RepeatingTimer? = null
    /**
     * Countdown in seconds. readIntent resets it to 60, and each tick lowers it by one until it
     * reaches 0.
     */
    var secondsLeft = 60

    var fromOffer = false
    /**
     * True while a confirm request is in flight. It blocks a second confirm, keeps the screen open
     * at timeout, and stops closeIfNotTaking from closing the screen.
     */
    var taking = false
    /**
     * Id of the chosen order, or -1 when nothing is selected.
     */
    var selectedOrderId = -1L

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        TransactionCallbacks.register(this, RequestType.CONFIRM_HOT_ORDER)

        OrderDistanceCache.instance.addListener(this)
        startTimer()
        if (fromOffer) {
            Analytics.logEvent(Analytics.Event.ILS_OFFER_NOTIF_PRESSED)
        }
    }

    fun readIntent(intent: Intent) {
        fromOffer = intent.getBooleanExtra("EXTRA_FROM_ILS_OFFER", false)
        val orders = intent.getParcelableArrayListExtra<OrderModel>("EXTRA_ORDERS")
        if (orders.isNullOrEmpty()) {
            viewState.close()
            return
        }

        secondsLeft = 60
        this.orders.clear()
        // Orders without a positive distance go last, so distances 3.2, 0 and 1.5 sort as 1.5,
        // 3.2, 0.
        this.orders.addAll(orders.sortedBy { if (it.distance > 0) it.distance else Float.MAX_VALUE })

        // Preselects the first order flagged isFrmLgst, found in intent order rather than sorted
        // order.
        selectedOrderId = orders.firstOrNull { it.isFrmLgst }?.orderId
                ?: -1L

        if (selectedOrderId != -1L) {
            if (this.orders.none { it.orderId == selectedOrderId }) {
                selectedOrderId = -1L
            }
        }

        viewState.setSelected(selectedOrderId)
        viewState.showOrders(this.orders)
    }

    fun startTimer() {
        if (timer == null) {
            timer = RepeatingTimer()
        }
        timer?.schedule({ scheduleTick(this) }, 1, 1000, TimeUnit.MILLISECONDS)
    }

    override fun onDestroy() {
        super.onDestroy()

        TransactionCallbacks.unregister(this)
        OrderDistanceCache.instance.removeListener(this)

        timer?.cancel()
    }

    fun scheduleTick(presenter: ILSOrdersPresenter) {
        // Timer callbacks are posted to the main looper, so tick and its view-state calls run on
        // the UI thread.
        uiHandler.post({ tick(presenter) })
    }

    // Counts down the confirmation time; once it runs out the screen closes unless an order is taken or selected
    fun tick(presenter: ILSOrdersPresenter) {
        // Starting from 60, sixty ticks count down to 0. The sixty-first tick closes the screen if
        // no order is selected or being taken.
        if (presenter.secondsLeft > 0) {
            presenter.secondsLeft--
            presenter.viewState.refreshConfirmTimer(presenter.secondsLeft)
        } else if (presenter.taking || presenter.selectedOrderId != -1L) {
            presenter.viewState.refreshConfirmTimer(0)
        } else {
            presenter.viewState.close()
        }
    }

    /**
     * Any response ends the confirm, and clearing taking lets the driver try again.
     * NEED_UPDATE_ORDER and CONFIRMED close the screen. Any other OrderResponse result falls
     * through to the generic branch, which shows the default error and closes.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        var handled = false
        taking = false
        viewState.hideConfirmProgress()
        if (response is OrderResponse) {
            when (response.result) {
                OrderResponse.OrderResult.NEED_UPDATE_ORDER -> {
                    viewState.showError(ErrorCodes.ErrorInfo.orderOutdated())
                    handled = true
                    viewState.close()
                }
                OrderResponse.OrderResult.CONFIRMED -> {
                    handled = true
                    viewState.close()
                }
                else -> {
                }
            }
        } else {
            // A shift-closed error keeps the screen open and offers to open the shift instead of
            // closing.
            if ((response as? ErrorResponse)?.error == ErrorCodes.ErrorInfo.shiftClosed()) {
                handled = true
                viewState.showOpenShiftDialog()
            }
        }
        if (!handled) {
            val error = (response as? ErrorResponse)?.error ?: ErrorCodes.ErrorInfo.defaultError()
            viewState.showError(error)
            viewState.close()
        }
    }

    /**
     * Unlike an error response, a failed request leaves the screen open so the driver can confirm
     * again.
     */
    override fun onError(type: RequestType) {
        taking = false
        viewState.hideConfirmProgress()
        viewState.showError(ErrorCodes.ErrorInfo.requestFailed())
    }

    fun showSelectedOrder() {
        // While isOfferAvailable holds, the open-shift dialog is shown instead of the
        // confirmation.
        if (isOfferAvailable()) {
            viewState.showOpenShiftDialog()
            return
        }
        // Taps are ignored while a confirm request is pending.
        if (taking) {
            return
        }
        // A lone order is used even if it was never selected. Storing its id lets takeOrder find
        // it.
        val order = if (orders.size == 1) orders[0] else orders.firstOrNull { it.orderId == selectedOrderId }
        if (order == null) {
            viewState.showError(ErrorCodes.ErrorInfo.orderNotFound())
        } else {
            selectedOrderId = order.orderId
            viewState.showConfirmationDialogText(order.addresses.firstOrNull()?.displayText ?: "")
        }
    }

    fun resetView() {
        viewState.showConfirmationDialog()
    }

    fun takeOrder() {
        viewState.showConfirmationDialog()
        // Without a matching selected order, nothing is sent and taking stays false.
        val order = orders.firstOrNull { it.orderId == selectedOrderId }
        if (order != null) {
            taking = true
            viewState.showConfirmProgress()
            RequestSender.send(PultRequests.OrderApi.confirmHotOrder(order.orderId, order.updateVersion, order.acceptOrderHash))
            if (fromOffer) {
                Analytics.logEvent(Analytics.Event.ILS_OFFER_TOOK_ORDER)
            }
        }
    }

    /**
     * Copies distance and time-to-arrival from the cache onto matching orders without re-sorting
     * the list. Nothing is redrawn when the cache is empty.
     */
    override fun onOrdersUpdated() {
        val distances = OrderDistanceCache.instance.getDistances()

        if (distances.isNotEmpty()) {
            orders.forEach { order ->
                distances[order.orderId]?.let {
                    order.distance = it.distanceKm.toFloat()
                    order.secondsToAIn = it.timeSecs
                }
            }
            viewState.showOrders(orders)
        }
    }

    /**
     * Tapping the selected order again opens its details. Tapping another order selects it, or
     * clears the selection if that id is not in the list.
     */
    fun selectOrder(orderId: Long) {
        if (OrdersPoolLoader.isLowRateWhileClosed()) {
            viewState.showOpenShiftDialog()
            return
        }
        if (orderId == selectedOrderId) {
            val order = orders.firstOrNull { it.orderId == orderId } ?: return
            viewState.showOrderDetails(order)
        } else {
            selectedOrderId = if (orders.any { it.orderId == orderId }) orderId else -1L
            viewState.setSelected(selectedOrderId)
        }
    }

    fun closeIfNotTaking() {
        if (!taking) {
            viewState.close()
        }
    }

    /**
     * Hides the order in the pool and drops it from this list. Removing the last order closes the
     * screen.
     */
    fun removeOrder(orderId: Long) {
        OrdersPoolLoader.hideOrder(orderId)
        orders.removeAll { it.orderId == orderId }
        if (orders.isEmpty()) {
            viewState.close()
        } else {
            viewState.removeOrder(orderId)
        }
    }

    /**
     * Both the result callback and the failure callback hide the pool progress and the open-shift
     * dialog. Error responses and failures are logged through ToastHelper.
     */
    fun checkLocation(context: Context) {
        viewState.showPoolProgress()
        SelectionSettingsChecker.checkSelectionSettings(context, { response ->
            viewState.hidePoolProgress()
            viewState.hideOpenShiftDialog()
            if (response is ErrorResponse) {
                ToastHelper.logError(response.error)
            }
        }, {
            ToastHelper.logError(ErrorCodes.ErrorInfo.defaultError())
            viewState.hidePoolProgress()
            viewState.hideOpenShiftDialog()
        })
    }

    /**
     * True only when the shift is closed, the low-rate view-only setting is on, and ratingAp is
     * below ratingApBlockIlsLess, for example a rating of 3 against a limit of 4.
     */
    fun isOfferAvailable(): Boolean {
        return WorkStatusManager.getStatus() == DriverStatus.SHIFT_CLOSED && DriverRatingSettings.onlyViewWithLowRate.get() && DriverRatingSettings.ratingAp.get() < DriverRatingSettings.ratingApBlockIlsLess.get()
    }
}
