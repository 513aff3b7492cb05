/*
 * Gates a driver's order actions and status changes. handleAction sends each OrderAction either to
 * a screen or, after the close-order gates, to sendStatusUpdate. sendStatusUpdate checks distance
 * to the first address via getStatusError and then sends the request, whose answer
 * SendStatusCallback reports back. getAvailableActions picks the actions for the current status,
 * with separate lists for freight or tow-truck accounts and for taxi. Closing is also held back by
 * getPreconditionError, which judges distance to the last address.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import unnamed.ErrorCodes.ErrorInfo

object StatusGuard {
    /**
     * Set to true only by SendStatusCallback after the server accepts CLIENT_IN_CAR; nothing here
     * sets it back.
     */
    var clientInCarSet: Boolean = false

    /**
     * Updated when a request goes out, before any answer, so it also holds statuses the server
     * later rejected.
     */
    private var lastStatus: DriverStatus = DriverStatus.DEFAULT

    /**
     * Id of the order that last got the documents warning before closing, or -1 until one does.
     * The next CLOSE_ORDER for that same order skips the warning.
     */
    private var lastCloseOrderId: Long = -1

    fun isSpecialAddress(address: AddressPoint?): Boolean {
        val keyword = PultApp.getAppContext().getString(R.string.ap_special_keyword)
        val addrText = address?.displayText
        // Case-insensitive substring match against a keyword resource. A null address, null text
        // or empty keyword gives false.
        return !keyword.isNullOrEmpty() && addrText != null && addrText.contains(keyword, ignoreCase = true)
    }

    // Checks that the driver is close enough to the first address before reporting ARRIVED or CLIENT_IN_CAR.
    fun getStatusError(state: DriverStatus): ErrorInfo? {
        // When the driver's city is TaxiCity.TAXI_BREST, no status is checked at all.
        val cityId = AccountManager.driverCity

        if (cityId == TaxiCity.TAXI_BREST.id) {
            return null
        }

        if (state == DriverStatus.ARRIVED || state == DriverStatus.CLIENT_IN_CAR) {
            val cachedLocation = LocationHelper.recentLocation
            val currentGeoPoint = cachedLocation?.let { toGeoPoint(it) }

            val order = ExecutingOrders.getExecutingOrder()
            // The target is the first address. With no executing order it is null, and isInCity
            // defaults to true below.
            val destination = order?.addresses?.firstOrNull()?.location
            val isFirstFromMap = order?.firstPointFromMap ?: false
            val isInCity = order?.inCity ?: true

            // The limit for ARRIVED also depends on whether the first point came from the map,
            // while CLIENT_IN_CAR uses only the city flag. Either value is compared with
            // GeoUtils.distance as kilometres.
            val radiusKm = if (state == DriverStatus.ARRIVED) {
                AppConfig.PriceCalculator.calcTripPrice(isFirstFromMap, isInCity)
            } else {
                AppConfig.PriceCalculator.calcBasePrice(isInCity)
            }

            // A non-positive limit turns the check off before location is looked at, so a missing
            // location does not block the status in that case.
            if (radiusKm <= 0.0) return null

            // Cases are checked in this order: no location, then no target, then distance. Because
            // the test is written as !(d <= r), a NaN distance also fails. Example: with a limit
            // of 0.3 and a distance of 0.5, ARRIVED gets tooFarForArrived.
            return when {
                currentGeoPoint == null -> ErrorFactory.locationUnavailable()
                destination == null -> ErrorFactory.commonError()
                !(GeoUtils.distance(destination, currentGeoPoint) <= radiusKm) -> {
                    if (state == DriverStatus.ARRIVED) ErrorFactory.tooFarForArrived()
                    else ErrorFactory.tooFarForClientInCar()
                }
                else -> null
            }
        }
        return null
    }

    fun sendStatusUpdate(state: DriverStatus, callback: ((Boolean, ErrorInfo?) -> Unit)? = null) {
        // On a validation error the callback gets false with that error, no request is sent and
        // lastStatus keeps its old value.
        val validationError = getStatusError(state)
        if (validationError != null) {
            callback?.invoke(false, validationError)
            return
        }

        lastStatus = state
        RequestSender.send(
            PultRequests.changeStatus(state),
            SendStatusCallback(callback, state)
        )
    }

    fun handleAction(context: Context, action: OrderAction, callback: ((Boolean, ErrorInfo?) -> Unit)? = null) {
        when (action) {
            OrderAction.BUILD_ROUTE -> {
                // Reported as success before the dialog starts. NEW_TASK is needed to start an
                // activity from a context that may not be an Activity.
                callback?.invoke(true, null)
                context.startActivity(Intent(context, DialogWrapper::class.java)
                    .putExtra("EXTRA_TYPE", "TYPE_SELECT_ADDRESS_AND_BUILD_ROUTE")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            OrderAction.CLOSE_ORDER -> {
                val isGruz = isGruzService
                val order = ExecutingOrders.getExecutingOrder()

                // A null order also enters this branch, because null differs from TaxoType.NONE.
                // That is what lets the branches below use order without null checks.
                if (order?.taximeterType != TaxoType.NONE) {
                    callback?.invoke(true, null)
                    context.startActivity(Intent(context, TaximeterActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else if (lastCloseOrderId != order.orderId && order.isGruzOrTowTruck() && order.sentDocs <= 0) {
                    // Example: order 42 with sentDocs 0 shows the warning and stores 42. The next
                    // CLOSE_ORDER for order 42 skips this branch and goes on to the timer and
                    // distance checks.
                    lastCloseOrderId = order.orderId
                    callback?.invoke(true, null)
                    context.startActivity(Intent(context, DialogWrapper::class.java)
                        .putExtra("EXTRA_TYPE", "TYPE_SEND_ORDER_DOCS_WARNING_BEFORE_CLOSE")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } else {
                    if (isGruz && FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)) {
                        val timerState = OrderTimerHelper.state
                        // A DEFAULT state means the timer state is not known yet, so closing is
                        // refused, a sync is started and an error dialog is opened.
                        if (timerState == OrderTimerHelper.TimerState.DEFAULT) {
                            callback?.invoke(false, null)
                            OrderTimerHelper.syncWithOrder()
                            context.startActivity(Intent(context, DialogWrapper::class.java)
                                .putExtra("EXTRA_TYPE", "TYPE_ERROR_GRUZ_TIMER_STATE_UNKNOWN")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            return
                        }
                    }

                    // A running freight timer with minutes left refuses the close and hands over
                    // to DopTimeDialog instead.
                    if (isGruz && FeatureFlags.isEnabled(FeatureFlags.Feature.GRUZ_ORDER_TIMER)
                        && OrderTimerHelper.isActive && OrderTimerHelper.remainingMinutes > 0) {
                        val dialog = DopTimeDialog(context)
                        dialog.updateViews()
                        callback?.invoke(false, null)
                        return
                    }

                    // Only after every earlier gate passes is the distance precondition checked
                    // and the status for the action sent.
                    val prereqError = getPreconditionError()
                    if (prereqError != null) {
                        callback?.invoke(false, prereqError)
                    } else {
                        sendStatusUpdate(action.toStatus(), callback)
                    }
                }
            }
            else -> sendStatusUpdate(action.toStatus(), callback)
        }
    }

    fun getPreconditionError(): ErrorInfo? {
        val isGruz = isGruzService
        val isTowTruck = isTowTruckService

        // Freight and tow-truck accounts use getArrivalCheckError, and every other service uses
        // getDepartureCheckError. Both judge the position against the last address.
        return if (isGruz || isTowTruck) {
            getArrivalCheckError()
        } else {
            getDepartureCheckError()
        }
    }

    /**
     * forNotification drops BUILD_ROUTE from both lists, and also CLOSE_SHIFT and OPEN_BREAK from
     * the taxi list.
     */
    fun getAvailableActions(forNotification: Boolean = false): List<OrderAction> {
        return if (isGruzService || isTowTruckService) {
            getSpecialActions(forNotification)
        } else {
            getTaxiActions(forNotification)
        }
    }

    fun getSpecialActions(forNotification: Boolean): List<OrderAction> {
        val status = WorkStatusManager.getStatus()
        val actions = ArrayList<OrderAction>()

        when (status) {
            DriverStatus.DEFAULT -> {
                // no actions
            }
            DriverStatus.CLIENT_NOTIFIED, DriverStatus.BY_ROUTE -> {
                actions.add(OrderAction.CLIENT_IN_CAR)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
                actions.add(OrderAction.CLOSE_ORDER)
            }
            DriverStatus.NOT_ARRIVED -> {
                actions.add(OrderAction.ARRIVED)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
            }
            DriverStatus.ARRIVED -> {
                actions.add(OrderAction.CLIENT_IN_CAR)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
            }
            DriverStatus.CLIENT_IN_CAR -> {
                val order = ExecutingOrders.getExecutingOrder()
                val endAddress = order?.addresses?.lastOrNull()
                // A final address that matches the special keyword swaps CLOSE_ORDER for
                // CLOSE_ORDER_USLOVNO.
                if (isSpecialAddress(endAddress)) {
                    actions.add(OrderAction.CLOSE_ORDER_USLOVNO)
                } else {
                    actions.add(OrderAction.CLOSE_ORDER)
                }
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
                if (isGruzService) actions.add(OrderAction.AT_UNLOADING)
            }
            DriverStatus.AT_UNLOADING -> {
                actions.add(OrderAction.CLOSE_ORDER)
            }
            else -> {
                // for other statuses (BREAK, etc.) no actions defined
            }
        }

        return actions
    }

    fun getTaxiActions(forNotification: Boolean): List<OrderAction> {
        val status = WorkStatusManager.getStatus()
        val actions = ArrayList<OrderAction>()

        when (status) {
            DriverStatus.CLIENT_NOTIFIED, DriverStatus.ARRIVED -> {
                actions.add(OrderAction.CLIENT_IN_CAR)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
            }
            DriverStatus.NOT_ARRIVED -> {
                actions.add(OrderAction.ARRIVED)
                // TAXI_KZ apps must report ARRIVED first; other app types may go straight to
                // CLIENT_IN_CAR.
                if (AccountManager.getAppType() != ServiceType.TAXI_KZ) {
                    actions.add(OrderAction.CLIENT_IN_CAR)
                }
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
            }
            DriverStatus.CLIENT_IN_CAR -> {
                actions.add(OrderAction.CLOSE_ORDER)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
                if (!forNotification) actions.add(OrderAction.CLOSE_SHIFT)
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.BREAK_ALLOWED) && !forNotification) {
                    actions.add(OrderAction.OPEN_BREAK)
                }
            }
            DriverStatus.BY_ROUTE, DriverStatus.AT_UNLOADING -> {
                actions.add(OrderAction.CLIENT_IN_CAR)
                if (!forNotification) actions.add(OrderAction.BUILD_ROUTE)
                actions.add(OrderAction.CLOSE_ORDER)
            }
            DriverStatus.BREAK -> {
                actions.add(OrderAction.CLOSE_BREAK)
            }
            else -> {
                // no actions for other statuses
            }
        }

        return actions
    }

    val isGruzService: Boolean
        get() = AccountManager.getServiceType() == ServiceGroup.GRUZ

    val isTowTruckService: Boolean
        get() = AccountManager.getServiceType() == ServiceGroup.TOW_TRUCK

    fun getTitleResId(): Int {
        return if (isGruzService || isTowTruckService) R.string.send_special else R.string.send_taxi
    }

    val canProceed: Boolean
        get() = getPreconditionError() == null

    fun getArrivalCheckError(): ErrorInfo? {
        // The check passes with null when the setting is off, there is no order, the order has at
        // most one address, or the last address is special.
        if (!PultSettings.OptionSettings.gruzDistanceCheck().isEnabled()) return null

        val order = ExecutingOrders.getExecutingOrder() ?: return null

        if (order.addresses.size <= 1) return null
        if (isSpecialAddress(order.addresses.lastOrNull())) return null

        val cachedLocation = LocationHelper.recentLocation
        val currentPoint = cachedLocation?.let { toGeoPoint(it) }

        return if (currentPoint != null) {
            val lastIdx = order.addresses.size - 1
            val lastAddr = order.addresses.lastOrNull()?.location ?: return null
            val maxDistKm = GeoUtils.metersToKm(PultSettings.gruzMinDistance().getMeters())

            when {
                // The last route point must already be recorded for this order before distance is
                // considered; otherwise the result is notAtDestination.
                !RoutePointTracker.containsPoint(order.orderId, lastIdx) -> ErrorFactory.notAtDestination()
                // Being nearer than the configured minimum is an error here. Example: 500 m
                // becomes 0.5 km, so a driver 0.3 km from the last address gets
                // tooCloseToDestination.
                GeoUtils.distance(currentPoint, lastAddr) < maxDistKm -> ErrorFactory.tooCloseToDestination()
                else -> null
            }
        } else {
            // A missing recent location blocks the close, but only once the setting and address
            // checks above have not already passed the order.
            ErrorFactory.locationUnavailable()
        }
    }

    fun getDepartureCheckError(): ErrorInfo? {
        val options = PultSettings.OptionSettings
        if (!options.taxiDistanceCheck().isEnabled()) return null

        val order = ExecutingOrders.getExecutingOrder() ?: return null

        if (order.addresses.size <= 1) return null
        if (isSpecialAddress(order.addresses.lastOrNull())) return null

        val cachedLocation = LocationHelper.recentLocation
        val currentPoint = cachedLocation?.let { toGeoPoint(it) }

        return if (currentPoint != null) {
            val lastAddr = order.addresses.lastOrNull()?.location ?: return null
            // Taxi uses the opposite test, where being farther than the limit fails. Example: 1000
            // m gives 1 km, so 1.4 km away returns notAtDestination and 0.8 km passes.
            val maxDistKm = GeoUtils.metersToKm(options.taxiMaxDistance().value)

            if (GeoUtils.distance(currentPoint, lastAddr) > maxDistKm) ErrorFactory.notAtDestination() else null
        } else {
            ErrorFactory.locationUnavailable()
        }
    }

    /**
     * Turns the status request's answer into the caller's (success, error) pair. An ErrorResponse
     * passes on its error, any other response counts as success, and a transport failure gives
     * networkError.
     */
    class SendStatusCallback(
        private val callback: ((Boolean, ErrorInfo?) -> Unit)?,
        private val status: DriverStatus
    ) : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: RequestType, response: BaseResponse) {
            if (response is ErrorResponse) {
                callback?.invoke(false, response.error)
            } else {
                if (status == DriverStatus.CLIENT_IN_CAR) {
                    clientInCarSet = true
                }
                callback?.invoke(true, null)
            }
        }

        override fun onError(type: RequestType) {
            callback?.invoke(false, ErrorFactory.networkError())
        }
    }
}
