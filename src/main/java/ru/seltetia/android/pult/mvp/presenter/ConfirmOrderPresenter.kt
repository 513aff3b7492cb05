/*
 * Drives the screen where a driver accepts or declines an offered order within a time limit.
 * handleIntent loads the order from an intent and starts a repeating timer. Each tick updates the
 * countdown, plays reminder sounds, and calls onConfirmationTimeout once DriverState reports that
 * the limit has passed. confirmOrder sends a default or on-tomorrow confirm request, and the
 * answer comes back through the TransactionCallbacks registration made in onFirstViewAttach.
 * There, onResponse and onError decide whether to close the window or re-enable the button.
 * confirmOrder sets isOrderTaken, and any confirm response, any confirm error and handleIntent
 * clear it; while it is set, repeated confirms and cancelByUser are ignored.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.ErrorCodes

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.application.PultApp
import unnamed.ApiErrors
import unnamed.AppSettings
import unnamed.BaseResponse
import unnamed.ConfirmOrderActivityView
import unnamed.DriverState
import unnamed.ErrorResponse
import unnamed.OrderConfirmation
import unnamed.OrderResponse
import unnamed.OrderToConfirmModel
import unnamed.PultRequests
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ScreenUtils
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager
import unnamed.getIntentExtra
import unnamed.logDebug
import java.util.concurrent.TimeUnit

@InjectViewState
class ConfirmOrderPresenter : MvpPresenter<ConfirmOrderActivityView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Last whole second handled by onTimerTick. The value -1 makes the first tick after startTimer
     * always count as a new second, so display and sound logic run at most once per second however
     * often the timer ticks.
     */
    private var lastSecond = -1
    /**
     * Number of new seconds to hold back the regular reminder after the urgent sound. onTimerTick
     * counts it down once per new second, and the regular sound may play only when it is 0.
     */
    private var count = 0
    /**
     * Time of the last reminder sound or of the last handled intent. onTimerTick measures whole
     * seconds from it to space reminders by the retry interval.
     */
    private var receivedAt: Long = -1L

    /**
     * Prefixed to every log line, so entries from different presenter instances can be told apart.
     */
    private val instanceId: Int = System.identityHashCode(this)
    /**
     * Read by onConfirmPressed to ignore presses during the first second of this presenter's life.
     */
    private val createdAt: Long = System.currentTimeMillis()
    private val defaultInterval: Int = 2

    /**
     * Created on the first startTimer call and reused when the timer is started again.
     */
    private var timer: RepeatingTimer? = null

    /**
     * The timer and callbacks stop before updateScreen runs. updateScreen decides from keepScreen
     * whether saved screens are kept or deleted.
     */
    override fun onDestroy() {
        super.onDestroy()

        stopTimer()
        TransactionCallbacks.unregister(this)

        updateScreen()

        WorkStatusManager.LogBuffer.enableLog()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        WorkStatusManager.markStarted()

        // Responses to these three request types reach onResponse or onError until onDestroy
        // unregisters this presenter.
        TransactionCallbacks.register(
            this, RequestType.UNLOCK_ORDER,
            RequestType.CONFIRM_ORDER_DEFAULT,
            RequestType.CONFIRM_ORDER_ON_TOMORROW
        )
    }

    /**
     * View updates are posted to the main-thread handler. Once unroll is set the tick does
     * nothing, so onConfirmationTimeout fires once per startTimer.
     */
    private fun onTimerTick() {
        if (unroll) {
            return
        }

        val remainingTime: Long = getRemainingMillis()
        // toSeconds truncates toward zero: 17500 ms gives 17, -300 ms gives 0 and -1200 ms gives
        // -1.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingTime).toInt()

        var isOrderTomorrow = false
        // Only a new, non-negative second runs the display and sound logic. Further ticks in the
        // same second, and ticks after the limit, take the else branch and only refresh the view.
        if (lastSecond != seconds && seconds >= 0) {
            lastSecond = seconds

            handler.post({
                showTimeLeft(remainingTime, seconds)
            })

            if (order?.on_tomorrow == true) {
                isOrderTomorrow = true
            }

            var interval: Int = getRetryInterval()
            // On-tomorrow offers wait twice as long between reminders: a retry interval of 3 s
            // becomes 6 s.
            if (isOrderTomorrow) {
                interval *= 2
            }

            // Urgent sound at half the limit, with integer division: an offer time of 31 s gives 15 s left.
            // With interval 2, count becomes 2 here and is decremented to 1 at once.
            if (seconds == DriverState.timeToShowOrder() / 2) {
                SoundPlayer.playSound(SoundRepository.SoundKind.URGENTLY_CONFIRM_ORDER)

                count = Math.min(interval, 4)
            }
            if (count > 0) {
                count--
            }

            // diff is the whole seconds since receivedAt. A reminder plays when diff is a non-zero
            // multiple of interval and no urgent hold is pending, then receivedAt restarts from
            // now. Example: with interval 2, diff 4 plays the sound and diff 3 waits.
            val diff: Long = (System.currentTimeMillis() - receivedAt) / 1000
            if (count <= 0 && diff != 0L && diff % interval == 0L) {
                receivedAt = System.currentTimeMillis()
                if (isOrderTomorrow) {
                    SoundPlayer.playSound(
                        SoundRepository.SoundKind.CONFIRM_ORDER_ON_TOMORROW,
                        SoundPlayer.VibrationPattern.LONG
                    )
                } else {
                    // order!! relies on handleIntent having stored an order before it calls
                    // startTimer. Orders with a positive minimalka get a sound of their own.
                    SoundPlayer.playSound(
                        if (order!!.minimalka > 0) SoundRepository.SoundKind.CONFIRM_ORDER_WITH_MIN_COST
                        else SoundRepository.SoundKind.CONFIRM_ORDER,
                        SoundPlayer.VibrationPattern.LONG
                    )
                }
            }
        } else {
            handler.post({
                showTimeLeftFallback(remainingTime, seconds)
            })

        }

        // Checked on every tick, not only on new seconds. Once the elapsed offer time reaches
        // timeToShowOrder, unroll stops further ticks and the timeout path closes the window and
        // sends a dismiss.
        if (DriverState.sinceLastOrderOffer(TimeUnit.SECONDS) >= DriverState.timeToShowOrder()) {
            unroll = true
            onConfirmationTimeout()

        }

    }

    /**
     * Goes negative once the limit has passed. Example: an offer time of 30 s, 12500 ms since the offer gives 17500.
     */
    fun getRemainingMillis(): Long {
        return DriverState.timeToShowOrder() * 1000 -
            DriverState.sinceLastOrderOffer(TimeUnit.MILLISECONDS)
    }

    /**
     * A setting <= 0 falls back to 2 s. A setting at or above the limit is halved from the limit:
     * setting 40 with an offer time of 30 s gives 15.
     */
    fun getRetryInterval(): Int {
        val intervalS = AppSettings.Prefs.confirmSoundInterval().value
        return if (intervalS <= 0) {
            2
        } else {
            if (intervalS >= DriverState.timeToShowOrder()) {
                DriverState.timeToShowOrder() / 2
            } else {
                intervalS
            }
        }
    }

    private fun showTimeLeft(remainingTime: Long, seconds: Int) {
        viewState.showTimer(remainingTime.toInt(), seconds)
    }

    private fun showTimeLeftFallback(remainingTime: Long, seconds: Int) {
        viewState.showTimer(remainingTime.toInt(), seconds)
    }

    /**
     * The order on screen. It is replaced by handleIntent, or by an ORDER_NOT_FOUND response that
     * carries a new order.
     */
    private var order: OrderToConfirmModel? = null
    /**
     * Counts every response over this presenter's life and is never reset. Temporary errors close
     * the window once it reaches 3.
     */
    private var responseCount = 0
    /**
     * Set by onTimerTick at timeout and cleared by startTimer.
     */
    private var unroll: Boolean = false

    /**
     * Cleared by confirmOrder and read by updateScreen when the presenter is destroyed.
     */
    private var keepScreen: Boolean = true

    /**
     * While false, force sends a dismiss request; handleIntent resets it to false for each new
     * order.
     */
    private var close = false

    /**
     * Confirm responses first clear isOrderTaken, so the user can confirm again if the window
     * stays open. Every response counts toward responseCount and hides the progress indicator.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {

        var completed = false

        when (type) {
            RequestType.CONFIRM_ORDER_DEFAULT,
            RequestType.CONFIRM_ORDER_ON_TOMORROW -> {
                this.isOrderTaken = false
            }
            else -> {}
        }

        logEvent("$type ${response.javaClass.simpleName}")
        this.responseCount++
        viewState.hideProgress()
        if (response is ErrorResponse) {
            val errorS = response.error
            // Temporary and retry-later errors re-enable the button for the first two responses
            // and close the window from the third on. Because every response counts, such an error
            // arriving as the third response closes the window even if the first two succeeded.
            if (errorS == ApiErrors.temporaryError() || errorS == ApiErrors.retryLaterError()) {
                if (this.responseCount >= 3) {
                    finishWithStatus(response.status, response.error)
                } else {
                    viewState.enableConfirmButton()
                }
                viewState.showError(response.error)
            } else if (errorS == ApiErrors.denialError() || errorS == ApiErrors.rejectionError() || errorS == ApiErrors.blockError()) {
                finishWithError(response.error)
            } else if (errorS == ApiErrors.restrictionError()) {
                finishWithError(response.error)
            } else {
                finishWithStatus(response.status, response.error)
            }
        } else {
            // Taken, confirmed and outdated results close the window. ORDER_NOT_FOUND shows a
            // replacement order if the response carries one, and closes otherwise. Any other
            // result, or a response that is not an OrderResponse, falls through to the status
            // switch below.
            if (response is OrderResponse) {
                when (response.result) {
                    OrderResponse.OrderResult.ORDER_ALREADY_TAKEN -> {
                        finishWithStatus(response.status)
                        completed = true
                    }
                    OrderResponse.OrderResult.CONFIRMED -> {
                        finishWithStatus(response.status)
                        completed = true
                    }
                    OrderResponse.OrderResult.ORDER_NOT_FOUND -> {
                        if (response.status == 2) {
                            viewState.showError(ApiErrors.orderUnavailableError())
                        }
                        if (response.order != null) {
                            order = response.order
                            viewState.showOrder(order!!)
                            completed = true
                        } else {
                            logEvent("ORDER_NOT_FOUND, new_order is NULL")
                            closeWindow()
                            completed = true
                        }
                    }
                    OrderResponse.OrderResult.NEED_UPDATE_ORDER -> {
                        finishWithStatus(response.status, ApiErrors.orderOutdatedError())
                        completed = true
                    }
                    else -> {}
                }
            }
            if (!completed) {
                // Status 1 closes the window. Status 0 shows the unavailable error and lets the
                // user try again. Any other status closes with an unexpected-response error.
                when (response.status) {
                    1 -> {
                        logEvent("can't processed response")
                        closeWindow()
                    }
                    0 -> {
                        viewState.showError(ApiErrors.orderUnavailableError())
                        viewState.enableConfirmButton()
                    }
                    else -> closeWindow(ApiErrors.unexpectedResponseError())
                }
            }
        }

    }

    private var isOrderTaken = false

    /**
     * While a confirm request is pending, back shows an in-progress message instead of hiding the
     * dialog.
     */
    fun onBackPressed() {
        WorkStatusManager.LogBuffer.appendLog("Back pressed")
        logEvent("onBackPressed")
        if (isOrderTaken) {
            viewState.showMessage(R.string.server_request_confirm_order_in_progress)
        } else {
            viewState.hideConfirmDialog()
        }
    }

    fun onExitConfirmed() {
        WorkStatusManager.LogBuffer.appendLog("Exit confirmed")
        logEvent("onExitConfirmed")
        force()
    }

    /**
     * A press within 1000 ms of creation shows the empty state and sends nothing; for example, a
     * press after 400 ms is not sent.
     */
    fun onConfirmPressed() {

        if (System.currentTimeMillis() - createdAt < 1000) {
            viewState.showEmptyState()
        } else {
            confirmOrder()
        }
    }

    fun confirmOrderAction() {
        confirmOrder()
    }

    fun onConfirmationTimeout() {
        WorkStatusManager.LogBuffer.appendLog("Confirmation timeout")
        logEvent("confirmationTimeout")
        stopTimer()
        force()
    }

    /**
     * The isOrderTaken guard makes double taps send one request. Stopping the timer and clearing
     * keepScreen happen before any request is built. Without an order, or with an id of 0 or less,
     * the window closes with no request and isOrderTaken stays set.
     */
    fun confirmOrder() {
        if (isOrderTaken) {
            return
        }
        isOrderTaken = true
        stopTimer()
        keepScreen = false

        WorkStatusManager.LogBuffer.appendLog("OK, took the order")
        logEvent("confirm_order")
        viewState.disableConfirmButton()
        viewState.showProgress()
        if (order != null) {
            val oid: Long = order!!.id
            if (oid > 0) {
                if (order?.on_tomorrow == true) {
                    RequestSender.send(
                        PultRequests.OrderApi.confirmOnTomorrow(
                            oid, order!!.update_version,
                            order!!.comeFrom, order!!.s_id, order!!.accept_order_hash
                        )
                    )
                } else {
                    RequestSender.send(
                        PultRequests.OrderApi.confirm(
                            oid, order!!.update_version,
                            order!!.comeFrom, order!!.s_id, order!!.accept_order_hash
                        )
                    )
                }
            } else {
                logEvent("oid <= 0 (${order?.id})")
                closeWindow()
            }
        } else {
            // order is null on this branch, so the logged id is always the text null.
            logEvent("oid is NULL (${order?.id?.toString() ?: "null"})")
            closeWindow()
        }
    }

    /**
     * Ignored while a confirm request is pending; otherwise it closes and dismisses the same way a
     * timeout does.
     */
    fun cancelByUser() {
        if (isOrderTaken) {
            return
        }
        WorkStatusManager.LogBuffer.appendLog("Cancelled by user")
        logEvent("cancelByUser")
        force()
    }

    /**
     * Closes first, passing the optional error to the view, then logs the status and the error
     * code if there is one.
     */
    fun finishWithStatus(s: Int, error: ErrorCodes.ErrorInfo? = null) {
        logEvent("close s=$s err=$error")
        closeWindow(error)
        if (error != null) {
            WorkStatusManager.LogBuffer.appendLog("Destroy [s: $s, code: ${error.code}]")
        } else {
            WorkStatusManager.LogBuffer.appendLog("Destroy [s: $s]")
        }
    }

    fun finishWithError(error: ErrorCodes.ErrorInfo) {
        viewState.showOrderError(error)
        WorkStatusManager.LogBuffer.appendLog("Destroy [code: ${error.code}]")
        logEvent("close err=$error")
    }

    private var context: Context? = null

    private fun closeAsync() {
        closeWindow()
    }

    /**
     * Hands error, which may be null, to the view, then broadcasts the close action. It uses the
     * context from setContext, or the application context if none was set.
     */
    fun closeWindow(error: ErrorCodes.ErrorInfo? = null) {
        viewState.showPaymentError(error)

        val appContext = context ?: PultApp.getAppContext()
        appContext.sendBroadcast(
            Intent("ru.seltetia.android.pult.action.CLOSE_CONFIRM_ORDER_WINDOW")
        )
    }

    /**
     * The close runs later on the main thread, while the dismiss request is sent at once, provided
     * close is false.
     */
    fun force() {
        handler.post({
            closeAsync()
        })
        if (!close) {
            RequestSender.send(PultRequests.OrderApi.dismiss())
        }
    }

    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Resets isOrderTaken the same way onResponse does, then shows the connection error and
     * re-enables the button so the user can try again.
     */
    override fun onError(type: RequestType) {

        when (type) {
            RequestType.CONFIRM_ORDER_DEFAULT,
            RequestType.CONFIRM_ORDER_ON_TOMORROW -> {
                this.isOrderTaken = false
            }
            else -> {}
        }
        viewState.showError(ApiErrors.connectionError())
        viewState.hideProgress()
        viewState.enableConfirmButton()
        logEvent("error $type")
        WorkStatusManager.LogBuffer.appendLog("Err, connection ${type.name}")
    }

    fun logEvent(text: String) {
        logDebug("ConfirmOrderL", "$instanceId $text")
    }

    /**
     * Main-looper handler; every post from timer ticks and from force runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Called from onDestroy. While keepScreen holds and the order has a non-empty s_id, screens
     * are sent under that id. Otherwise, including after confirmOrder, all screens are deleted.
     */
    fun updateScreen() {
        if (keepScreen) {
            val uuid = order?.s_id
            if (uuid != null && uuid.isNotEmpty()) {
                ScreenUtils.sendScreens(context ?: PultApp.getAppContext(), uuid)
            } else {
                ScreenUtils.deleteAll(context ?: PultApp.getAppContext())
            }
        } else {
            ScreenUtils.deleteAll(context ?: PultApp.getAppContext())
        }
    }

    /**
     * lastSecond and unroll are reset even when the timer is already running, so a new order
     * starts its countdown display and timeout check afresh. The progress maximum is the remaining
     * time at the moment of the call.
     */
    fun startTimer() {
        lastSecond = -1
        unroll = false

        if (timer?.isRunning() == true) {
            return
        }

        viewState.setMaxProgress(getRemainingMillis().toInt())
        if (timer == null) {
            timer = RepeatingTimer()
        }
        timer!!.start(
            { onTimerTick() },
            1L,
            50L,
            TimeUnit.MILLISECONDS
        )

    }

    fun stopTimer() {
        if (timer != null) {
            timer!!.stop()
        }
    }

    /**
     * receivedAt and isOrderTaken are reset for every intent, even a repeated one. An intent
     * without an order closes the window with a missing-order error, whether or not an order is
     * already shown.
     */
    fun handleIntent(intent: Intent) {
        val processedOrder =
            intent.getIntentExtra("EXTRA_ORDER", OrderToConfirmModel::class.java)
        receivedAt = System.currentTimeMillis()

        this.isOrderTaken = false
        logEvent("received intent " + processedOrder?.id)
        if (order == null && processedOrder == null) {
            logEvent("order is null 1")
            closeWindow(ApiErrors.orderMissingError())
        } else if (processedOrder != null) {
            // The same id and the same update_version as the current order means a repeat, so it
            // returns before the view or the timer is touched.
            if (order != null && order!!.id == processedOrder.id) {
                if (order != null && order!!.update_version == processedOrder.update_version) {
                    return
                }
            }

            if (order != null) {
                viewState.resetOrder()
            }

            logEvent("received order " + processedOrder.id)

            order = processedOrder
            close = false

            // Announces the new order id to callbacks registered for SERVICE_PROCESSING.
            TransactionCallbacks.dispatchResponse(
                RequestType.SERVICE_PROCESSING,
                OrderConfirmation(processedOrder.id, true)
            )

            viewState.showOrder(order!!)

            if (AppSettings.Prefs.showOrderDescription().value) {
                viewState.showDescription(processedOrder.g_note ?: "")
            } else {
                viewState.hideDescription()
            }
            // Called only after order is set, which onTimerTick's order!! depends on.
            startTimer()

            val idOrder = order?.s_id ?: ""

            WorkStatusManager.LogBuffer.logId = idOrder
        } else {

            logEvent("order is null 2")
            closeWindow(ApiErrors.orderMissingError())
        }
    }

}
