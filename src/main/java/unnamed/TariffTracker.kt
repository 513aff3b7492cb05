/*
 * Decides which district tariff applies along a trip and hands each travelled segment, with that
 * tariff, to onLocationChanged. Points arrive through updateLocation while running, or are
 * replayed by restoreWay. Both paths go through processSegment, which first ensures a start tariff
 * and then splits segments that cross zone boundaries so each piece gets its zone's tariff. Tariff
 * changes and helper load events are reported to the Listener.
 */
package unnamed

class TariffTracker(order: OrderModel, private val listener: Listener) : TrackBase(order.taximeterType),
    TaximeterTariffHelper.TariffListener {

    private val calculator = TaximeterTariffHelper(this)

    /**
     * The setter stores order.clone() rather than the passed object, while the constructor value
     * is built with OrderParams(order).
     */
    var order: OrderParams = OrderParams(order)
        set(order: OrderParams) {
            field = order.clone()
        }

    /**
     * startTariff is resolved once by applyStartTariff and is cleared only by restoreWay;
     * currentTariff follows zone changes.
     */
    private var startTariff: DistrictTariff? = null
    private var currentTariff: DistrictTariff? = null

    init {
        initTariff()
    }

    fun initTariff() {
        logDebug(getLogTag(), "init, card_id=" + order.cardId)
        if (!calculator.isCacheValid(order.city)) {
            calculator.refreshIfStale(order.city)
        }
    }

    /**
     * The start point is the order's first address, falling back to driver_loc. With neither, or
     * with no tariff found there, startTariff stays null and the next call tries again. Once it is
     * set, later calls only re-run init if needed and return true.
     */
    fun applyStartTariff(driver_loc: GeoPoint? = null): Boolean {
        if (startTariff == null) {
            val sp: GeoPoint? = order.firstAddress ?: driver_loc
            if (sp == null) {
                logDebug(getLogTag(), "init start tariff, no order start point")
                return false
            }
            val startZoneTariff: DistrictTariff? = calculator.findTariff(order, sp)
            startTariff = startZoneTariff
            // Called even with null, so the listener hears that no tariff is known yet.
            setCurrentTariff(startZoneTariff)
            if (startZoneTariff != null) {
                logDebug(getLogTag(), "init start tariff found")
                init(startZoneTariff, order.supplyPrice)
                return true
            } else {
                logDebug(getLogTag(), "init start tariff NULL")
                return false
            }
        } else if (!isInitialized()) {
            init(startTariff!!, order.supplyPrice)
        }
        return true
    }

    fun processSegment(loc: TrackPoint, prev_loc: TrackPoint) {
        // The segment's new point serves as the fallback start point.
        if (!applyStartTariff(loc.toLocation())) return
        if (currentTariff == null) setCurrentTariff(startTariff)
        if (currentTariff == null) return
        val zones = calculator.findZones(order)
        // хотя бы 1 зона должна быть
        if (zones.isNotEmpty()) {
            val newRoute = ArrayList<TrackPoint>()
            if (RouteGeometry.addZoneCrossings(
                    listOf(prev_loc, loc),
                    zones.map { it.zone },
                    newRoute
                )
            ) {
                val route1 = newRoute.first()
                val route2 = newRoute.last()
                // Timestamps are truncated to whole seconds before subtracting, so ends at 61900
                // ms and 1200 ms give 60, not 60.7.
                val delta_time_sec = Math.abs(route1.timestamp / 1000 - route2.timestamp / 1000)
                val delta_route_chained =  RouteGeometry.distanceBetween(route1, route2)
                logDebug(getLogTag(), "*** cross zone ***")
                logDebug(
                    getLogTag(),
                    "td=" + NumberFormatter.formatDecimal(
                        getDistanceKm(),
                        2
                    ) + " (max " + NumberFormatter.formatDecimal(
                        calcDistance(prev_loc, loc),
                        3
                    ) + ") real_sec=" + delta_time_sec
                )
                val size_less = newRoute.size - 1
                // Walks consecutive pairs of the split route; only the last pair looks up a
                // tariff, at its end point.
                for (i in 0 until size_less) {
                    val next = i + 1
                    val a = newRoute[i]
                    val b = newRoute[next]
                    val is_direct = next == size_less
                    var route_zone: DistrictTariff? = null
                    if (is_direct) {
                        route_zone = calculator.findTariff(order, b.toLocation())
                    }

                    if (b.tag == "TAG_CROSS_ZONE_LAT_LNG") {
                        val single_route = RouteGeometry.distanceBetween(a, b)
                        // Interpolates the crossing time by distance share, capped at 1. With 60 s
                        // and 1000 m between the ends and 250 m from a to b, b gets a.timestamp
                        // plus 15000 ms.
                        val k = single_route / delta_route_chained
                        val correct = if (k > 1) 1.0 else k
                        val corrected_sec = (delta_time_sec * correct).toLong()
                        b.timestamp = a.timestamp + 1000 * corrected_sec
                    }
                    // A piece between two crossings is charged with the tariff at its midpoint, or
                    // skipped if none is found; the piece up to the first crossing keeps
                    // currentTariff.
                    if (a.tag == "TAG_CROSS_ZONE_LAT_LNG" && b.tag == "TAG_CROSS_ZONE_LAT_LNG") {
                        val zone_point = RouteGeometry.midPoint(a.toLocation(), b.toLocation())
                        val new_tariff = calculator.findTariff(order, zone_point)
                        if (new_tariff != null)
                            onLocationChanged(b, a, new_tariff)
                    } else if (b.tag == "TAG_CROSS_ZONE_LAT_LNG") {
                        onLocationChanged(b, a, currentTariff!!)
                    }
                    // The last piece is charged with the tariff at the route's end, which then
                    // becomes currentTariff.
                    if (is_direct && route_zone != null) {
                        logDebug(getLogTag(), "new tariff $route_zone")
                        onLocationChanged(b, a, route_zone)
                        setCurrentTariff(route_zone)
                    }
                }
                logDebug(getLogTag(), "*** end ***")
            } else if (currentTariff != null) {
                onLocationChanged(loc, prev_loc, currentTariff!!)
            }
        } else if (currentTariff != null) {
            onLocationChanged(loc, prev_loc, currentTariff!!)
        }
    }

    /**
     * Rebuilds state from a stored route by clearing, resetting both tariffs and replaying
     * consecutive pairs, skipping any pair where either point has waitingEnabled. With four points
     * and point 2 waiting, only pair 0-1 is replayed. Unlike updateLocation, it ignores isRunning.
     */
    @Synchronized
    fun restoreWay(way: List<TrackPoint>) {
        if (way.isNotEmpty()) {
            logDebug(getLogTag(), "restore way, " + way.size + " points")
            clear()
            startTariff = null
            setCurrentTariff(null)
            val last_point_index = way.size
            for (i in 1 until last_point_index) {
                val a = way[i - 1]
                val b = way[i]
                // пропускаем платную остановку
                if (a.waitingEnabled || b.waitingEnabled) continue
                processSegment(b, a)
            }
            restore()
        }
        // Runs even for an empty way; with no driver location, only the order's first address can
        // set the start tariff.
        applyStartTariff()
    }

    fun setCurrentTariff(value: DistrictTariff?) {
        currentTariff = value
        listener.onTariffChanged(value)
    }

    override fun updateLocation(loc: TrackPoint, prev_loc: TrackPoint) {
        if (!isRunning()) return
        processSegment(loc, prev_loc)
    }

    /**
     * Uses the start tariff's waiting tariff whatever zone is current, and returns null before a
     * start tariff exists.
     */
    override fun createState(): WaitingTariff? {
        return if (startTariff != null) startTariff!!.waitingTariff else null
    }

    override fun isMovingAllowed(): Boolean {
        return calculator.isCacheValid(order.city)
    }

    override fun updateUi() {
        calculator.refreshIfStale(order.city)
    }

    override val durationSecs: Long
        get() = order.id

    /**
     * Helper callbacks are forwarded: has_changes passes through, a load start becomes
     * onTariffCleared and a load error becomes onTariffNotFound.
     */
    override fun onTariffsLoaded(has_changes: Boolean) {
        listener.onChangesDetected(has_changes)
    }

    override fun onLoadStart() {
        listener.onTariffCleared()
    }

    override fun onLoadError() {
        listener.onTariffNotFound()
    }

    override fun getTariff(): DistrictTariff? = currentTariff

    interface Listener {
        fun onTariffCleared()
        fun onTariffNotFound()
        fun onChangesDetected(has_changes: Boolean)
        fun onTariffChanged(tariff: DistrictTariff?)
    }
}
