/*
 * Watches the driver's location and work status and reacts with DialogWrapper activities,
 * OverlayController callbacks, forced status updates, statistics requests and a sound. Callers
 * invoke runChecks and runPeriodicChecks repeatedly and forward the onConfirmOrder, onOrderUpdated
 * and onStatusChanged events. Each check throttles itself with its own wall-clock timestamp, and
 * all notices share one lastNotice slot, so shouldNotify suppresses only a repeat of the same type
 * within its period. onConfirmOrder must come before rememberConfirmedLocation for an order to be
 * flagged orderByAp, and checkConfirmedLocations later reports each recorded location and drops it
 * once the driver moves away.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import unnamed.FeatureFlags.Feature as FeatureFlag
import unnamed.AppConfig.PriceCalculator
import unnamed.PaidWaitingHelper.WaitingState

class OrderStatusNotifier(
    private val context: Context,
    private val overlayViews: OverlayController
) {
    private val logTag = "DWC"

    /**
     * Each notice type carries its repeat period for shouldNotify: three minutes (180000 ms) by
     * default, two minutes (120000 ms) for STOP_WAITING_IN_TRANSIT.
     */
    enum class NoticeType(private val period: Long = TimeUnit.MINUTES.toMillis(3)) {
        UNKNOWN,
        ARRIVED,
        CLIENT_IN_CAR,
        CLOSE_ORDER,
        STOP_WAITING_IN_TRANSIT(TimeUnit.MINUTES.toMillis(2));

        fun getPeriod(): Long {
            return period
        }
    }

    /**
     * Where and when the driver was when the executing order was first seen in NOT_ARRIVED less
     * than an hour before its time; orderByAp marks orders whose id matched confirmOrderId.
     */
    private class ConfirmedLocation(
        val location: GeoPoint,
        val confirmedTime: Long,
        val orderByAp: Boolean
    )

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Throttle timestamps in wall-clock ms; their 0 or -1 start values make the first abs(now -
     * last) far larger than any window, so each check passes on its first call.
     */
    private var lastCheckTimeMillis: Long = 0
    private var lastStopAlertTime: Long = 0
    private var lastMockAlertTime: Long = -1
    private var lastStatusCheckTime: Long = 0
    private var lastWaitingCheckTime: Long = -1
    /**
     * Single slot for the most recent notice type and when it was shown, shared by every notice
     * path.
     */
    private var lastNotice: Pair<NoticeType, Long> = NoticeType.UNKNOWN to 0L
    /**
     * Where the last paid-waiting prompt fired; another prompt needs movement beyond 0.025 from
     * here, and the value is cleared whenever paid waiting is inactive.
     */
    private var lastWaitingLocation: Location? = null
    private var confirmOrderId: Long = 0
    private val confirmedLocations: HashMap<Long, ConfirmedLocation> = HashMap()

    fun runChecks() {
        checkMockLocation()
        checkArrivalStatus()
        checkPaidWaiting()
    }

    /**
     * Warns drivers of the GRUZ or TOW_TRUCK service groups when they are within 0.2 of any preset
     * point, evaluating at most once per 5 s and alerting at most once per 30 s.
     */
    fun checkStopNearby() {
        if (!DriverAccount.isServiceTypeIn(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)) {
            return
        }
        if (abs(System.currentTimeMillis() - lastCheckTimeMillis) <= 5000) {
            return
        }
        if (abs(System.currentTimeMillis() - lastStopAlertTime) <= 30000) {
            return
        }

        // The check timestamp is set before the location lookup, so a missing location still waits
        // 5 s before the next attempt.
        lastCheckTimeMillis = System.currentTimeMillis()
        val point = LocationHelper.recentLocation?.toPoint() ?: return
        val nearStop = PresetLocations.points.any { stop ->
            GeoCodec.distanceKm(point, stop) <= 0.2
        }
        if (nearStop) {
            lastStopAlertTime = System.currentTimeMillis()
            // The dialog launch is posted to the main looper's handler rather than run on the
            // calling thread.
            handler.post {
                showBridgeAttentionDialog()
            }
        }
    }

    fun checkMockLocation() {
        if (!LocationHelper.isMockLocation) {
            return
        }
        // MINUTE_IN_MILLIS is 60000, so the mock-location dialog reopens at most once a minute
        // while the flag stays set.
        if (abs(System.currentTimeMillis() - lastMockAlertTime) <= MINUTE_IN_MILLIS) {
            return
        }
        lastMockAlertTime = System.currentTimeMillis()
        context.startActivity(
            Intent(context, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_MOCK_LOCATION_ENABLED")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The order argument is not read; rememberConfirmedLocation fetches the executing order
     * itself.
     */
    fun onOrderUpdated(order: OrderModel) {
        rememberConfirmedLocation()
    }

    fun runPeriodicChecks() {
        checkStopNearby()
        checkThanksForOrder()
        checkConfirmedLocations()
    }

    fun onConfirmOrder(orderId: Long, type: RequestType) {
        if (type == RequestType.CONFIRM_ORDER_DEFAULT) {
            confirmOrderId = orderId
        }
    }

    fun onStatusChanged(status: DriverStatus) {
        rememberConfirmedLocation()
    }

    /**
     * Runs at most once per 5 s and branches on the current work status: nearing pickup while
     * NOT_ARRIVED, client boarding while ARRIVED or CLIENT_NOTIFIED, nearing the last stop while
     * CLIENT_IN_CAR.
     */
    fun checkArrivalStatus() {
        // The comparison is strict, so a call exactly 5000 ms later passes; abs also lets a
        // backwards clock jump of more than 5 s through.
        if (abs(System.currentTimeMillis() - lastStatusCheckTime) < 5000) {
            return
        }
        lastStatusCheckTime = System.currentTimeMillis()

        when (WorkStatusManager.getStatus()) {
            DriverStatus.NOT_ARRIVED -> {
                val order = OrderManager.getExecutingOrder()
                if (order != null) {
                    val now = ServerTime.getServerTimeMillis()
                    val orderTime = order.date.timeInMillis
                    // Orders due more than 10 minutes from now are skipped unless preordered
                    if (order.type == OrderType.BOOK ||
                        now > orderTime ||
                        orderTime - now <= TimeUnit.MINUTES.toMillis(10)
                    ) {
                        // Both the latest fix and the first address's location are needed; if
                        // either is null, the distance checks are skipped.
                        val from = LocationHelper.recentLocation?.toPoint()
                        val to = order.addresses.getOrNull(0)?.location
                        if (from != null && to != null) {
                            val distKm = GeoCodec.distanceKm(from, to)
                            // The notice is throttled by shouldNotify (3 minutes for ARRIVED), and
                            // the overlay is used instead of the dialog when canShowOverlay allows
                            // it.
                            if (shouldNotify(NoticeType.ARRIVED) &&
                                distKm <= PriceCalculator.getRatePerKm(order.firstPointFromMap)
                            ) {
                                setLastNotice(NoticeType.ARRIVED)
                                if (canShowOverlay()) {
                                    overlayViews.onArrived()
                                } else {
                                    context.startActivity(
                                        Intent(context, DialogWrapper::class.java)
                                            .putExtra("EXTRA_TYPE", "TYPE_SET_ARRIVED")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                }
                                logDebug(logTag, "change_status notice ARRIVED")
                            }
                            // The forced status update is not gated by shouldNotify, so it is sent
                            // on every 5 s pass that meets the option and the distance test while
                            // the status stays NOT_ARRIVED.
                            if (AppSettings.Options.forceArrived().isEnabled() &&
                                distKm <= PriceCalculator.calcTripPrice(order.firstPointFromMap, order.inCity) - 0.025
                            ) {
                                val status = DriverStatus.ARRIVED
                                logDebug(logTag, "change_status force set $status (${AmountFormatter.formatDecimal(distKm, 2)})")
                                StatusGuard.sendStatusUpdate(status)
                            }
                        }
                    }
                }
            }

            DriverStatus.ARRIVED,
            DriverStatus.CLIENT_NOTIFIED -> {
                val order = OrderManager.getExecutingOrder()
                val from = LocationHelper.recentLocation?.toPoint()
                val to = order?.addresses?.getOrNull(0)?.location
                val firstPointFromMap = order?.firstPointFromMap ?: false
                // With no order or no coordinates, the client-in-car offer depends only on the
                // throttle and the feature flag.
                if (order == null || from == null || to == null) {
                    if (shouldNotify(NoticeType.CLIENT_IN_CAR) &&
                        FeatureFlag.OFFER_SET_CLIENT_IN_CAR.isEnabled
                    ) {
                        setLastNotice(NoticeType.CLIENT_IN_CAR)
                        if (canShowOverlay()) {
                            overlayViews.onClientInCar()
                        } else {
                            context.startActivity(
                                Intent(context, DialogWrapper::class.java)
                                    .putExtra("EXTRA_TYPE", "TYPE_SET_CLIENT_IN_CAR")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        logDebug(logTag, "change_status notice CLIENT_IN_CAR")
                    }
                } else {
                    val insideRoute = RoutePointTracker.containsPoint(order.orderId, 0)
                    val distKm = GeoCodec.distanceKm(from, to)
                    val baseDistKm = PriceCalculator.calcBasePrice(order.inCity) - distKm
                    // Forcing needs the option, baseDistKm under 0.1 and route point 0 recorded by
                    // RoutePointTracker; the return then skips the offer for this pass.
                    if (AppSettings.Options.forceClientInCar().isEnabled() && baseDistKm < 0.1 && insideRoute) {
                        val status = DriverStatus.CLIENT_IN_CAR
                        StatusGuard.sendStatusUpdate(status)
                        logDebug(logTag, "change_status force set $status (${AmountFormatter.formatDecimal(baseDistKm, 2)})")
                        return
                    }
                    if (FeatureFlag.OFFER_SET_CLIENT_IN_CAR.isEnabled) {
                        val finalPrice = PriceCalculator.calcFinalPrice(firstPointFromMap)
                        // Example: with insideRoute and distKm equal to finalPrice, mayBeInCar
                        // holds; without insideRoute the strict > makes isFarEnough false, so
                        // nothing is offered at equality.
                        val mayBeInCar = insideRoute && distKm >= finalPrice
                        val isFarEnough = distKm > finalPrice
                        val reachedOrderDate = ServerTime.getServerTimeMillis() >= order.date.timeInMillis
                        if (mayBeInCar || (reachedOrderDate && isFarEnough)) {
                            // When inside the route, 1.5 min gives 90000 ms between repeats;
                            // otherwise 5 min gives 300000 ms.
                            val waitTimeMillis = (if (mayBeInCar) 1.5f else 5.0f) * MINUTE_IN_MILLIS
                            if (shouldNotify(NoticeType.CLIENT_IN_CAR, waitTimeMillis.toLong())) {
                                setLastNotice(NoticeType.CLIENT_IN_CAR)
                                if (canShowOverlay()) {
                                    overlayViews.onClientInCar()
                                } else {
                                    context.startActivity(
                                        Intent(context, DialogWrapper::class.java)
                                            .putExtra("EXTRA_TYPE", "TYPE_SET_CLIENT_IN_CAR")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    )
                                }
                                logDebug(logTag, "change_status notice CLIENT_IN_CAR")
                            }
                        }
                    }
                }
            }

            DriverStatus.CLIENT_IN_CAR -> {
                if (FeatureFlags.isEnabled(FeatureFlag.OFFER_TO_CLOSE_ORDER)) {
                    val order = OrderManager.getExecutingOrder()
                    // No order, or one with zero or one address, leaves nothing to close; the
                    // return ends the whole check with its timestamp already advanced.
                    if ((order?.addresses?.size ?: 0) <= 1) {
                        return
                    }
                    val from = LocationHelper.recentLocation?.toPoint()
                    val to = order?.addresses?.lastOrNull()?.location
                    val pointIndex = (order?.addresses?.size ?: 0) - 1
                    val orderId = order?.orderId
                    if (from != null && to != null && orderId != null &&
                        RoutePointTracker.containsPoint(orderId, pointIndex) &&
                        GeoCodec.distanceKm(from, to) <= PriceCalculator.getSecondRate() &&
                        shouldNotify(NoticeType.CLOSE_ORDER)
                    ) {
                        setLastNotice(NoticeType.CLOSE_ORDER)
                        if (canShowOverlay()) {
                            overlayViews.onOrderClosed()
                        } else {
                            context.startActivity(
                                Intent(context, DialogWrapper::class.java)
                                    .putExtra("EXTRA_TYPE", "TYPE_OFFER_TO_CLOSE_ORDER")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                        logDebug(logTag, "change_status notice CLOSE_ORDER")
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Polls paid waiting at most once per 5 s and reacts by distance from the waiting location:
     * beyond 0.25 it may stop waiting, between 0.15 and 0.25 it prompts, and closer than that it
     * does nothing.
     */
    fun checkPaidWaiting() {
        if (!PaidWaitingHelper.isActive) {
            lastWaitingLocation = null
            return
        }
        if (abs(System.currentTimeMillis() - lastWaitingCheckTime) <= 5000) {
            return
        }
        lastWaitingCheckTime = System.currentTimeMillis()

        val currentLocation = LocationHelper.recentLocation
        val waitingLocation = PaidWaitingHelper.location
        if (waitingLocation == null || currentLocation == null) {
            return
        }

        val distFromWaiting = GeoCodec.distance(waitingLocation, currentLocation)
        if (distFromWaiting > 0.25) {
            val taxoType = OrderManager.getExecutingOrder()?.taximeterType ?: TaxoType.NONE
            // Stopping happens only when PaidWaitingHelper enables it for the executing order's
            // taximeter type, which is NONE when there is no order.
            if (PaidWaitingHelper.isTurnOffIfMovingEnabled(taxoType)) {
                logDebug(logTag, "paid_waiting_check cancel ${PaidWaitingHelper.getState()}")
                PaidWaitingHelper.stopWaiting()
            }
        } else if (distFromWaiting > 0.15) {
            val notifyDelta = lastWaitingLocation
            // A repeat prompt needs the driver to have moved more than 0.025 since the last prompt
            // location, in addition to passing the notice throttle.
            if (notifyDelta == null || GeoCodec.distance(notifyDelta, currentLocation) > 0.025) {
                if (PaidWaitingHelper.getState() == WaitingState.IN_TRANSIT) {
                    // The in-transit prompt opens the dialog rather than the overlay, and it
                    // repeats no sooner than its 2-minute period.
                    if (shouldNotify(NoticeType.STOP_WAITING_IN_TRANSIT)) {
                        lastWaitingLocation = Location(currentLocation)
                        logDebug(logTag, "paid_waiting_check notice STOP_WAITING_IN_TRANSIT")
                        setLastNotice(NoticeType.STOP_WAITING_IN_TRANSIT)
                        context.startActivity(
                            Intent(context, DialogWrapper::class.java)
                                .putExtra("EXTRA_TYPE", "TYPE_TURN_OFF_PAID_WAITING")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                } else if (PaidWaitingHelper.getState() == WaitingState.BEFORE_IN_CAR &&
                    shouldNotify(NoticeType.CLIENT_IN_CAR, 20000)
                ) {
                    // This CLIENT_IN_CAR prompt uses a 20000 ms window instead of the 3-minute
                    // default, and it fires only while the status is ARRIVED or CLIENT_NOTIFIED.
                    val status = WorkStatusManager.getStatus()
                    if (status == DriverStatus.ARRIVED || status == DriverStatus.CLIENT_NOTIFIED) {
                        lastWaitingLocation = Location(currentLocation)
                        logDebug(logTag, "paid_waiting_check notice CLIENT_IN_CAR")
                        setLastNotice(NoticeType.CLIENT_IN_CAR)
                        if (canShowOverlay()) {
                            overlayViews.onClientInCar()
                        } else {
                            context.startActivity(
                                Intent(context, DialogWrapper::class.java)
                                    .putExtra("EXTRA_TYPE", "TYPE_SET_CLIENT_IN_CAR")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Records the first location seen for each executing order while the status is NOT_ARRIVED and
     * the order time is less than an hour ahead; past order times are included because the
     * difference is then negative.
     */
    fun rememberConfirmedLocation() {
        val order = OrderManager.getExecutingOrder()
        val timeToOrder = if (order != null) {
            order.date.timeInMillis - ServerTime.getServerTimeMillis()
        } else {
            0
        }
        if (order != null &&
            WorkStatusManager.getStatus() == DriverStatus.NOT_ARRIVED &&
            timeToOrder < TimeUnit.HOURS.toMillis(1) &&
            !confirmedLocations.containsKey(order.orderId)
        ) {
            val currentLocation = LocationHelper.recentLocation ?: return
            currentLocation.toPoint().let { point ->
                confirmedLocations[order.orderId] = ConfirmedLocation(
                    location = point,
                    confirmedTime = System.currentTimeMillis(),
                    orderByAp = order.orderId == confirmOrderId
                )
            }
        }
    }

    /**
     * Reports, for each remembered order, how long the driver stayed before moving more than 0.05
     * away, then forgets that order.
     */
    fun checkConfirmedLocations() {
        val currentLocation = LocationHelper.recentLocation?.toPoint() ?: return
        // Ids are collected and removed after the loop, because removing from the HashMap inside
        // forEach would throw ConcurrentModificationException.
        val staleOrderIds = mutableSetOf<Long>()
        // Once the driver has left the point where the order was confirmed, report the time spent there
        confirmedLocations.forEach { (orderId, confirmedLocation) ->
            if (GeoCodec.distanceKm(confirmedLocation.location, currentLocation) > 0.05) {
                // Example: confirmed at t and moved away at t + 95500 ms sends 95 seconds, since
                // integer division truncates; both callbacks ignore the result, and the request
                // uses countAttempt = 2.
                RequestSender.sendWithCache(
                    Api.StatApi.addStat(
                        (System.currentTimeMillis() - confirmedLocation.confirmedTime) / 1000,
                        confirmedLocation.orderByAp,
                        orderId
                    ),
                    {},
                    { _, _ -> },
                    countAttempt = 2
                )
                staleOrderIds += orderId
            }
        }
        if (staleOrderIds.isNotEmpty()) {
            staleOrderIds.forEach { orderId ->
                confirmedLocations.remove(orderId)
            }
        }
    }

    /**
     * Plays the thank-you sound once per order for TAXI drivers with the client in the car, when
     * they are near the last address and the route point before it has been recorded.
     */
    fun checkThanksForOrder() {
        if (DriverAccount.getServiceType() != ServiceGroup.TAXI ||
            WorkStatusManager.getStatus() != DriverStatus.CLIENT_IN_CAR
        ) {
            return
        }
        val order = OrderManager.getExecutingOrder() ?: return
        // The flag is stored per order id in SettingsAccess, so the sound does not repeat for that
        // order while the stored value remains.
        val playedKey = "TEMP_PLAYED_THANKS_ORDER${order.orderId}"
        if (SettingsAccess.getBoolean(playedKey, false)) {
            return
        }
        val lastAddress = order.addresses.lastOrNull()
        val lastAddressIndex = order.addresses.size - 1
        val currentPoint = LocationHelper.recentLocation
        if (lastAddress == null) {
            return
        }
        // If the last address text contains this string resource, ignoring case, the order is
        // marked as played and no sound is played.
        if (lastAddress.getDisplayText().contains(context.getString(2131820831), ignoreCase = true)) {
            SettingsAccess.putBoolean(playedKey, true)
            return
        }
        val finalPoint = lastAddress.location
        if (finalPoint != null &&
            currentPoint != null &&
            RoutePointTracker.containsPoint(order.orderId, lastAddressIndex - 1) &&
            GeoCodec.distance(finalPoint, currentPoint.toPoint()) <= PriceCalculator.getMinimumFare()
        ) {
            logDebug(logTag, "thanks_for_order play")
            SettingsAccess.putBoolean(playedKey, true)
            SoundPlayer.playSound(SoundRepository.SoundKind.THANKS_FOR_ORDER)
        }
    }

    // A notice of the same type is shown again only after [delta] milliseconds
    private fun shouldNotify(noticeType: NoticeType, delta: Long = noticeType.getPeriod()): Boolean {
        // Example: ARRIVED set at t and checked at t + 120000 against the 180000 default gives
        // false; any other type gives true at once.
        return lastNotice.first != noticeType || System.currentTimeMillis() - lastNotice.second > delta
    }

    /**
     * Overlay prompts need both a high-RAM device and overlay permission; otherwise callers fall
     * back to the DialogWrapper activity.
     */
    private fun canShowOverlay(): Boolean {
        return DeviceUtils.isHighRamDevice(context) && DeviceUtils.canDrawOverlays(context)
    }

    private fun setLastNotice(noticeType: NoticeType) {
        lastNotice = Pair(noticeType, System.currentTimeMillis())
    }

    private fun showBridgeAttentionDialog() {
        context.startActivity(
            Intent(context, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_ATTENTION_SMALL_HIGHT_BRIDGE")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
