/*
 * Caches, per order id, the distance and time from the driver to the order's first address, plus
 * the order's address points, in companion maps shared by all instances and threads. addOrders
 * seeds or touches entries and then refreshes. reloadStaleDistances evicts untouched entries and
 * sends one batched route request for stale ones; isLoading allows one load at a time, and
 * lastLoadTime keeps loads at least 10 seconds apart. DistanceResponseCallback fills the entries
 * and notifies listeners, and getDistances and getDistanceTo return copies.
 */
package ru.seltetia.android.pult.helper

import android.text.format.DateUtils
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import unnamed.CallbackRegistry
import unnamed.GeoPoint
import unnamed.OrderModel
import unnamed.OrderType
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RouteGeometry
import unnamed.ServerTime
import unnamed.logDebug
import unnamed.toPoint

class OrderDistanceCache : CallbackRegistry<OrderDistanceCache.UpdateListener>() {
    /**
     * ainLocation is the point the distance is measured to; drLocation and loadTime record where
     * and when the distance was taken, and addTime records when the order was last passed to
     * addOrders.
     */
    class DistanceEntry(
        val ainLocation: GeoPoint,
        var distanceKm: Double, var timeSecs: Int,
        var drLocation: GeoPoint?, var loadTime: Long, var addTime: Long
    ) {
        fun toResult(): DistanceResult {
            return DistanceResult(
                distanceKm, timeSecs
            )
        }
    }

    class RouteLocations(val locations: List<GeoPoint>, val locationsHash: Int, val addTime: Long)

    class DistanceResult(
        val distanceKm: Double,
        val timeSecs: Int
    )

    fun interface UpdateListener {
        fun onOrdersUpdated()
    }

    fun addOrders(orders: List<OrderModel>) {
        if (orders.isNotEmpty()) {
            val location = LocationHelper.recentLocation
            val drLoc = if (location != null) {
                location.toPoint()
            } else {
                null
            }
            synchronized(orders) {
                orders.forEach { vf ->
                    val ain = vf.addresses.firstOrNull()
                    val loc = ain?.location
                    // Orders more than four hours ahead are skipped; past orders pass, since the
                    // difference is negative.
                    if (loc != null && vf.date.timeInMillis - System.currentTimeMillis() < CACHE_TIMEOUT_MS) {
                        synchronized(distancesToAin) {
                            val value = distancesToAin[vf.orderId]
                            if (value == null) {
                                // The order's own distance is trusted when it is positive, unless
                                // the order is ILS and its selection is at least a minute old by
                                // server time.
                                val useDr = vf.distanceToAIn > 0 &&
                                        (vf.type != OrderType.ILS || ServerTime.getServerTimeMillis() - vf.ilsSelectionTimestamp < DateUtils.MINUTE_IN_MILLIS)
                                // A trusted entry is stamped with the current driver point and
                                // time, so it looks fresh for a minute. Otherwise a null
                                // drLocation and a loadTime of 0 make it due at the next reload
                                // while a location is known.
                                distancesToAin[vf.orderId] = DistanceEntry(
                                    loc, vf.distanceToAIn.toDouble(), 0,
                                    if (useDr) {
                                        drLoc
                                    } else {
                                        null
                                    },
                                    if (useDr) {
                                        System.currentTimeMillis()
                                    } else {
                                        0
                                    },
                                    System.currentTimeMillis()
                                )
                            } else {
                                // Only addTime is touched, which keeps the entry from eviction; an
                                // order not re-added for two minutes is dropped.
                                value.addTime = System.currentTimeMillis()
                            }
                        }
                    }
                }
            }
            synchronized(orders) {
                orders.forEach { vf ->
                    if (vf.date.timeInMillis - System.currentTimeMillis() < CACHE_TIMEOUT_MS) {
                        synchronized(fullRoutes) {
                            val locations = ArrayList<GeoPoint>()
                            vf.addresses.forEach {
                                val p = it.location
                                if (p != null) {
                                    locations.add(p)
                                }
                            }

                            // A route needs at least two known points, and it is replaced only
                            // when the hash of its point list changes.
                            if (locations.size >= 2) {
                                val hash = locations.hashCode()
                                val cands = fullRoutes[vf.orderId]
                                if (cands == null || cands.locationsHash != hash) {
                                    fullRoutes[vf.orderId] = RouteLocations(
                                        locations,
                                        hash,
                                        System.currentTimeMillis()
                                    )
                                }
                            }
                        }
                    }
                }
            }
            refresh()
        }
    }

    fun getDistances(): Map<Long, DistanceResult> {
        val res = HashMap<Long, DistanceResult>()
        synchronized(distancesToAin) {
            distancesToAin.forEach { (k, v) -> res[k] = v.toResult() }
        }
        return res
    }

    fun refresh() {
        reloadStaleDistances()
        onRefreshComplete()
    }

    fun reloadStaleDistances() {
        // Proceeds only if 10 seconds have passed since the last load and no load is running;
        // compareAndSet lets just one caller through. lastLoadTime starts at -1 so the first call
        // passes, and abs lets a clock moved backwards trigger a load.
        if (abs(System.currentTimeMillis() - lastLoadTime.get()) > loadIntervalMs && isLoading.compareAndSet(false, true)) {
            isLoading.set(true)
            // Stamped before any work, so calls in the next 10 seconds return early even when
            // nothing is sent.
            lastLoadTime.set(System.currentTimeMillis())
            val toLoad = ArrayList<Pair<Long, GeoPoint>>()
            val toRemove = HashSet<Long>()
            val drLoc = LocationHelper.recentLocation?.toPoint()
            synchronized(distancesToAin) {
                // With nothing cached the flag is released, but the load time stays stamped.
                if (distancesToAin.isEmpty()) {
                    isLoading.set(false)
                    return
                }
                distancesToAin.forEach { (k, v) ->
                    if (abs(System.currentTimeMillis() - v.addTime) > REMOVE_AFTER_MS) {
                        toRemove.add(k)
                    } else if (drLoc != null && abs(System.currentTimeMillis() - v.loadTime) > RELOAD_AGE_MS && (v.drLocation == null || RouteGeometry.distanceKm(
                            drLoc,
                            v.drLocation!!
                        ) > SAME_PLACE_KM
                                )
                    ) {
                        toLoad.add(Pair(k, v.ainLocation))
                    }
                }
                // Removal waits until iteration ends, so the map is not changed while it is
                // walked.
                toRemove.forEach { distancesToAin.remove(it) }
            }
            if (toLoad.isNotEmpty()) {
                logDebug("DST_ORD", "2ain load ${toLoad.size}")
                if (drLoc != null) {
                    // Destinations are sent in toLoad order, which the response callback relies on
                    // to map loc_id back to orders; both callbacks clear isLoading.
                    RequestSender.send(
                        PultRequests.getProxyRoute(
                            drLoc,
                            toLoad.map { it.second }),
                        DistanceResponseCallback(toLoad, drLoc),
                        DistanceFailureCallback
                    )
                } else {
                    isLoading.set(false)
                }
            } else {
                isLoading.set(false)
            }
        }
    }

    fun onRefreshComplete() {
    }

    fun getDistanceTo(oid: Long): DistanceResult? {
        return synchronized(distancesToAin) {
            distancesToAin[oid]?.toResult()
        }
    }

    companion object {
        val instance = OrderDistanceCache()

        // 4 hours
        val CACHE_TIMEOUT_MS = TimeUnit.HOURS.toMillis(4)
        val REMOVE_AFTER_MS = TimeUnit.MINUTES.toMillis(2)
        val LONG_TTL_MS = TimeUnit.MINUTES.toMillis(10)
        val SAME_PLACE_KM = 0.5


        // minimum interval between distance loads
        val loadIntervalMs = TimeUnit.SECONDS.toMillis(10)

        // reload once per 1 minutes
        val RELOAD_AGE_MS = TimeUnit.MINUTES.toMillis(1)

        /**
         * Iterating a synchronizedMap requires holding its lock, hence the synchronized blocks
         * around iteration and check-then-put.
         */
        val distancesToAin = Collections.synchronizedMap(HashMap<Long, DistanceEntry>())
        val fullRoutes = Collections.synchronizedMap(HashMap<Long, RouteLocations>())

        val isLoading = AtomicBoolean(false)
        var lastLoadTime = AtomicLong(-1)
        val isRequestInFlight = AtomicBoolean(false)
        var lastRequestTime = AtomicLong(-1)
    }


}
