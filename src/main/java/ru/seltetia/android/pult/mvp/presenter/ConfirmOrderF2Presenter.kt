/*
 * Runs a timed offer dialog for one order, with the time limit read from DriverState rather than
 * counted locally. loadIntent stores the order, announces it as SERVICE_PROCESSING and shows it.
 * It then starts a once-per-second tick that shows the remaining seconds, plays a warning near the
 * end, and unlocks the order and closes when time runs out. confirmOrder stops that tick and sends
 * the confirmation; the reply, delivered through TransactionCallbacks, decides whether to show an
 * error, replace the order or close. The flags confirmSent and timedOut keep the confirmation and
 * the timeout close from running twice.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ConfirmOrderView
import unnamed.DriverState
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.OrderConfirmation
import unnamed.OrderResponse
import unnamed.OrderToConfirmModel
import unnamed.PultRequests.OrderApi
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager
import unnamed.logDebug

@InjectViewState
class ConfirmOrderF2Presenter : MvpPresenter<ConfirmOrderView>(),
    TransactionCallbacks.TransactionCallback {
    /**
     * Set by loadIntent, and replaced by an ORDER_NOT_FOUND reply that carries a model.
     */
    var order: OrderToConfirmModel? = null

    /**
     * Bound to the main looper; countdown updates and the final close are posted through it.
     */
    val handler: Handler
    var countdownTimer: RepeatingTimer? = null
    /**
     * Set once the offer time has run out, so later ticks do nothing; startCountdown clears it.
     */
    var timedOut = false
    /**
     * Guards against sending the confirmation twice. It is cleared by loadIntent and by a reply or
     * error for CONFIRM_ORDER_F2, CONFIRM_ORDER_DEFAULT or CONFIRM_ORDER_ON_TOMORROW.
     */
    var confirmSent = false

    init {
        handler = Handler(Looper.getMainLooper())
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (type == RequestType.CONFIRM_ORDER_F2 || type == RequestType.CONFIRM_ORDER_DEFAULT || type == RequestType.CONFIRM_ORDER_ON_TOMORROW) {
            confirmSent = false
        }

        // Pairs with the hideProgress call in confirmOrder.
        viewState.showProgress()
        // Set once a branch has handled the reply; the status switch below runs only for replies
        // that no branch handled.
        var allowClose = false
        when (response) {
        // error case
            is ErrorResponse -> {
                val error = response.error
                when (error) {
                    ErrorCodes.RETRY_ISSUE -> {
                        viewState.showErrorOnce(error)
                    }
                    // These codes only show a message and leave the dialog open, and RETRY_ISSUE
                    // does the same through showErrorOnce. Any other code closes the dialog
                    // through finishWithError.
                    ErrorCodes.HAS_ACTIVE_ORDER, ErrorCodes.LATE_TO_TAKE_ORDER, ErrorCodes.ORDER_DONT_EXISTS, ErrorCodes.ORDER_ALREADY_TAKEN_ME -> {
                        showError(error)
                    }
                    else -> finishWithError(response.status, response.error)
                }
                allowClose = true
            }
            is OrderResponse -> {
                when (response.result) {
                    OrderResponse.OrderResult.NEED_UPDATE_ORDER -> {
                        finishWithError(response.status, ErrorCodes.BAD_UPDATE_VERSION)
                        allowClose = true
                    }
                    OrderResponse.OrderResult.ORDER_ALREADY_TAKEN -> {
                        finishWithError(response.status)
                        allowClose = true
                    }
                    OrderResponse.OrderResult.ORDER_NOT_FOUND -> {
                        // Status 2 adds a one-time RETHINK_ORDER_INFO prompt. A reply with a model
                        // replaces the stored order and keeps the dialog open; a reply without one
                        // closes it.
                        if (response.status == 2) {
                            viewState.showErrorOnce(ErrorCodes.RETHINK_ORDER_INFO)
                        }
                        val model = response.order
                        if (model != null) {
                            order = model

                            viewState.showOrder(model)
                        } else {
                            viewState.closeWithError()
                        }
                        allowClose = true
                    }
                    OrderResponse.OrderResult.CONFIRMED -> {
                        // A confirmed order also closes the dialog, with no error code.
                        finishWithError(response.status)
                        allowClose = true
                    }
                    else -> {
                        // nothing
                    }
                }
            }
        }

        if (allowClose) {
            return
        }

        // Reached by OrderResponse results not listed above and by any other kind of reply. Status
        // 0 keeps the dialog open with a prompt, status 1 closes it with no code, and any other
        // status closes it through finishWithError.
        when (response.status) {
            0 -> {
                viewState.showErrorOnce(ErrorCodes.RETHINK_ORDER_INFO)
            }

            1 -> {
                viewState.closeWithError()
            }

            else -> {
                // An ErrorResponse always returns earlier, so this cast gives null here and the
                // code is always TOO_LATE.
                val error = (response as? ErrorResponse)?.error ?: ErrorCodes.TOO_LATE
                finishWithError(response.status, error)
            }
        }
    }

    /**
     * Closes the dialog and writes one F2 log line, which includes the error code only when one is
     * given.
     */
    fun finishWithError(status: Int, error: ErrorCodes.ErrorInfo? = null) {
        logDebug("ConfirmOrderF2", "close $status $error")
        viewState.closeWithError(error)
        if (error != null) {
            WorkStatusManager.LogBuffer.appendF2Log(
                "Destroy [s: $status, code: ${error.code}]"
            )
        } else {
            WorkStatusManager.LogBuffer.appendF2Log(
                "Destroy [s: $status]"
            )
        }
    }

    /**
     * Confirm order
     */
    fun confirmOrder() {
        if (confirmSent) return
        confirmSent = true
        // Stopping the countdown first means the timeout close cannot fire while the confirmation
        // is pending.
        cancelTimer()

        WorkStatusManager.LogBuffer.appendLog("OK, took the order")

        viewState.hideProgress()

        val ord = order
        // An order that is missing or has an id of 0 or less is not sent; the dialog closes
        // instead.
        if (ord != null && ord.id > 0) {
            RequestSender.send(
                request = OrderApi.confirmOrderF2(
                    orderId = ord.id,
                    updateVersion = ord.update_version,
                    acceptOrderHash = ord.accept_order_hash,
                    sId = ord.s_id,
                    sTm = ord.s_tm
                )
            )
        } else {
            viewState.closeWithError()
        }

    }

    /**
     * Request server to unlock order
     * Called on timeout and on close
     */
    fun closeOnTimeout() {
        WorkStatusManager.LogBuffer.appendF2Log("Close, timeout")
        cancelTimer()
        RequestSender.send(OrderApi.unlockOrder())

        // Posting to the main-looper handler makes the close run on that thread after this call
        // returns, from whichever thread this is called.
        handler.post { closeView() }
    }

    private fun closeView() {
        viewState.closeWithError()
    }

    override fun onError(type: RequestType) {
        if (type == RequestType.CONFIRM_ORDER_F2 || type == RequestType.CONFIRM_ORDER_DEFAULT || type == RequestType.CONFIRM_ORDER_ON_TOMORROW) {
            confirmSent = false
        }
        viewState.showErrorOnce(ErrorCodes.URGENT_ISSUE)
        viewState.showProgress()
        WorkStatusManager.LogBuffer.appendF2Log("Err, connection ${type.name}")
    }

    /**
     * Close by user
     */
    fun closeByUser() {
        WorkStatusManager.LogBuffer.appendF2Log("Close, by user")
        // Both log lines are written: the user one here, then the timeout one from closeOnTimeout.
        closeOnTimeout()
    }

    fun loadIntent(intent: Intent) {
        val newOrder = intent.getParcelableExtra<OrderToConfirmModel>("EXTRA_ORDER")
        confirmSent = false
        // With no extra and no stored order, the dialog closes with ORDER_MISSING. With a stored
        // order but no new extra, nothing changes and the countdown is not touched.
        if (order == null && newOrder == null) {
            // must have one
            viewState.closeWithError(ErrorCodes.ORDER_MISSING)
        } else if (newOrder != null) {
            // A new order whose id differs from the stored one also triggers showPaymentDone. The
            // same id, or no stored order, just replaces the order.
            if (order != null && order!!.id != newOrder.id) {
                order = newOrder
                viewState.showPaymentDone()
            } else {
                order = newOrder
            }

            val model = order!!
            val orderId = model.id
            // Other callbacks registered for SERVICE_PROCESSING receive this order id with true.
            TransactionCallbacks.dispatchResponse(
                RequestType.SERVICE_PROCESSING,
                OrderConfirmation(orderId, true)
            )

            viewState.showOrder(order!!)
            startCountdown()

            val logId = order?.s_id ?: ""
            WorkStatusManager.LogBuffer.logId = logId
        }
    }

    fun startCountdown() {
        // reset timer flag
        timedOut = false
        // The timer starts only when none exists or it is not running, for example after
        // cancelTimer. Its first tick comes after 1 ms and then one every second.
        if (countdownTimer == null || countdownTimer?.isRunning != true) {
            if (countdownTimer == null) {
                countdownTimer = RepeatingTimer()
            }
            countdownTimer!!.start(
                Runnable { countdownTick() },
                1L,
                1000L,
                TimeUnit.MILLISECONDS
            )
        }
    }

    private fun countdownTick() {
        if (timedOut) {
            // no more countdown ticks
            return
        }

        val remain = remainingSeconds
        // A negative remaining time is not shown.
        if (remain >= 0) {
            handler.post { showCountdown(remain) }
        }

        // With an F2 offer time of 30 s: after 25 s the remaining time is 5 and the sound plays; after 30 s the
        // remaining time is 0, which is shown and then the dialog closes.
        if (DriverState.sinceLastF2OrderOffer(TimeUnit.SECONDS) >= DriverState.timeToShowOrderF2()) {
            timedOut = true
            closeOnTimeout()
        } else {
            // play signal sound 5 seconds before the end
            val sec = remain
            // The warning sounds only when the remaining whole seconds equal exactly 5.
            if (sec > 0 && sec == 5L) {
                SoundPlayer.playSound(
                    SoundRepository.SoundKind.CONFIRM_ORDER_F2,
                    SoundPlayer.VibrationPattern.NORMAL
                )
            }
        }
    }

    /**
     * Equals the offer limit minus the seconds since the offer. With a 30 s limit and 12 s elapsed
     * it is 18, and it goes negative once the limit is passed.
     */
    val remainingSeconds: Long
        get() = DriverState.timeToShowOrderF2() - DriverState.sinceLastF2OrderOffer(TimeUnit.SECONDS)

    private fun showCountdown(val64: Long) {
        // Narrowed to Int for the view.
        val val32 = val64.toInt()

        viewState.showTimer(val32)
    }

    fun cancelTimer() {
        countdownTimer?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
        TransactionCallbacks.unregister(this)

        // Logging is switched back on once the timer has stopped and the callbacks have been
        // removed.
        WorkStatusManager.LogBuffer.enableLog()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(
            this,
            RequestType.UNLOCK_ORDER,
            RequestType.CONFIRM_ORDER_F2
        )
        // Plays the offer sound with a long vibration once, on first attach; this is separate from
        // the 5-second warning.
        SoundPlayer.playSound(
            SoundRepository.SoundKind.CONFIRM_ORDER_F2,
            SoundPlayer.VibrationPattern.LONG
        )
    }

    fun retryConfirm() {
        // The same confirmSent guard applies, so a retry while a confirmation is pending does
        // nothing.
        confirmOrder()
    }

    fun showError(error: ErrorCodes.ErrorInfo) {
        viewState.showErrorMessage(error)
    }
}
