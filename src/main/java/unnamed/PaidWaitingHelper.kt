/*
 * Times paid waiting for the driver's current executing order, in two phases: before the client is
 * in the car, where paid time begins after the tariff's free minutes, and during the trip.
 * startWaiting picks a tariff and starts a 50 ms repeating timer. Each tick works out the waiting
 * seconds from server time, records a start location once paid time begins, and sends the seconds
 * and price to WaitingListeners when the value changes. Driver status changes and executing-order
 * events start and stop the clock locally. Transit start and stop and minute edits go to the
 * server first, and the returned minutes and sums are written into the order before its driver
 * price is recalculated. stopWaiting clears the active flag, order id, seconds, location and
 * special tariff, but leaves state and startTime as they were.
 */
package unnamed

import android.location.Location
import java.util.Calendar
import java.util.concurrent.TimeUnit
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.SoundPlayer.PaidWaitingAnnouncer
import unnamed.ErrorCodes.ErrorInfo
import unnamed.FeatureFlags.Feature
import unnamed.PultSettings.OptionSettings

/**
 * A single shared instance that keeps the WaitingListener registry and listens for executing-order
 * and driver-status events, so all callers share the timing state below.
 */
object PaidWaitingHelper : CallbackRegistry<PaidWaitingHelper.WaitingListener>(), ExecutingOrders.StateListener, StatusListener {
    private const val TAG = "PaidWaitingHelper"

    /**
     * The last seconds value sent to listeners, so ticks that fire every 50 ms only notify when
     * the whole-second count changes.
     */
    private var lastSentSeconds: Long? = null
    private var active = false
    private var specialTariff: WaitingTariff? = null
    /**
     * -1 means no order is being timed; stopWaiting sets it back to -1, and retryPending does
     * nothing while it is -1.
     */
    private var orderId = -1L
    /**
     * Set only by startWaiting, so after a stop it still holds the phase of the last wait.
     */
    private var state = WaitingState.BEFORE_IN_CAR
    private var startTime: Calendar? = null
    private val timer = RepeatingTimer()
    /**
     * Negative while the free time before landing is still running, e.g. 300 free seconds and 120
     * seconds elapsed gives -180.
     */
    var waitingSeconds = 0L
        private set
    /**
     * Set while retryPending's transit stop or cancel request is in flight, so a second call does
     * not send another one.
     */
    private var stopPending = false

    val isActive: Boolean
        get() = active

    /**
     * Has no effect unless a wait is active.
     */
    fun reset() {
        stopWaiting()
    }

    override fun onCleared() {}

    fun isActiveFor(orderId: Long): Boolean {
        return this.orderId == orderId && active
    }

    fun getState(): WaitingState {
        return state
    }

    /**
     * Returns false and changes nothing if the paid-waiting feature is off, there is no executing
     * order or no tariff is found; otherwise it marks the wait active, stores the phase and start
     * time, and calls timer.start. It can be called while already active, and then it calls
     * timer.start again with the new start time without cancelling first.
     */
    fun startWaiting(startTime: Calendar, type: WaitingState): Boolean {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_AVAILABLE)) {
            return false
        }

        if (type == WaitingState.IN_TRANSIT) {
            // For a transit wait the start point is the latest fix, taken at once; the Location
            // copy constructor keeps later changes to LocationHelper's object out of it. This runs
            // even if the method then returns false.
            location = LocationHelper.recentLocation?.let { location ->
                Location(location)
            }
        }
        // Logs only when no wait was active, so a restart does not log "start" again.
        if (!active) {
            logDebug(TAG, "start")
        }
        val order = ExecutingOrders.getExecutingOrder()
        if (order == null) {
            return false
        }
        val specialTariff = specialTariff
        // A special tariff stored by startWaitingInTransit takes priority over the configured
        // tariff for the order.
        val tariff = specialTariff ?: PultSettings.PayWaitingTariffs.getTariffFor(order)
        if (tariff == null) {
            return false
        }
        active = true
        orderId = order.orderId
        state = type
        // The value returned is the number of free minutes, not a type.
        val freeMinutes = getTariffType(tariff, order)
        // E.g. 5 free minutes give 300 free seconds, which tick subtracts only in the
        // before-landing phase.
        val freeSeconds = 60 * freeMinutes
        // Cloned so that later changes to the caller's Calendar cannot move the start of the wait.
        this.startTime = startTime.clone() as Calendar
        // The tick lambda captures freeSeconds and tariff, so a change of tariff only takes effect
        // on the next startWaiting.
        timer.start({ tick(freeSeconds, tariff) }, 50, 50, TimeUnit.MILLISECONDS)
        if (hasCallbacks()) {
            logDebug(TAG, "ON_START")
            for (listener in copyCallbacks()) {
                listener.onWaitingStarted(orderId)
            }
        }
        return true
    }

    /**
     * Fills in a missing start location: before landing only once paid time has begun
     * (waitingSeconds > 0), in transit at any time.
     */
    fun ensureStartLocation() {
        if (active && location == null) {
            if (state == WaitingState.BEFORE_IN_CAR) {
                if (waitingSeconds > 0) {
                    location = LocationHelper.recentLocation?.let { location ->
                        Location(location)
                    }
                }
            } else if (state == WaitingState.IN_TRANSIT) {
                location = LocationHelper.recentLocation?.let { location ->
                    Location(location)
                }
            }
        }
    }

    /**
     * The checks run in order, so the airport flag wins over distance, e.g. an airport order of 3
     * km gets the A_IN_AIRPORT minutes and a 4 km non-airport order gets the under-5 km minutes.
     */
    fun getTariffType(tariff: WaitingTariff, order: OrderModel): Int {
        return tariff.freeMinutesFor(
            when {
                order.aAirport ->
                    WaitingTariff.FreeMinutesType.A_IN_AIRPORT
                order.totalDistKm < 5 ->
                    WaitingTariff.FreeMinutesType.DISTANCE_LESS_5KM
                else ->
                    WaitingTariff.FreeMinutesType.DEFAULT
            }
        )
    }

    /**
     * Works out the waiting time from server time on every tick instead of adding to a counter, so
     * a late or missed tick does not change the result.
     */
    private fun tick(freeTime: Int, tariff: WaitingTariff) {
        if (startTime != null) {
            val startTime = startTime!!.timeInMillis
            // Integer division truncates, e.g. 61999 ms elapsed gives 61 s.
            var time = (ServerTime.serverTimeMillis - startTime) / 1000

            // Only the before-landing phase has free time; a transit wait is paid from its start.
            if (state == WaitingState.BEFORE_IN_CAR) {
                time -= freeTime
            }
            waitingSeconds = time
            // the start point is taken once the free waiting time is over
            if (state == WaitingState.BEFORE_IN_CAR && time >= 0 && location == null) {
                location = LocationHelper.recentLocation?.let { location ->
                    Location(location)
                }
            }
            if (hasCallbacks()) {
                // Each call to copyCallbacks gets its own listener list, so listeners can register
                // or unregister while being notified.
                if (lastSentSeconds == null || lastSentSeconds != waitingSeconds) {
                    lastSentSeconds = waitingSeconds
                    // The price comes from rounded minutes, so it can change only at minute
                    // rounding points even though the seconds change on every notification.
                    val price = calculateWaitingCost(waitingSeconds, tariff.minutePrice)
                    for (listener in copyCallbacks()) {
                        listener.onWaitingUpdated(orderId, waitingSeconds, price)
                    }
                }
            }
        }
    }

    /**
     * For an order with fixed waiting no clock runs; a wait already active for this order is
     * stopped and nothing is started.
     */
    fun startBeforeLanding(order: OrderModel, arrivedDate: Calendar) {
        if(order.waiting4Fixed) {
            if(active && orderId == order.orderId) {
                stopWaiting()
            }
            return
        }
        // If the trip has not started and the driver arrived at or before the scheduled time, paid
        // time is counted from the scheduled time, e.g. arriving 10:50 for an 11:00 order starts
        // the clock at 11:00, while arriving at 11:05 starts it at 11:05.
        if (order.startTime == null && arrivedDate.timeInMillis <= order.date.timeInMillis) {
            startWaiting(order.date, WaitingState.BEFORE_IN_CAR)
            logDebug(TAG, "start_before_landing2 " + DateFormats.dateTimeSeconds.formatWithOffset(order.date))
        } else {
            startWaiting(arrivedDate, WaitingState.BEFORE_IN_CAR)
            logDebug(TAG, "start_before_landing1 " + DateFormats.dateTimeSeconds.formatWithOffset(arrivedDate))
        }
    }

    /**
     * Does nothing unless a wait is active for a real order id; the timer is cancelled before any
     * field is cleared.
     */
    fun stopWaiting() {
        if (active && orderId > 0) {
            timer.cancel()
            active = false
            // Kept because orderId is reset before listeners are told which order stopped.
            val oldOrderId = orderId
            waitingSeconds = 0
            orderId = -1
            location = null
            specialTariff = null
            if (hasCallbacks()) {
                logDebug(TAG, "ON_STOP")
                for (listener in copyCallbacks()) {
                    listener.onWaitingStopped(oldOrderId)
                }
            }
        }
    }

    val waitingMinutes: Long
        get() = roundToMinutes(waitingSeconds)

    /**
     * Zero or negative seconds cost 0. E.g. 150 s at 10.0 per minute rounds to 3 minutes and costs
     * 30, or 2 minutes and 20 when rounding is turned off; toInt drops any fraction.
     */
    fun calculateWaitingCost(waitingSeconds: Long, waitingMinPrice: Double): Int {
        var sum = 0

        if (waitingSeconds > 0) {
            val waitMins = roundToMinutes(waitingSeconds)
            sum = (waitMins * waitingMinPrice).toInt()
        }
        return sum
    }

    /**
     * Rounds half up to whole minutes unless the app setting is true, e.g. 89 s gives 1 and 90 s
     * gives 2. For negative input the remainder is negative, so -90 s gives -1; waitingMinutes can
     * therefore be negative during free time.
     */
    fun roundToMinutes(waitingSec: Long): Long {
        var waitMins = waitingSec / 60
        val waitSec = waitingSec % 60
        val doNotRound = AppSettings.getBoolean("PULT_SETT_PAID_WAITING_ROUND_TO_MIN", false)
        if (!doNotRound && waitSec >= 30) {
            waitMins++
        }
        return waitMins
    }

    /**
     * Called when the executing order changes; if this order is already being timed, nothing
     * happens. Otherwise the current wait is stopped, and a transit wait starts again if the new
     * order has a trip start time.
     */
    override fun onValueChanged() {
        val newOrder = ExecutingOrders.getExecutingOrder()
        if(active && newOrder != null && orderId == newOrder.orderId) {
            return
        }
        logDebug(TAG, "onExecutingOrderIdChanged $orderId => ${newOrder?.orderId}")
        stopWaiting()

        val newStartTime = newOrder?.startTime
        if (newStartTime != null) {
            startWaiting(newStartTime, WaitingState.IN_TRANSIT)
        }
    }

    /**
     * Status -2 stops the local wait and reports success with no order; status 1 also adds the
     * returned minutes and sum to the order, recalculates its cost and announces the added
     * minutes; any other status or a failed request reports failure, with the server's message if
     * it sent one.
     */
    fun stopWaitingInTransit(callback: (success: Boolean, newOrder: OrderModel?, error: ErrorInfo?) -> Unit) {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_AVAILABLE)) {
            callback(false, null, null)
            return
        }
        logDebug(TAG, "stop_waiting_in_transit")
        val order = ExecutingOrders.getExecutingOrder()
        if (order == null) {
            callback(false, null, null)
            return
        }
        // Transit listeners are told before the request is sent, whatever its result turns out to
        // be.
        for (listener in TransitWaitingListeners.copyCallbacks()) {
            listener.beforeTransitStop()
        }
        RequestSender.sendWithCache(
            PultRequests.PaidWaiting.stopPaidWaitingTimer(order.orderId, order.workTime),
            { response ->
                val status = response.optInt("status")
                if (status == -2) {
                    stopWaiting()
                    callback(true, null, null)
                } else if (status == 1) {
                    stopWaiting()

                    val ppMinAdded = response.optInt("pp_min_added")
                    val ppSumAdded = response.optInt("pp_sum_added")
                    val uv = response.optInt("uv")
                    order.addWaitingInTransit(ppMinAdded, ppSumAdded)
                    // Stores the update version returned by the server before recalculateOrderCost
                    // sends the order on to ExecutingOrders.
                    order.updateVersion = uv
                    recalculateOrderCost(order)
                    callback(true, order, null)
                    // Nothing is announced when the server added no minutes.
                    if (ppMinAdded > 0) {
                        PaidWaitingAnnouncer.playPaidWaitingTime(ppMinAdded)
                    }
                } else {
                    val customMsg = response.optString("custom_msg")
                    callback(false, null, customMsg.takeIf { it.isNotEmpty() }?.let {
                        ErrorCodes.withCustomMessage(ErrorCodes.genericError(), it)
                    })
                }
            }, { _, _ -> callback(false, null, null) }
        )
    }

    // Waiting in transit -----------------------------------------------------------------------------------------------
    fun startWaitingInTransit(
        callback: (success: Boolean, error: ErrorInfo?) -> Unit,
        specialWaitingTariff: WaitingTariff? = null,
    ) {
        // Starts a transit wait on the server and then locally from the server's start time; the
        // request is sent with countAttempt = 2 and delayMillis = 2000L.
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_AVAILABLE)) {
            callback(false, null)
            return
        }
        logDebug(TAG, "start_waiting_in_transit")
        val order = ExecutingOrders.getExecutingOrder()
        if (order == null) {
            callback(false, null)
            return
        }
        // Stored before the request, so the startWaiting call on success uses this tariff.
        this.specialTariff = specialWaitingTariff
        // A start that fails while no wait is active drops the special tariff again.
        val done: (Boolean, ErrorInfo?) -> Unit = { success, error ->
            if (!success && !active) specialTariff = null
            callback(success, error)
        }

        for (listener in TransitWaitingListeners.copyCallbacks()) {
            listener.beforeTransitStart()
        }
        RequestSender.sendWithCache(
            PultRequests.PaidWaiting.startPaidWaitingTimer(order.orderId, order.workTime),
            { response ->
                val status = response.optInt("status")
                // Status 1 and 3 are both accepted. The server start time is read in the device
                // time zone and falls back to the current server time if it cannot be parsed.
                if (status == 1 || status == 3) {
                    val format = DateFormats.dateTimeSeconds
                    var sTime = format.parseCalendarWithZone(
                        response.optString("d_start"),
                        ServerTime.deviceTimeZone
                    );
                    if (sTime == null) {
                        sTime = ServerTime.calendar
                    }
                    // A start time later than server time is moved back to now, so the first tick
                    // does not produce negative seconds, e.g. a d_start 5 s ahead of the clock is
                    // clamped.
                    if (sTime.timeInMillis > ServerTime.serverTimeMillis) {
                        sTime.timeInMillis = ServerTime.serverTimeMillis
                    }
                    // The local start can still fail, for example when no tariff is found; that is
                    // reported as a failure with any custom message.
                    if (startWaiting(sTime, WaitingState.IN_TRANSIT)) {
                        done(true, null)
                    } else {
                        val customMsg = response.optString("custom_msg")
                        done(false, customMsg.takeIf { it.isNotEmpty() }?.let {
                            ErrorCodes.withCustomMessage(ErrorCodes.genericError(), it)
                        })
                    }
                } else if (status == 2) {
                    // Status 2 is reported as not allowed.
                    done(false, ErrorCodes.notAllowed())
                } else {
                    val customMsg = response.optString("custom_msg")
                    done(false, customMsg.takeIf { it.isNotEmpty() }?.let {
                        ErrorCodes.withCustomMessage(ErrorCodes.genericError(), it)
                    })
                }
            }, { _, _ -> done(false, null) }, countAttempt = 2, delayMillis = 2000L
        )
    }

    // Edit waiting before landing --------------------------------------------------------------------------------------
    fun editWaiting(callback: (success: Boolean, newOrder: OrderModel?, error: ErrorInfo?) -> Unit) {
        // A non-forced edit, so the feature flag and canCancelWaiting rules both apply.
        editWaitingInternal(callback, false);
    }

    /**
     * Does nothing while a stop is pending or no order is timed. Before landing it sends a forced
     * edit, with 0 minutes if the before-car setting is on, and ignores the result. In transit it
     * sends a cancel or a stop, depending on the in-transit setting.
     */
    fun retryPending() {
        if (stopPending || orderId == -1L) {
            return
        } else if (state == WaitingState.BEFORE_IN_CAR) {
            val resetWaiting = OptionSettings.waitingBeforeCarSetting().value
            editWaitingInternal({ _, _, _ -> }, true, resetWaiting);
        } else if (state == WaitingState.IN_TRANSIT) {
            stopPending = true
            for (listener in TransitWaitingListeners.copyCallbacks()) {
                listener.beforeTransitStop()
            }

            val cancelOrStop = OptionSettings.waitingInTransitSetting().value
            val order = ExecutingOrders.getExecutingOrder()
            // With no executing order the request is sent with workTime 0.
            val workTime = order?.workTime ?: 0L
            val request = if (cancelOrStop) {
                PultRequests.PaidWaiting.cancelPaidWaitingTimer(orderId, workTime)
            } else {
                PultRequests.PaidWaiting.stopPaidWaitingTimer(orderId, workTime)
            }
            RequestSender.sendWithCache(
                request,
                { response ->
                    stopPending = false
                    val status = response.optInt("status")
                    // Only status 1 stops the local wait and shows the waitingCanceled error; any
                    // other status leaves the wait running, with stopPending cleared so a later
                    // call can retry.
                    if (status == 1) {
                        logDebug(TAG, "on canceled")
                        stopWaiting()
                        ToastHelper.logError(ErrorCodes.waitingCanceled());
                    }
                }, { _, _ ->
                    stopPending = false
                }
            )
        }
    }

    /**
     * force skips the feature-flag and canCancelWaiting checks, but an active before-landing wait
     * is still required.
     */
    fun editWaitingInternal(
        callback: (success: Boolean, newOrder: OrderModel?, error: ErrorInfo?) -> Unit,
        force: Boolean,
        resetWaiting: Boolean = false
    ) {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_CAN_CANCEL_STS4) && !force) {
            callback(false, null, null)
            return
        }
        logDebug(TAG, "edit_waiting")
        val order = ExecutingOrders.getExecutingOrder()
        if (order == null) {
            callback(false, null, null)
            return
        }
        if (!active || state != WaitingState.BEFORE_IN_CAR) {
            callback(false, null, null)
            return
        }

        // E.g. still 180 s into free time, waitingMinutes is -3: that is rejected unless the
        // free-waiting flag is on or force is set, and coerceAtLeast then sends 0.
        val ppMin4 = if (resetWaiting) 0 else waitingMinutes.toInt()
        if (!canCancelWaiting(ppMin4) && !force) {
            callback(false, null, ErrorCodes.notAllowed())
            return
        }

        // Transit minutes are sent as -1, the same value sendEditWaiting uses when a value matches
        // the order's current one; the local wait stops only after the server confirms.
        sendEditWaiting(order, ppMin4.coerceAtLeast(0), -1) { success, newOrder, error ->
            if (success) {
                stopWaiting()
            }
            callback(success, newOrder, error);
        }
    }

    /**
     * A non-negative minute count is always allowed; a negative one, which means free time is
     * still running, needs the feature flag.
     */
    fun canCancelWaiting(waitingMins: Int): Boolean {
        return waitingMins >= 0 || FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_CAN_CANCEL_STS4_WHILE_FREE_WAITING);
    }

    /**
     * Unlike editWaitingInternal, this does not need an active local wait and sends both minute
     * values as given.
     */
    fun editWaitingByDriver(
        ppMin4: Int,
        ppMin21: Int,
        callback: (success: Boolean, newOrder: OrderModel?, error: ErrorInfo?) -> Unit
    ) {
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAID_WAITING_EDITABLE_BY_DRIVER)) {
            callback(false, null, null);
            return;
        }
        logDebug(TAG, "edit_waiting");
        val order = ExecutingOrders.getExecutingOrder();
        if (order == null) {
            callback(false, null, null);
            return;
        }
        sendEditWaiting(order, ppMin4, ppMin21, callback);
    }

    fun sendEditWaiting(
        order: OrderModel,
        ppMin4: Int,
        ppMin21: Int,
        callback: (success: Boolean, newOrder: OrderModel?, error: ErrorInfo?) -> Unit
    ) {
        var sendPpMin4 = ppMin4;
        var sendPpMin21 = ppMin21;
        // A value equal to the order's current one is sent as -1, e.g. current 3 and new 3; 0
        // equal to a current 0 is still sent unless the waiting is fixed.
        if (sendPpMin4 == order.waiting4Mins && (sendPpMin4 != 0 || order.waiting4Fixed)) {
            sendPpMin4 = -1;
        }
        if (sendPpMin21 == order.waiting21Mins) {
            sendPpMin21 = -1;
        }

        RequestSender.sendWithCache(
            PultRequests.PaidWaiting.editPaidWaitingTimer(order.orderId, sendPpMin4, sendPpMin21),
            { response ->
                val status = response.optInt("status");
                if (status == 1) {
                    // Only the fields present in the response are written to the order; missing
                    // ones keep their old values.
                    if (response.has("pp_min")) {
                        order.setPpMin(response.optInt("pp_min", 0));
                    }
                    if (response.has("pp_min_4")) {
                        order.setPpMin4(response.optInt("pp_min_4", 0));
                    }
                    if (response.has("pp_sum")) {
                        order.setWaitingPrice(response.optInt("pp_sum", 0));
                    }
                    val uv = response.optInt("uv");
                    order.updateVersion = uv;
                    recalculateOrderCost(order);
                    callback(true, order, null);
                } else {
                    val customMsg = response.optString("custom_msg");
                    callback(false, null, customMsg.takeIf { it.isNotEmpty() }?.let {
                        ErrorCodes.withCustomMessage(ErrorCodes.genericError(), it)
                    });
                }
            }, { _, _ -> callback(false, null, null) }
        );
    }

    /**
     * The rounded fee is computed first and passed into the commission calculation; updateOrder
     * then publishes the changed order.
     */
    fun recalculateOrderCost(order: OrderModel) {
        val franchPrice =
            ResponseParser.calcRoundedFee(order.totalCost, order.franchPercent, order.calcWith, order.parkingPrice, order.waitingPriceTotal, order.operPay, order.fFix);
        order.driverPrice = ResponseParser.calcCommission(
            order.totalCost,
            order.calcPercent,
            order.calcWith,
            order.parkingPrice,
            order.waitingPriceTotal,
            order.operPay,
            franchPrice,
            order.dFix
        );
        ExecutingOrders.updateOrder(order);
    }

    /**
     * While a before-landing wait is active, any status other than ARRIVED or CLIENT_NOTIFIED
     * stops it. Otherwise an arrival status starts or restarts the before-landing wait, and any
     * other status stops an active transit wait.
     */
    override fun onStatusChanged(status: DriverStatus) {
        if (active && state == WaitingState.BEFORE_IN_CAR) {
            if (status != DriverStatus.ARRIVED && status != DriverStatus.CLIENT_NOTIFIED && state == WaitingState.BEFORE_IN_CAR) {
                logDebug(TAG, "on_work_status_changed $status")
                stopWaiting()
            }
        } else {
            val order = ExecutingOrders.getExecutingOrder()
            if ((status == DriverStatus.ARRIVED || status == DriverStatus.CLIENT_NOTIFIED) && order != null) {
                // The arrival time is stamped only once, so later status events keep using the
                // first arrival.
                if (order.arrivalTime == null) {
                    order.arrivalTime = ServerTime.calendar
                }
                val arrivalTime = order.arrivalTime ?: ServerTime.calendar
                startBeforeLanding(order, arrivalTime)
                logDebug("PaidWaitingHelper", "on_work_status_changed " + DateFormats.dateTimeSeconds.formatWithOffset(arrivalTime))
            } else if (active) {
                logDebug(TAG, "on_work_status_changed order is null")
                stopWaiting()
            }
        }
    }


    override fun onExecutingOrderSet(order: OrderModel) {
        logDebug(TAG, "onExecutingOrderLoaded running for order $orderId, executing is ${order.orderId}")
        // A wait for a different order is stopped before the loaded order is checked.
        if(active && orderId != order.orderId) {
            stopWaiting()
        }
        val startTime = order.startTime
        if (startTime != null) {
            logDebug("PaidWaitingHelper", "onExecutingOrderLoaded1 " + DateFormats.dateTimeSeconds.formatWithOffset(startTime))
            this.startWaiting(startTime, WaitingState.IN_TRANSIT)
        } else {
            val arrivalTime = order.arrivalTime
            if (arrivalTime != null) {
                val workStatus = WorkStatusManager.getStatus()
                // A before-landing wait is resumed only if the driver's status still shows
                // arrival.
                if (workStatus == DriverStatus.ARRIVED || workStatus == DriverStatus.CLIENT_NOTIFIED) {
                    logDebug("PaidWaitingHelper", "onExecutingOrderLoaded2 " + DateFormats.dateTimeSeconds.formatWithOffset(arrivalTime))
                    this.startBeforeLanding(order, arrivalTime)
                }
            }
        }
    }

    /**
     * Chooses one of four flags by phase and by whether the order's tariff type is NONE, e.g.
     * IN_TRANSIT with NONE reads TURN_OFF_WAITING_IF_MOVING_21.
     */
    fun isTurnOffIfMovingEnabled(orderTaxoType: TariffType): Boolean {
        val noTaximeter = orderTaxoType == TariffType.NONE
        return when (state) {
            WaitingState.BEFORE_IN_CAR -> {
                noTaximeter && FeatureFlags.Feature.TURN_OFF_WAITING_IF_MOVING_4.isEnabled
                        || !noTaximeter && FeatureFlags.Feature.TURN_OFF_WAITING_IF_MOVING_4_TAXIMETER.isEnabled
            }
            WaitingState.IN_TRANSIT -> {
                noTaximeter && FeatureFlags.Feature.TURN_OFF_WAITING_IF_MOVING_21.isEnabled
                        || !noTaximeter && FeatureFlags.Feature.TURN_OFF_WAITING_IF_MOVING_21_TAXIMETER.isEnabled
            }
        }
    }

    // classes ----------------------------------------------------------------------------------------------------------
    object TransitWaitingListeners : CallbackRegistry<TransitWaitingListener>()
    /**
     * Called before the transit start and stop requests are sent, including the stop sent by
     * retryPending.
     */
    interface TransitWaitingListener {
        fun beforeTransitStart()
        fun beforeTransitStop()
    }

    interface WaitingListener {
        /**
         * Called only when the seconds value changes; the seconds may be negative during free
         * time, when the price is 0.
         */
        fun onWaitingUpdated(orderId: Long, waitingSec: Long, price: Int)
        fun onWaitingStarted(orderId: Long)
        fun onWaitingStopped(orderId: Long)
    }

    /**
     * The wait's start point, a copy of a LocationHelper fix; it is set by startWaiting,
     * ensureStartLocation and tick, and cleared by stopWaiting.
     */
    var location: Location? = null
        private set

    enum class WaitingState {
        BEFORE_IN_CAR, IN_TRANSIT
    }
}
