/*
 * Presenter for a list of executing orders. subscribeAll registers it with ExecutingOrders,
 * TransactionCallbacks, WorkStatusManager and OrderRepository, and subscribeToOrders takes it off
 * all of them. refresh either replays onLoaded when the load already rendered still matches
 * ExecutingOrders.lastLoadTime, or asks ExecutingOrders.loadOrders for data. The load, failure,
 * value and status callbacks post their view work to the main looper through uiHandler.
 * lastOrderId is the one piece of state that lets refresh skip a reload.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodes
import unnamed.ExecutingOrders
import unnamed.OrderModel
import unnamed.OrderRepository
import unnamed.DriverStatus
import unnamed.OrderType
import unnamed.OrdersView
import unnamed.PaymentLauncher
import unnamed.RequestType
import unnamed.StatusGuard
import unnamed.StatusListener
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager

@InjectViewState
class MainActiveOrdersChildPresenter : MvpPresenter<OrdersView>(), ExecutingOrders.StateListener,
    TransactionCallbacks.TransactionCallback, StatusListener, ExecutingOrders.LoadListener, OrderRepository.Listener {

    /**
     * onLoaded, onLoadFailed, onValueChanged and onStatusChanged post their view updates here, so
     * the updates run on the main looper.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Holds ExecutingOrders.lastLoadTime as of the last onLoaded, and -1 before any load has
     * been rendered. refresh compares against it to skip reloading data already shown.
     */
    private var lastOrderId = -1L
    
    override fun onCleared() {
        // Nothing to clear
    }

    /**
     * Shows the current executing order id, then calls refresh, which either replays onLoaded or
     * starts a load.
     */
    private fun refreshTitleAndList() {
        val orderId = ExecutingOrders.executingOrderId
        viewState.showOrder(orderId)
        refresh()
    }

    override fun onExecutingOrderSet(order: OrderModel) {
        // Nothing to do here.
    }

    private fun finishLoading() {
        viewState.showProgress()
        viewState.clearMessageBox()
    }

    private fun refreshListAndButtons() {
        viewState.showProgress()
        showOrders()
        updateButtons()
    }

    /**
     * Runs after a status change: it recomputes whether the free-status control is visible, then
     * calls showNoOrders.
     */
    private fun refreshStatusUi() {
        updateButtons()
        viewState.showNoOrders()
    }

    /**
     * Only EXECUTING_ORDER_HAS_CHANGED leads to refresh, the one type subscribeAll registers for.
     * Other types are ignored.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (type == RequestType.EXECUTING_ORDER_HAS_CHANGED) {
            refresh()
        }
    }

    override fun onStatusChanged(status: DriverStatus) {
        uiHandler.post { refreshStatusUi() }
    }

    /**
     * When anyway is false, a recent load whose time equals lastOrderId is already on screen, so
     * onLoaded posts the render again and no request is sent. For example, with lastOrderId 500,
     * lastLoadTime 500 and isRecentlyLoaded true, loadOrders is never called.
     */
    fun refresh(anyway: Boolean = false) {
        if (!anyway) {
            if (ExecutingOrders.isRecentlyLoaded && lastOrderId == ExecutingOrders.lastLoadTime) {
                onLoaded()
                return
            }
        }
        // Runs when anyway is true or the load is stale. A recent load whose time differs from
        // lastOrderId skips this view setup but still reaches loadOrders.
        if (anyway || ! ExecutingOrders.isRecentlyLoaded) {
            viewState.showList()
            viewState.showMessageBox()
            viewState.hideProgress()
        }
        // While registered as a LoadListener, this presenter gets the outcome through onLoaded or
        // onLoadFailed.
        ExecutingOrders.loadOrders(anyway)
    }

    // Removes this presenter from all listener registries
    public fun subscribeToOrders() {
        ExecutingOrders.StateListeners.unregister(this)
        ExecutingOrders.LoadListeners.unregister(this)
        TransactionCallbacks.unregister(this)
        WorkStatusManager.StatusSubscription.unregister(this)
        OrderRepository.unregister(this)
    }

    /**
     * Registers with all five registries, with TransactionCallbacks for
     * EXECUTING_ORDER_HAS_CHANGED only, then refreshes and shows the current order id.
     * subscribeToOrders undoes these registrations.
     */
    fun subscribeAll() {
        ExecutingOrders.StateListeners.register(this)
        ExecutingOrders.LoadListeners.register(this)
        WorkStatusManager.StatusSubscription.register(this)
        OrderRepository.register(this)
        TransactionCallbacks.register(this, RequestType.EXECUTING_ORDER_HAS_CHANGED)
        refresh()
        viewState.showOrder(ExecutingOrders.executingOrderId)
    }

    fun openTerminal(context: Context, index: Int, terminal: PaymentLauncher.PaymentMethod) {
        // index points into a copy of the loaded orders, and an out-of-range index returns without
        // doing anything. Payment opens only for EXECUTING orders.
        val orderModel = ExecutingOrders.loadedOrdersCopy.getOrNull(index) ?: return

        if (orderModel.type == OrderType.EXECUTING) {
            PaymentLauncher.pay(context, orderModel, terminal)
        }
    }

    fun loadConditionallyFree() {
        viewState.showFreeProgress()

        // The callback hides the free progress on both outcomes. On failure, a null error falls
        // back to defaultError.
        StatusGuard.sendStatusUpdate(DriverStatus.CONDITIONALLY_FREE) { success, error ->
            viewState.hideFreeProgress()

            if (! success) {
                viewState.showError(error ?: ErrorCodes.ErrorInfo.defaultError())
            }
        }
    }

    /**
     * Whether the list is empty decides which list and message-box calls run. The orders shown are
     * read again from loadedOrdersCopy.
     */
    fun showOrders() {
        val orders = ExecutingOrders.loadedOrdersCopy
        if (orders.isEmpty()) {
            viewState.showList()
            viewState.hideMessageBox()
        } else {
            viewState.showMessageBox()
            viewState.hideList()
            viewState.showOrders(ExecutingOrders.loadedOrdersCopy)
        }
    }

    fun updateButtons() {
        val status: DriverStatus = WorkStatusManager.getStatus()
        // The control shows only while the status is not already CONDITIONALLY_FREE and
        // isAsfLoaded holds. Both branches hide the progress.
        if (status != DriverStatus.CONDITIONALLY_FREE && ExecutingOrders.isAsfLoaded) {
            viewState.hideFreeProgress()
            viewState.showFreeVisibility()
        } else {
            viewState.hideFreeProgress()
            viewState.hideFreeVisibility()
        }
    }

    /**
     * lastOrderId is recorded before the post, so a refresh that comes in before the posted render
     * already sees this load as shown.
     */
    override fun onLoaded() {
        lastOrderId = ExecutingOrders.lastLoadTime
        uiHandler.post { refreshListAndButtons() }
    }

    override fun onValueChanged() {
        uiHandler.post { refreshTitleAndList() }
    }

    override fun onLoadFailed() {
        uiHandler.post { finishLoading() }
    }

    /**
     * Unlike the other callbacks, this one calls the view directly instead of posting.
     */
    override fun onOrderIdReceived(orderId: Long) {
        viewState.removeOrder(orderId)
    }

    override fun onError(type: RequestType) {
    }

    /**
     * Skips the lastOrderId check and passes true to loadOrders.
     */
    fun forceRefresh() {
        refresh(true)
    }
}
