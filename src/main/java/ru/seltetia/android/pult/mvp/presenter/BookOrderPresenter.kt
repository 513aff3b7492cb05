/*
 * Drives a timed dialog in which a booked order is picked or confirmed, in one of three modes set
 * by the launching intent. loadIntent fills the order list and the mode, plays a sound, shows a
 * message and starts a countdown that ticks once per second. selectOrder and confirmSelectedOrder
 * then send the matching OrderApi request through RequestSender. Replies come back through the
 * TransactionCallbacks registration made on first attach; they clear the busy flag and usually
 * close the dialog. Every user action and the countdown share the busy flag, and the countdown
 * closes the dialog at zero only while no request is pending.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import unnamed.BaseResponse
import unnamed.BookOrderView
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.OrderInfo
import unnamed.PultRequests.OrderApi
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.StatusError2
import unnamed.StatusResponse2
import unnamed.TimestampedStatus
import unnamed.TransactionCallbacks

@InjectViewState
class BookOrderPresenter : MvpPresenter<BookOrderView>(),
    TransactionCallbacks.TransactionCallback {
    /**
     * Holds the orders offered in the dialog; loadIntent replaces the whole list.
     */
    var orders: ArrayList<OrderInfo> = ArrayList()
    /**
     * Holds one of TYPE_SELECT, TYPE_CONFIRM_CHANGES or TYPE_CONFIRM. It chooses the request sent
     * on confirm and what confirmFirstOrder does.
     */
    var type: String = "TYPE_SELECT"
    /**
     * A value of -1 means no order is chosen; selectOrder falls back to it when given an unknown
     * id.
     */
    var selectedOrderId = -1L
    // countdown in seconds
    var countdown = 300
    /**
     * Is true from the moment confirmSelectedOrder sends a request until onResponse or onError
     * runs. While it is set, selection and confirm calls are ignored and the countdown does not
     * close the dialog.
     */
    var busy = false
    var timer: RepeatingTimer? = null

    // string resource id of the countdown title
    var titleRes = R.string.book_confirm_timer

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(
                this,
                RequestType.BOOK_SELECT,
                RequestType.BOOK_CONFIRM_CHANGES,
                RequestType.BOOK_CONFIRM
        )
    }

    /**
     * Unregistering drops late replies, and stopping the timer keeps ticks from reaching a
     * destroyed presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
        timer?.stop()
    }

    fun loadIntent(intent: Intent) {

        val confirmedOrders = intent.getParcelableArrayListExtra<OrderInfo>("EXTRA_ORDERS")
        val orderType = intent.getStringExtra("EXTRA_TYPE")

        // Both extras are required. If the type is missing, or the list is absent or empty, the
        // dialog closes and the current state is left untouched.
        if (confirmedOrders.isNullOrEmpty() || orderType == null) {
            viewState.close()

            return
        }

        type = orderType
        selectedOrderId = -1L

        orders.clear()
        orders.addAll(confirmedOrders)

        viewState.selectOrder(selectedOrderId)
        viewState.showOrders(orders)
        // Only the confirm-changes mode uses the alternate cancel style.
        viewState.setCancelBookStyle(orderType == "TYPE_CONFIRM_CHANGES")

        // Confirm-changes gets 50 seconds and the other two modes get 300. An unrecognised type
        // matches no branch, so countdown and titleRes keep their previous values.
        when (orderType) {
            "TYPE_SELECT" -> {
                countdown = 300
                SoundPlayer.playSound(SoundRepository.SoundKind.ALLOWED_ORDER_FOR_BOOK)
                viewState.showMessage(R.string.book_select_message)
                titleRes = R.string.book_select_timer
            }
            "TYPE_CONFIRM_CHANGES" -> {
                countdown = 50
                SoundPlayer.playSound(SoundRepository.SoundKind.CONFIRM_CHANGES_IN_BOOKED_ORDER)
                viewState.showMessage(R.string.book_confirm_changes_message)
                titleRes = R.string.book_confirm_timer
            }
            "TYPE_CONFIRM" -> {
                countdown = 300
                SoundPlayer.playSound(SoundRepository.SoundKind.CONFIRM_BOOK_ORDER)
                viewState.showMessage(R.string.book_confirm_message)
                titleRes = R.string.book_confirm_timer
            }
        }

        startCountdown()
    }

    /**
     * Any reply to the three registered request types ends the pending request. So busy is cleared
     * and the confirm and cancel controls are restored before the reply is inspected.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        busy = false
        viewState.hideConfirmProgress()
        viewState.showCancelProgress()
        when (response) {
            is TimestampedStatus, is StatusError2, is StatusResponse2 -> {
                viewState.close()
            }
            is ErrorResponse -> {
                // The dialog stays open only for QUANTUM_COMPUTER_ISSUE; any other code closes it
                // after the message is shown.
                viewState.showError(response.error)
                // close
                if (response.error != ErrorCodes.QUANTUM_COMPUTER_ISSUE) {
                    viewState.close()
                }
            }
            else -> {
                // Any other kind of reply closes the dialog. Status 8 closes it silently, and
                // every other status first shows TOO_LATE.
                if (response.status != 8) {
                    // some error
                    viewState.showError(ErrorCodes.TOO_LATE)
                }
                // close
                viewState.close()
            }
        }
    }

    /**
     * Cancel book progress. Send cancel book request
     */
    fun confirmFirstOrder() {
        if (busy) return

        // Only confirm-changes sends a request here: it answers false for the first order's
        // version change. Every other mode just closes. busy stays false on this path.
        if (type == "TYPE_CONFIRM_CHANGES") {
            val startOrder = orders.getOrNull(0)
            if (startOrder != null) {
                viewState.hideCancelProgress()
                RequestSender.send(OrderApi.confirmBookChanges(startOrder.versionChange, false))
            } else {
                // close dialog
                viewState.close()
            }
        } else {
            viewState.close()
        }
    }

    fun confirmSelectedOrder() {
        if (busy) return

        // With a single order the selection is ignored and that order is used. With several, the
        // order whose id equals selectedOrderId is used; if none matches, ORDER_SELECT_ERROR is
        // shown and nothing is sent.
        val order = if (orders.size == 1) {
            orders[0]
        } else {
            orders.firstOrNull { order ->
                order.orderId == selectedOrderId
            }
        }

        if (order == null) {
            viewState.showError(ErrorCodes.ORDER_SELECT_ERROR)

            return
        }

        viewState.showConfirmProgress()
        // busy is set before sending, so taps and the close at zero are suppressed until
        // onResponse or onError clears it.
        busy = true

        when (type) {
            "TYPE_SELECT" -> {
                RequestSender.send(
                    OrderApi.bookSelect(
                        orderId = order.orderId,
                        updateVersion = order.upV,
                        hash = order.acceptOrderHash,
                        ttcTime = order.ttc
                    )
                )
            }
            "TYPE_CONFIRM_CHANGES" -> {
                // Sends the same call as confirmFirstOrder, but passes true instead of false.
                RequestSender.send(OrderApi.confirmBookChanges(order.versionChange, true))
            }
            "TYPE_CONFIRM" -> {
                RequestSender.send(
                    OrderApi.bookConfirm(
                        orderId = order.orderId,
                        updateVersion = order.upV,
                        acceptOrderHash = order.acceptOrderHash
                    )
                )
            }
            else -> {
                // close dialog
                viewState.close()
            }
        }
    }

    fun selectOrder(id: Long) {
        if (busy) return

        val order = orders.firstOrNull { order ->
            order.orderId == id
        }
        // An id that is not in the list resets the selection to -1 rather than keeping the
        // previous one.
        selectedOrderId = order?.orderId ?: -1L

        viewState.selectOrder(selectedOrderId)
    }

    fun startCountdown() {
        if (timer == null) {
            timer = RepeatingTimer()
        }

        // The first tick comes after 1 ms and then one every 1000 ms; later calls reuse the same
        // RepeatingTimer.
        timer?.start(
            Runnable { countdownTick() },
            1L,
            1000L,
            TimeUnit.MILLISECONDS
        )
    }

    private fun countdownTick() {
        // Example in confirm-changes mode: countdown starts at 50 and the first tick shows 49. The
        // fiftieth tick, about 49 s later, shows 0, and the next tick closes the dialog.
        if (countdown > 0) {
            countdown -= 1
            viewState.showCountdown(titleRes, countdown)

        } else {
            // At zero, every later tick calls close again while busy is false; while busy is true,
            // it waits for the reply instead.
            if (!busy) {
                // close dialog
                viewState.close()
            }
        }
    }

    /**
     * A failed send also ends the pending request. The dialog stays open with URGENT_ISSUE shown,
     * and confirm can be used again.
     */
    override fun onError(type: RequestType) {
        busy = false
        viewState.hideConfirmProgress()
        viewState.showCancelProgress()
        viewState.showError(ErrorCodes.URGENT_ISSUE)
    }


}
