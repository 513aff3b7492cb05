/*
 * Drives the order details screen: it holds one order and maps user actions, server replies and
 * events from the executing-order, paid-waiting and cargo-timer helpers onto view commands.
 * handleIntent sets the order first, and nearly every other method reads it. onFirstViewAttach
 * registers the presenter with all four event sources and onDestroy removes it. Listener callbacks
 * are filtered by order id and often posted to a main-looper handler before they touch the view.
 * Closing the screen goes through showResult, with 0 or -1 depending on the path.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.IOException
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import unnamed.AccountManager
import unnamed.AppSettings
import unnamed.BaseResponse
import unnamed.CancelOrEditState
import unnamed.DataAdapter
import unnamed.EncryptedRequest
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.ErrorResponseException
import unnamed.ErrorResult
import unnamed.ExecutingOrders
import unnamed.FeatureFlags
import unnamed.OrderCanceledResponse
import unnamed.OrderDetailsView
import unnamed.OrderEditDialog
import unnamed.OrderModel
import unnamed.DriverStatus
import unnamed.OrderTimerHelper
import unnamed.OrderType
import unnamed.PaidWaitingHelper
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RefuseOrderResult
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.TransactionCallbacks
import unnamed.ServiceGroup
import unnamed.WorkStatusManager

/**
 * Must receive handleIntent before any other call that reads order, since order is lateinit and
 * reading it unset throws UninitializedPropertyAccessException.
 */
@InjectViewState
class DetailsOrderPresenter : MvpPresenter<OrderDetailsView>(),
    TransactionCallbacks.TransactionCallback,
    ExecutingOrders.StateListener,
    PaidWaitingHelper.WaitingListener,
    OrderTimerHelper.TimerListener {

    /**
     * Replaced only through updateOrder, so the upload-documents button always matches the order
     * held.
     */
    private lateinit var order: OrderModel
    /**
     * Listener and network callbacks post through this handler so their view updates run on the
     * main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Latch read by onValueChanged: false until this order is seen as the executing one, then true
     * for the rest of the presenter's life.
     */
    private var wasExecuting = false
    /**
     * One-shot flags copied from the intent in handleIntent and cleared the first time
     * onFirstViewAttach reads them.
     */
    private var showNoteInDialog = false
    private var showUrgentDialog = false
    /**
     * Set whenever a newer copy of the order is applied, and exposed through isPendingReload.
     */
    private var pendingReload = false
    /**
     * Guards checkPayment so that only one payment check request is in flight at a time.
     */
    private var paymentCheckInProgress = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The six request types listed here are the ones whose results reach onResponse and
        // onError below; setExecutingOrder depends on this registration for its reply.
        TransactionCallbacks.register(
            this, RequestType.SET_EXECUTING_ORDER, RequestType.CANCEL_OR_EDIT_ORDER,
            RequestType.CHANGE_ORDER_PAYMENT, RequestType.CANCEL_THE_ORDER,
            RequestType.REFUSE_ORDER, RequestType.ORDER_CANCELED_MESSAGE
        )
        ExecutingOrders.StateListeners.addListener(this)
        PaidWaitingHelper.addListener(this)
        OrderTimerHelper.addListener(this)
        // The flags are read only here, so they take effect only when handleIntent ran before the
        // first view attach. Both cases also check that order is initialized, and each is skipped
        // when there is nothing to show.
        if (showUrgentDialog && !PultSettings.Options.hideUrgentOrderDialog().isEnabled()) {
            showUrgentDialog = false
            if (::order.isInitialized && order.addresses.firstOrNull()?.location != null) {
                viewState.showLocation(order.addresses.firstOrNull()?.location)
            }
        }
        if (showNoteInDialog) {
            showNoteInDialog = false
            if (::order.isInitialized && order.note.isNotEmpty()) {
                viewState.showNote(order.note)
            }
        }
        // Paints the current timer state right away instead of waiting for the helper's next state
        // change.
        onStateChanged(OrderTimerHelper.state)
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
        ExecutingOrders.StateListeners.removeListener(this)
        PaidWaitingHelper.removeListener(this)
        OrderTimerHelper.removeListener(this)
    }

    fun isPendingReload() = pendingReload

    fun handleIntent(intent: Intent?) {
        // Runs only while no order is held, so a repeated intent never replaces the order already
        // loaded.
        if (!::order.isInitialized) {
            val startOrder = intent?.getParcelableExtra<OrderModel>("EXTRA_ORDER")
            if (intent != null && startOrder != null) {
                updateOrder(startOrder)
                viewState.showOrderDetails(order)
                // Seeds the latch used by onValueChanged: if this order is already executing, a
                // later switch to another order closes the screen.
                wasExecuting = startOrder.orderId == ExecutingOrders.executingOrderId
                showNoteInDialog = intent.getBooleanExtra("EXTRA_SHOW_NOTE_IN_DIALOG", false)
                showUrgentDialog = intent.getBooleanExtra("EXTRA_SHOW_URGENT_ORDER_DIALOG_IF_NEED", false)
                // Stores a per-order flag whose key is the prefix followed by the order id.
                AppSettings.putBoolean("TEMP_SHOWN_ORDER_DETAILS" + order.orderId, true)
            } else {
                // An intent without the order closes the screen with result 0.
                viewState.showResult(0)
            }
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2015) {
            // A missing intent or extra falls back to -1, so only a real price of 0 or more is
            // applied. Any other outcome reloads the order from the server.
            val result = data?.getIntExtra("RESULT_PARKING_PRICE", -1) ?: -1
            if (resultCode == Activity.RESULT_OK && result >= 0) {
                order.updateParkingPrice(result)
                ExecutingOrders.updateOrder(order)
                viewState.showOrderDetails(order)
                // The price is applied locally and shared through ExecutingOrders without a server
                // round trip.
                pendingReload = true
            } else {
                refreshOrderFromServer()
            }
        }
    }

    private fun postTimer(totalSecs: Long, onPauseSecs: Long) {
        // Ticks for any other order are dropped, so another order's timer never draws on this
        // screen.
        if (!OrderTimerHelper.isActiveForOrder(order.orderId)) {
            return
        }
        handler.post { viewState.setTimer(totalSecs, onPauseSecs) }
    }

    private fun onOrderReloaded(vf: OrderModel?) {
        viewState.hideLoadingOrderProgress()
        if (vf != null) {
            // Copies the current type onto the fetched model, so the type held here is kept rather
            // than the one the list parse produced.
            vf.type = order.type
            updateOrder(vf)
            viewState.showOrderDetails(order)
            pendingReload = true
        } else {
            // A null model means the order was missing from the reply, which closes the screen
            // with -1 after an error.
            viewState.showError(ErrorCodes.ErrorInfo.defaultError())
            viewState.showResult(-1)
        }
    }

    private fun onOrderReloadFailed() {
        viewState.hideLoadingOrderProgress()
        viewState.showError(ErrorCodes.ErrorInfo.requestFailed())
        viewState.showResult(0)
    }

    fun updateUploadDocsButton() {
        if (documentTypes().isNotEmpty()) viewState.showUploadDocsButton()
        else viewState.hideUploadDocsButton()
    }

    private fun applyTimerState(state: OrderTimerHelper.TimerState) {
        // The timer shows only when it belongs to this order and is RUNNING, ON_PAUSE or FINISHED;
        // for any other order or state it is hidden.
        if (OrderTimerHelper.orderId == order.orderId &&
            (
                    state == OrderTimerHelper.TimerState.RUNNING ||
                    state == OrderTimerHelper.TimerState.ON_PAUSE ||
                    state == OrderTimerHelper.TimerState.FINISHED
            )
        ) {
            viewState.showGruzOrderTimer()
            viewState.setTimer(OrderTimerHelper.remainingSecs, OrderTimerHelper.elapsedSeconds)
            when (state) {
                OrderTimerHelper.TimerState.RUNNING -> viewState.showGruzOrderTimerState()
                OrderTimerHelper.TimerState.ON_PAUSE -> viewState.hideGruzOrderTimerState()
                OrderTimerHelper.TimerState.FINISHED -> viewState.resetGruzOrderTimerState()
                else -> {}
            }
        } else {
            viewState.hideGruzOrderTimer()
        }
    }

    fun onWaitingClick() {
        val waitingHelper = PaidWaitingHelper
        // While waiting is active for this order, the click acts on it by state. Otherwise it
        // starts in-transit waiting, but only when the driver status is CLIENT_IN_CAR.
        if (waitingHelper.isActiveFor(order.orderId)) {
            when (waitingHelper.getState()) {
                PaidWaitingHelper.WaitingState.BEFORE_IN_CAR -> {
                    if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_CAN_CANCEL_STS4)) {
                        viewState.showError(ErrorCodes.ErrorInfo.paidWaitingUnavailable());
                    } else {
                        // For example, with waitingMinutes at -3 and canCancelWaiting(-3) false,
                        // the driver gets cannotCancelWaiting; a value of 5 that is refused gets
                        // the default error.
                        val waitingMins = waitingHelper.waitingMinutes.toInt()
                        if (waitingHelper.canCancelWaiting(waitingMins)) {
                            viewState.showOrderFinishedDialog();
                        } else if (waitingMins < 0) {
                            viewState.showError(ErrorCodes.ErrorInfo.cannotCancelWaiting());
                        } else {
                            viewState.showError(ErrorCodes.ErrorInfo.defaultError());
                        }
                    }
                }
                PaidWaitingHelper.WaitingState.IN_TRANSIT -> {
                    // setLoadingVisible(false) before the helper call is paired with
                    // setLoadingVisible(true) in the callback, here through onEditFinished.
                    viewState.setLoadingVisible(false);
                    waitingHelper.stopWaitingInTransit(::onEditFinished);
                }
                else -> {}
            }
        } else if (WorkStatusManager.getStatus() == DriverStatus.CLIENT_IN_CAR) {
            viewState.setLoadingVisible(false)
            waitingHelper.startWaitingInTransit(
                callback = { success, error ->
                    viewState.setLoadingVisible(true)
                    if (success)
                        viewState.hidePayWaiting()
                    else
                        viewState.showError(error ?: ErrorCodes.ErrorInfo.defaultError())
                }
            )
        } else {
            viewState.showError(ErrorCodes.ErrorInfo.cannotCloseOrder())
        }
    }

    fun subscribeCancelWaiting() {
        val waitingHelper = PaidWaitingHelper
        // Uses the same state and feature-flag test as the BEFORE_IN_CAR branch of onWaitingClick,
        // but does not check that waiting is active for this order.
        if (waitingHelper.getState() == PaidWaitingHelper.WaitingState.BEFORE_IN_CAR &&
            FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_CAN_CANCEL_STS4)
        ) {
            waitingHelper.editWaiting(::onEditFinished)
        }
    }

    fun onCancelClick() {
        // Completed orders ignore the click. For another passenger the view closes; otherwise the
        // phone is loaded with toOrderOwner set to false.
        if (order.type != OrderType.COMPLETED) {
            if (order.anotherPassenger) {
                viewState.closeView()
            } else {
                loadPhone(false)
            }
        }
    }

    fun loadPhone(toOrderOwner: Boolean) {
        // Editing stays disabled for the whole request, and each of the two callbacks turns it
        // back on.
        viewState.setEditEnabled(false)
        RequestSender.sendWithCache(
            PultRequests.OrderRequests.getPhonesDepartments(order.orderId, toOrderOwner),
            { response ->
                viewState.setEditEnabled(true)
                // Only the first entry marked primary is used; no primary entry, or an empty
                // number, ends in the default error.
                val phone = ResponseParser.parsePhoneDepartments(response)
                    .find { it.isPrimary }
                    ?.number()
                if (!phone.isNullOrEmpty()) {
                    viewState.showPhone(phone)
                } else {
                    viewState.showError(ErrorCodes.ErrorInfo.defaultError())
                }
            },
            { _, _ -> viewState.setEditEnabled(true) }
        )
    }

    fun onItemClick(item: DataAdapter.ItemKind) {
        when (item) {
            DataAdapter.ItemKind.ADDITIONAL_SERVICES -> {
                // Additional services open only for orders that are not completed, and only when
                // the driver status is not NOT_ARRIVED.
                if (order.type != OrderType.COMPLETED &&
                    WorkStatusManager.getStatus() != DriverStatus.NOT_ARRIVED) {
                    viewState.showCity(order.orderId, order.city)
                }
            }
            DataAdapter.ItemKind.PAID_WAITING -> {
                if (order.type == OrderType.EXECUTING) {
                    // Editing paid waiting

                    if (order.orderId != ExecutingOrders.executingOrderId ||
                        WorkStatusManager.getStatus() != DriverStatus.CLIENT_IN_CAR) {
                        return
                    }
                    viewState.showPaidWaitingEditDialog(order.waiting4Mins, order.waiting21Mins)
                }
            }
            DataAdapter.ItemKind.CLIENT_RATE -> {
                viewState.showCancelledOrderId(order.orderId)
            }
            else -> {}
        }
    }

    fun hideWaitingDialogs() {
        viewState.hidePaidWaitingEditProgress()
        viewState.hidePaidWaitingEditDialog()
    }

    fun onOrderInfoClick() {
        if (OrderEditDialog.isAnyAvailable(order)) {
            viewState.showOrderInfo(order)
        } else {
            viewState.showError(ErrorCodes.ErrorInfo.cannotShowRoute())
        }
    }

    fun selectOrder() {
        viewState.showOrderSelected(order.orderId)
    }

    fun showStatus() {
        viewState.showOrderStatus(order)
    }

    fun documentTypes(): List<OrderDocumentsPresenter.DocType> {
        // Only cargo or tow-truck orders list unpaid documents; all others return empty, which
        // hides the upload button.
        return if (order.isGruzOrTowTruck()) order.unpaidDocuments() else emptyList()
    }

    fun showDocumentsList() {
        viewState.showDocuments(order.orderId, documentTypes())
    }

    fun onOrderNumberClick() {
        // The order number is shown only when the option is enabled, the order is not completed
        // and it came from the second filter.
        if (order.type == OrderType.COMPLETED || !PultSettings.orderNumberOption().isEnabled()) {
            return
        }
        if (order.isComeFromSecondFilter()) {
            viewState.showOrderNumber(order.orderId)
        } else {
            viewState.showError(ErrorCodes.ErrorInfo.cannotShowNumber())
        }
    }

    fun refreshOrderFromServer() {
        viewState.showLoadingOrderProgress()
        RequestSender.sendWithCache(
            PultRequests.OrderRequests.getOrdersById(order.orderId.toString()),
            { response: JSONObject ->
                val orders = ResponseParser.parseOrders(response, false)
                // The reply may hold several orders, so the match is made by id. A match is shared
                // through ExecutingOrders before the view is updated on the main looper.
                val updatedOrder = orders.find { it.orderId == order.orderId }
                if (updatedOrder != null) {
                    ExecutingOrders.updateOrder(updatedOrder)
                }
                handler.post { onOrderReloaded(updatedOrder) }
            },
            { _: EncryptedRequest, _: IOException? -> handler.post { onOrderReloadFailed() } }
        )
    }

    fun setExecutingOrder() {
        viewState.showExecutingProgress()
        // No callback here: the reply arrives in onResponse as SET_EXECUTING_ORDER, which hides
        // the progress, or in onError.
        RequestSender.send(PultRequests.OrderRequests.setExecutingOrder(order.orderId))
    }

    fun editPaidWaiting(ppMin4: Int, ppMin: Int) {
        val waitingHelper = PaidWaitingHelper
        // Driver edits are refused while waiting is active for this order, so the timed waiting
        // and the edited minutes cannot change together.
        if (waitingHelper.isActiveFor(order.orderId)) {
            viewState.showError(ErrorCodes.ErrorInfo.paidWaitingActive())
        } else {
            viewState.setLoadingVisible(false)
            viewState.showPaidWaitingEditProgress()
            waitingHelper.editWaitingByDriver(ppMin4, ppMin) { success, updatedOrder, error ->
                viewState.setLoadingVisible(true)
                viewState.hidePaidWaitingEditProgress()
                if (success) {
                    if (updatedOrder != null) {
                        // A null order on success keeps the current order but still closes the
                        // dialog and redraws it.
                        updateOrder(updatedOrder)
                    }
                    viewState.hidePaidWaitingEditDialog()
                    viewState.showOrder(order)
                    viewState.showOrderCard(order)
                } else {
                    viewState.showError(error ?: ErrorCodes.ErrorInfo.defaultError())
                }
            }
        }
    }

    // [ExecutingOrders.StateListener]
    override fun onValueChanged() {
        if (::order.isInitialized) {
            // Once this order has been executing, any change of the executing order to another id
            // closes the screen with result 0.
            if (!wasExecuting) {
                wasExecuting = order.orderId == ExecutingOrders.executingOrderId
            } else {
                if (order.orderId != ExecutingOrders.executingOrderId) {
                    viewState.showResult(0)
                }
            }
        }
    }

    override fun onExecutingOrderSet(order: OrderModel) {
        // The parameter shadows the field; only an update for the same id replaces the held order.
        if (order.orderId == this.order.orderId) {
            updateOrder(order)
            handler.post { viewState.showOrderDetails(this.order) }
        }
    }

    override fun onCleared() {}

    // [TransactionCallbacks.TransactionCallback]
    override fun onError(type: RequestType) {
        // Runs for every registered type, so it resets both the executing progress and the edit
        // progress state together.
        viewState.hideExecutingProgress()
        viewState.showEditProgress()
        viewState.showError(ErrorCodes.ErrorInfo.requestFailed())
    }

    // [TransactionCallbacks.TransactionCallback]
    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            RequestType.SET_EXECUTING_ORDER -> {
                viewState.hideExecutingProgress()
                if (response is ErrorResult) {
                    // Result 0 closes the screen without a changed order; the -1 branches below
                    // report that the order changed or ended.
                    viewState.showResult(0)
                }
            }
            RequestType.CANCEL_OR_EDIT_ORDER -> {
                viewState.showEditProgress()
                if (response is CancelOrEditState) {
                    viewState.showCancelReasons(order, response.cancelOrEditData?.cancelReasons ?: emptyList())
                }
            }
            RequestType.CHANGE_ORDER_PAYMENT -> {
                viewState.showResult(-1)
            }
            RequestType.CANCEL_THE_ORDER -> {
                viewState.showResult(-1)
            }
            RequestType.REFUSE_ORDER -> {
                if (response is RefuseOrderResult) {
                    viewState.showResult(-1)
                }
            }
            RequestType.ORDER_CANCELED_MESSAGE -> {
                val canceledResponse = response as? OrderCanceledResponse
                // Cancel messages are broadcast for any order, so only one with a matching id
                // closes this screen.
                val isCurrentOrder = canceledResponse != null && canceledResponse.orderId == order.orderId
                if (isCurrentOrder) {
                    viewState.showResult(-1)
                }
            }
            else -> {
                // An exception response carries a server message, shown as text; any other
                // response shows its ErrorResponse error or the default.
                if (response is ErrorResponseException) {
                    viewState.showMessage(response.errorMessage)
                } else {
                    viewState.showError((response as? ErrorResponse)?.error ?: ErrorCodes.ErrorInfo.defaultError())
                }
            }
        }
    }

    // [PaidWaitingHelper.WaitingListener]
    override fun onWaitingUpdated(orderId: Long, waitingSecs: Long, waitingAmount: Int) {
        // Waiting events come for all orders; those for other ids are dropped before posting to
        // the view.
        if (order.orderId == orderId) {
            handler.post { viewState.showWaitingCost(waitingSecs, waitingAmount) }
        }
    }

    // [PaidWaitingHelper.WaitingListener]
    override fun onWaitingStarted(orderId: Long) {
        if (order.orderId == orderId) {
            handler.post { viewState.hidePayWaiting() }
        }
    }

    fun updateOrder(order: OrderModel) {
        this.order = order
        updateUploadDocsButton()
    }

    // [OrderTimerHelper.TimerListener]
    override fun onTick(state: OrderTimerHelper.TimerState, remainingSecs: Long, elapsedSeconds: Long) {
        postTimer(remainingSecs, elapsedSeconds)
    }

    // [OrderTimerHelper.TimerListener]
    override fun onStateChanged(state: OrderTimerHelper.TimerState) {
        // Only GRUZ accounts ever see the timer; for everyone else state changes are ignored,
        // including the first one from onFirstViewAttach.
        if (!AccountManager.isTypeOneOf(ServiceGroup.GRUZ)) {
            return
        }
        handler.post { applyTimerState(state) }
    }

    override fun onWaitingStopped(orderId: Long) {
        if (order.orderId == orderId) {
            handler.post { viewState.showPayWaiting() }
        }
    }

    fun requestPhone(toOrderOwner: Boolean) {
        loadPhone(toOrderOwner)
    }

    /**
     * Used as the callback for stopWaitingInTransit and editWaiting. On success it redraws the
     * order, keeps the current one when none is returned, and shows the pay-waiting control again.
     */
    fun onEditFinished(success: Boolean, order: OrderModel?, error: ErrorCodes.ErrorInfo?) {
        viewState.setLoadingVisible(true)
        if (success) {
            if (order != null) {
                updateOrder(order)
            }
            viewState.showOrder(this.order)
            viewState.showOrderCard(this.order)
            viewState.showPayWaiting()
        } else {
            viewState.showError(error ?: ErrorCodes.ErrorInfo.defaultError())
        }
    }

    fun checkPayment() {
        // A second call while a check is running does nothing; the flag is cleared in both the
        // success and failure callbacks.
        if (!paymentCheckInProgress) {
            paymentCheckInProgress = true
            RequestSender.sendWithCache(PultRequests.checkOrderPayment(order.orderId), { jsonObject ->
                paymentCheckInProgress = false
                // Only status 1 counts as success. It then stores a flag keyed by the order id and
                // shows the payment status along with a fixed text resource.
                if (jsonObject.optInt("status") == 1) {
                    AppSettings.tempGruzCheckPaymentSent.putBoolean(order.orderId.toString(), true)
                    viewState.showPaymentStatus(order.status, order.orderId, order.paymentTypeFirst)
                    viewState.showTextRes(2131820888)
                } else {
                    viewState.showError(ErrorCodes.ErrorInfo.defaultError())
                }
            }, { _: EncryptedRequest, _: IOException? ->
                paymentCheckInProgress = false
                viewState.showError(ErrorCodes.ErrorInfo.defaultError())
            })
        }
    }

    fun togglePause() {
        // The button stays disabled until the timer helper invokes the completion callback.
        viewState.setButtonEnabled(false)
        OrderTimerHelper.togglePause(order.orderId) { viewState.setButtonEnabled(true) }
    }
}
