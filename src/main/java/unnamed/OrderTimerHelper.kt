/*
 * Keeps one process-wide timer for the executing order and keeps it in step with the server.
 * Timing arrives through syncWithOrder, applyOrderData or a RESET reply, and restoreFromJson turns
 * it into the state, start time, free minutes and pause total. While the state is RUNNING or
 * ON_PAUSE, a repeating ticker calls tick every 250 ms; tick grows the pause total and recomputes
 * the counted seconds, and listeners get onTick and onStateChanged. All work is gated on the
 * GRUZ_ORDER_TIMER feature flag, and cancel returns every field to its unbound defaults.
 */
package unnamed

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.json.JSONObject

object OrderTimerHelper : CallbackRegistry<OrderTimerHelper.TimerListener>(), ExecutingOrders.StateListener {
    interface TimerListener {
        fun onTick(state: TimerState, total_secs: Long, on_pause_secs: Long)
        fun onStateChanged(state: TimerState)
    }

    /**
     * Codes are sent to the server by requestState and read back from the "state" field; fromCode
     * gives null for an unknown code and callers then fall back to DEFAULT.
     */
    enum class TimerState(val state: Int) {
        DEFAULT(-1),
        RUNNING(0),
        ON_PAUSE(1),
        RESET(2),
        FINISHED(3);

        companion object {
            fun fromCode(state: Int): TimerState? {
                for (s in values()) {
                    if (s.state == state) return s
                }
                return null
            }
        }
    }

    /**
     * -1 means no order is bound; it is set by restoreFromJson or requestState and reset by
     * cancel.
     */
    var orderId: Long = -1L
        private set
    var state: TimerState = TimerState.DEFAULT
        private set

    /**
     * Used by loadState to throttle reloads to one per 15 seconds; cancel resets it to -1 so the
     * next load is never throttled.
     */
    private var lastSyncTime: Long = -1L
    private var startTime: Long = -1L
    /**
     * Total pause time: restoreFromJson seeds it from "tp", tick adds 250 ms per tick while
     * paused, and calcSecondsLeft subtracts it.
     */
    private var elapsedMillis: Long = 0L
    /**
     * Holds calcSecondsLeft's result, the seconds since start beyond free minutes and pause time.
     */
    var remainingSecs: Long = 0L
        private set
    private var freeMinutes: Int = 0

    private var ticker = RepeatingTimer()

    /**
     * Loads only when the flag is on, an order is executing, the driver status counts as arrived,
     * and the timer is not already bound to that same order.
     */
    fun syncWithOrder() {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) return
        val order = ExecutingOrders.getExecutingOrder() ?: return

        if (!isCarArrived(WorkStatusManager.status)) return
        if (state != TimerState.DEFAULT) {
            if (orderId == order.orderId) return
        }

        logDebug("GruzOrderTimerHelper", "sync_state")

        // True only when switching from another order, e.g. bound to order 5 in RUNNING while
        // order 7 executes, so the 15-second throttle is skipped.
        val load_anyway = state != TimerState.DEFAULT && (orderId != order.orderId)
        loadState(order.orderId, load_anyway)
    }

    private fun loadState(order_id: Long, load_anyway: Boolean) {
        if (!load_anyway) {
            if ((System.currentTimeMillis() - lastSyncTime) < TimeUnit.SECONDS.toMillis(15L)) {
                return
            }
        }
        logDebug("GruzOrderTimerHelper", "load_timer_state_and_sync")
        // Stamped before the request goes out, so a failed request still blocks retries for the
        // rest of the window.
        lastSyncTime = System.currentTimeMillis()

        RequestSender.sendWithCache(PultRequests.GruzOrderTimerApi.getTimerState(order_id), { resp ->
            val synced: Boolean = resp.optInt("status") == 1 && resp.has("gtr")
            if (synced) {
                val gtr: JSONObject = resp.getJSONObject("gtr")
                val new_state: TimerState = TimerState.fromCode(gtr.optInt("state", -1)) ?: TimerState.DEFAULT
                // Without a finish stamp, only RUNNING or ON_PAUSE is restored; any other state
                // asks the server to RESET, and the RESET reply is then restored through
                // requestState.
                if (!gtr.has("f")) {
                    if (new_state == TimerState.RUNNING || new_state == TimerState.ON_PAUSE) {
                        restoreFromJson(gtr, order_id)
                    } else {
                        requestState(order_id, TimerState.RESET)
                    }
                } else {
                    restoreFromJson(gtr, order_id)
                }
            } else {
                cancel()
            }
        }, { _, _ ->
            cancel()
        })
    }

    fun applyOrderData(gtr: JSONObject, order_id: Long) {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) return
        // Skips data for the order already bound in a non-default state, so a running timer is not
        // rebuilt from order data.
        if (state != TimerState.DEFAULT && orderId == order_id) return

        restoreFromJson(gtr, order_id)
    }

    /**
     * The state from "state" is applied first and then overridden by FINISHED when "f" parses to a
     * positive time; an empty, unparseable or non-positive "f" is ignored.
     */
    private fun restoreFromJson(json: JSONObject, order_id: Long) {
        val new_state: TimerState = TimerState.fromCode(json.optInt("state", -1)) ?: TimerState.DEFAULT
        changeState(new_state)

        var fin: Calendar? = null
        try {
            val f_str = json.optString("f")
            if (f_str.isNotEmpty()) {
                fin = DateFormats.dateTimeFull.parseCalendarWithZone(f_str, ServerTime.instance.getTimeZone())
                if (fin != null) {
                    if (fin.timeInMillis <= 0) {
                        fin = null
                    }
                }
            }
        } catch (e: Exception) {
        }
        if (fin != null) changeState(TimerState.FINISHED)

        if (state == TimerState.RUNNING || state == TimerState.ON_PAUSE || state == TimerState.FINISHED) {
            orderId = order_id

            val s = DateFormats.dateTimeFull.parseCalendarWithZone(json.optString("s"), ServerTime.instance.getTimeZone())
            val m = DateFormats.dateTimeFull.parseCalendarWithZone(json.optString("m"), ServerTime.instance.getTimeZone())
            freeMinutes = json.optInt("fm")
            startTime = s?.timeInMillis ?: -1L

            logDebug("LKJLKJ87", (ServerTime.instance.getServerTimeMillis() - startTime).toString())
            val tp = json.optLong("tp")
            val millis_at_pause = m?.timeInMillis ?: -1L
            // While paused, the time since the pause stamp is added to the stored total: "m" 30 s
            // ago and "tp" 120 give 150000 ms.
            elapsedMillis = if (state == TimerState.ON_PAUSE && millis_at_pause > 0L) {
                (ServerTime.instance.getServerTimeMillis() - millis_at_pause) + (tp * 1000)
            } else {
                tp * 1000
            }

            // A finished timer is measured up to the finish time and stays fixed; if the state is
            // FINISHED but "f" gave no time, remainingSecs keeps its previous value.
            if (state == TimerState.FINISHED) {
                if (fin != null) {
                    remainingSecs = calcSecondsLeft(fin.timeInMillis)
                }
            } else {
                remainingSecs = calcSecondsLeft(ServerTime.instance.getServerTimeMillis())
            }

            if (state == TimerState.RUNNING || state == TimerState.ON_PAUSE) {
                startTicker()
            }
        } else {
            cancel()
        }
    }

    /**
     * Rounds up to the next multiple of the minute step: step 15 and 17 minutes gives 17 % 15 = 2,
     * plus 13, so 30. Zero or negative minutes, or a step of zero or less, come back unchanged.
     */
    fun roundToStep(mins: Int): Int {
        if (mins <= 0) return mins

        var ret_val: Int = mins
        val rounding_step: Int = PultSettings.minuteStep().value
        if (rounding_step > 0) {
            val modulo = mins % rounding_step
            if (modulo != 0) {
                val diff = rounding_step - modulo
                ret_val += diff
            }
        }
        return ret_val
    }

    val remainingMinutes: Int
        get() {
            val order = ExecutingOrders.getExecutingOrder() ?: return 0

            // Rounds the counted seconds up to whole minutes and subtracts the order's
            // gruzOrderMinutes: 125 s becomes (125 + 55) / 60 = 3.
            val minutes = ((remainingSecs + (60 - (remainingSecs % 60))) / 60) - order.gruzOrderMinutes
            if (minutes > 0) {
                return roundToStep(minutes.toInt())
            }
            return 0
        }

    val elapsedSeconds: Long
        get() = elapsedMillis / 1000

    val isActive: Boolean
        get() = (state == TimerState.RUNNING) || (state == TimerState.ON_PAUSE)

    fun isActiveForOrder(order_id: Long): Boolean {
        return this.isActive && orderId == order_id
    }

    /**
     * With the flag off it returns without calling the callback; a timer that is inactive or bound
     * to another order reports false.
     */
    fun togglePause(order_id: Long, callback: ((success: Boolean)->Unit)? = null) {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) {
            return
        }

        if (!((state == TimerState.RUNNING) || (state == TimerState.ON_PAUSE)) || orderId != order_id) {
            callback?.invoke(false)
            return
        }

        if (state == TimerState.RUNNING) {
            requestState(order_id, TimerState.ON_PAUSE, callback)
        } else {
            requestState(order_id, TimerState.RUNNING, callback)
        }
    }

    /**
     * Returns true even when no request is sent because the timer is already bound to this order,
     * and in that case the callback is never called.
     */
    fun startRunning(callback: (res: Boolean) -> Unit): Boolean {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) {
            return false
        }

        val order = ExecutingOrders.getExecutingOrder() ?: return false
        if (state == TimerState.DEFAULT || orderId != order.orderId) {
            requestState(order.orderId, TimerState.RUNNING, callback)
        }
        return true
    }

    /**
     * Only RESET takes timing data from the response. Other states change locally and keep the
     * current start time and pause total; a timer started for another order then reloads its timing.
     */
    fun requestState(order_id: Long, state: TimerState, callback: ((res: Boolean) -> Unit)? = null) {
        logDebug("GruzOrderTimerHelper", "set_state ${state} ${order_id}")
        RequestSender.sendWithCache(PultRequests.GruzOrderTimerApi.setTimerState(order_id, state.state), { resp ->
            val success: Boolean = resp.optInt("status") == 1;
            if (success) {
                if (state == TimerState.RESET) {
                    val gtr: JSONObject = resp.getJSONObject("gtr")
                    restoreFromJson(gtr, order_id)
                } else {
                    // When the order differs, orderId is rebound and loadState is forced past its
                    // throttle.
                    val is_new_order = orderId != order_id
                    changeState(state)
                    if (is_new_order) {
                        orderId = order_id
                        loadState(order_id, true)
                    }
                }
                callback?.invoke(true)
            } else {
                callback?.invoke(false)
            }
        }, { _, _ ->
            callback?.invoke(false)
        })
    }

    /**
     * Returns true whenever an order exists, but only sends the request while RUNNING or ON_PAUSE;
     * otherwise the callback is not called. Server status 1 or 2 counts as success, and a
     * non-empty custom_msg becomes the error's message.
     */
    fun finish(mins: Int, callback: (success: Boolean, error: ErrorCodes.ErrorInfo?) -> Unit): Boolean {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) {
            logDebug("GruzOrderTimerHelper", "finish, f_not_allowed")
            return false
        }

        val order = ExecutingOrders.getExecutingOrder()
        if (order == null) {
            logDebug("GruzOrderTimerHelper", "finish, order is null")
            return false
        }

        if (state == TimerState.RUNNING || state == TimerState.ON_PAUSE) {
            RequestSender.sendWithCache(PultRequests.GruzOrderTimerApi.setTimerFinished(order.orderId, mins), { resp ->
                val success: Boolean = resp.optInt("status") == 1 || resp.optInt("status") == 2;
                if (success) {
                    changeState(TimerState.FINISHED)
                    callback.invoke(true, null)
                } else {
                    val custom_msg = resp.optString("custom_msg")
                    var errorInfo: ErrorCodes.ErrorInfo? = null
                    if (custom_msg.length > 0) {
                        errorInfo = ErrorCodes.withCustomMessage(ErrorCodes.unknownError(), custom_msg)
                    }
                    callback.invoke(false, errorInfo)
                }
            }, { _, _ -> callback.invoke(false, null) })
        }
        return true
    }

    // Seconds since start, minus the free minutes and the time spent on pause
    private fun calcSecondsLeft(anchor_time: Long): Long {
        return ((anchor_time - startTime) / 1000) - (freeMinutes * 60) - (elapsedMillis / 1000)
    }

    private fun startTicker() {
        if (!ticker.isRunning()) {
            logDebug("GruzOrderTimerHelper", "start_timer")
            // The first tick comes after 50 ms and then every 250 ms; tick relies on that 250 ms
            // period when it grows the pause total.
            ticker.start({
                tick()
            }, 50L, 250L, TimeUnit.MILLISECONDS)
        }
    }

    fun stopTicker() {
        logDebug("GruzOrderTimerHelper", "stop_timer")
        ticker.stop()
    }

    private fun tick() {
        val prevElapsedSecs = elapsedMillis / 1000
        if (state == TimerState.ON_PAUSE) {
            elapsedMillis += 250L
        }
        val elapsedSecs = elapsedMillis / 1000

        // Listeners are notified only when the whole pause second changes or the counted seconds
        // change, so a pause ticking four times a second fires about once per second.
        var should_notify = prevElapsedSecs != elapsedSecs
        // Recomputed while running, or while the value is zero or below, and only once the start
        // time is known, since -1 marks it unset.
        if (state == TimerState.RUNNING || (remainingSecs <= 0)) {
            if (startTime > 0L) {
                val calcRemainingSecs = calcSecondsLeft(ServerTime.instance.getServerTimeMillis())
                if (remainingSecs != calcRemainingSecs) {
                    remainingSecs = calcRemainingSecs
                    should_notify = true
                }
            }
        }

        if (should_notify) {
            for (reg: TimerListener in copyCallbacks()) {
                reg.onTick(state, remainingSecs, elapsedSecs)
            }
        }
    }

    fun clear() {
        cancel()
    }

    /**
     * Does nothing for the same state, so listeners never get a repeated notification; the ticker
     * runs exactly while the state is RUNNING or ON_PAUSE.
     */
    private fun changeState(value: TimerState) {
        if (state != value) {
            state = value
            logDebug("GruzOrderTimerHelper", "state_changed ${state}")
            if (state == TimerState.RUNNING || state == TimerState.ON_PAUSE) {
                startTicker()
            } else {
                stopTicker()
            }
            for (reg: TimerListener in copyCallbacks()) {
                reg.onStateChanged(state)
            }
        }
    }

    /**
     * The state change, with its ticker stop and listener calls, happens before the fields are
     * reset, so listeners still see the old order id and timing.
     */
    fun cancel() {
        logDebug("GruzOrderTimerHelper", "cancel")
        changeState(TimerState.DEFAULT)
        orderId = -1L
        lastSyncTime = -1L
        startTime = -1L
        remainingSecs = 0L
        elapsedMillis = 0L
        freeMinutes = 0
    }

    /**
     * Only CLIENT_IN_CAR and AT_UNLOADING count as arrived; syncWithOrder and onOrderStatusChanged
     * both rely on this check.
     */
    private fun isCarArrived(status: DriverStatus): Boolean {
        return (status == DriverStatus.CLIENT_IN_CAR) || (status == DriverStatus.AT_UNLOADING)
    }

    /**
     * Any status other than the two arrived ones drops the timer completely.
     */
    fun onOrderStatusChanged(status: DriverStatus) {
        if (!isCarArrived(status)) {
            cancel()
        }
    }

    override fun onValueChanged() {
        cancel()
    }

    override fun onExecutingOrderSet(order: OrderModel) {
        //no-op
    }

    override fun onCleared() {
        //no-op
    }
}
