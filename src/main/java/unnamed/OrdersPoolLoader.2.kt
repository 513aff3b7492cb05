package unnamed

import java.util.Calendar
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import ru.seltetia.android.pult.helper.OrderDistanceCache

/**
 * Keeps the last fetched pre-order pool and tells registered listeners about loads, price updates
 * and block reasons.
 */
object OrdersPoolLoader : CallbackRegistry<OrdersPoolLoader.PoolListener>(), OrderDistanceCache.UpdateListener, DriverState.HashManager.HashListener, StatusListener {
    /**
     * Callers that iterate this list must hold its lock, as the loops below do.
     */
    private val orders = Collections.synchronizedList(mutableListOf<Order>())
    private val loading = AtomicBoolean(false)

    var amcEnabled: Boolean = false
        private set
    private var blockReason: BlockReason? = null
    private var lastRange: Pair<Long, Long>? = null
    private var lastLoadTimeMillis: Long = -1

    enum class BlockReason {
        SHIFT_IS_CLOSED,
        AP_RATE_IS_LOW,
        NO_COORDINATES,
        AUTOINSPECTION_REQUIRED
    }

    interface PoolListener {
        fun onPricesUpdated()
        fun onBlockCleared()
        fun onOrdersLoaded(orders: List<Order>)
        fun onLoadStopped()
        fun onBlockSet(why: BlockReason)
    }

    init {
        OrderDistanceCache.Distance.addUpdateListener(this)
        DriverState.HashManager.addListener(this)
        DriverState.StatusSubscription.register(this)
    }

    /**
     * A block replaces the order list for listeners; only the latest reason is kept.
     */
    private fun setBlock(why: BlockReason) {
        blockReason = why
        for (l in copyCallbacks()) {
            l.onBlockSet(why)
        }
    }

    /**
     * Reports onLoadStopped, unlike notifyBlockCleared, which reports onBlockCleared.
     */
    private fun clearBlock() {
        blockReason = null
        for (l in copyCallbacks()) {
            l.onLoadStopped()
        }
    }

    private fun notifyBlockCleared() {
        blockReason = null
        if (hasCallbacks()) {
            for (l in copyCallbacks()) {
                l.onBlockCleared()
            }
        }
    }

    private fun notifyLoaded() {
        blockReason = null
        if (hasCallbacks()) {
            // Snapshot taken under the lock so listeners never iterate the shared list.
            var copy: List<Order>?
            synchronized(orders) {
                val list = orders
                copy = list.toList()
            }
            // An empty pool is reported as a block: closed shift is checked before the low AP
            // rating, and either one suppresses onOrdersLoaded.
            if (copy!!.isEmpty()) {
                if (AppSettings.shiftCheckEnabled.value() && DriverState.status == OrderStatus.SHIFT_CLOSED) {
                    setBlock(BlockReason.SHIFT_IS_CLOSED)
                    return
                } else if (DriverRating.ratingAp.value() < DriverRating.ratingApBlockPoolLess.value()) {
                    setBlock(BlockReason.AP_RATE_IS_LOW)
                    return
                }
            }
            for (l in copyCallbacks()) {
                l.onOrdersLoaded(copy!!)
            }
        }
    }

    override fun onStatusChanged(status: OrderStatus) {
        // Clears on entering or leaving NO_COORDINATES, on entering SHIFT_CLOSED, or on leaving
        // SHIFT_CLOSED for a selection status; other changes are ignored.
        if (status != OrderStatus.NO_COORDINATES && DriverState.previousStatus != OrderStatus.NO_COORDINATES) {
            if (status != OrderStatus.SHIFT_CLOSED && (DriverState.previousStatus != OrderStatus.SHIFT_CLOSED || !DriverState.StatusChecks.isSelectionStatus(status))) {
                return
            }
            clearBlock()
            return
        }
        clearBlock()
    }

    override fun onOrdersUpdated() {
        val prices = OrderDistanceCache.Distance.allDistances
        // With no cached distances, listeners are not told of a price update.
        if (!prices.isEmpty()) {
            synchronized(orders) {
                for (order in orders) {
                    val price = prices[order.orderId]
                    if (price != null) {
                        order.distance = price.distanceKm.toFloat()
                        order.secondsToAIn = price.timeSecs
                    }
                }
            }
            for (l in copyCallbacks()) {
                l.onPricesUpdated()
            }
        }
    }

    override fun onHashChanged(what: DriverState.HashManager.HashType) {
        if (what == DriverState.HashManager.HashType.AUTO_INSPECTION) {
            if (DriverState.HashManager.isAutoInspectionNeeded) {
                setBlock(BlockReason.AUTOINSPECTION_REQUIRED)
            } else {
                clearBlock()
            }
        }
    }

    /**
     * Returns the stored instance, or null if no order has this id.
     */
    fun findOrderById(id: Long): Order? {
        synchronized(orders) {
            for (order in orders) {
                if (order.orderId == id) return order
            }
        }
        return null
    }

    /**
     * A hit needs both range ends within one minute of the last ones and a load under 19 s old;
     * invalidateCache sets the time to -1, so the age check fails.
     */
    private fun isCachedRange(from: Calendar, to: Calendar): Boolean {
        val lr = lastRange
        return lr != null
                && abs(lr.first - from.timeInMillis) < 1000 * 60
                && abs(lr.second - to.timeInMillis) < 1000 * 60
                && abs(System.currentTimeMillis() - lastLoadTimeMillis) < 1000 * 19
    }

    fun loadPreOrders(from: Calendar, to: Calendar, reload: Boolean = false) {
        if (DriverState.status == OrderStatus.NO_COORDINATES) {
            setBlock(BlockReason.NO_COORDINATES)
            return
        }
        if (DriverState.HashManager.isAutoInspectionNeeded) {
            setBlock(BlockReason.AUTOINSPECTION_REQUIRED)
            return
        }
        from[Calendar.SECOND] = 0
        to[Calendar.SECOND] = 59
        val structureFrom = DateFormats.dateTimeSeconds
        val strFrom = structureFrom.formatWithZone(from, DeviceInfo.deviceTimeZone)
        val strTo = DateFormats.dateTimeSeconds.formatWithZone(to, DeviceInfo.deviceTimeZone)
        if (reload || !isCachedRange(from, to)) {
            // Only one request runs at a time; a call made meanwhile returns without notifying
            // anyone.
            if (loading.get()) return
            loading.set(true)
            logDebug("OrdersPoolLoader", "PRE from network $strFrom - $strTo")
            RequestSender.send(Requests.OrderApi.getOrdersByTypes(arrayOf(OrderType.PRE_ORDERS), strFrom, strTo), { result ->
                if (result.has("dr_rating_ap")) {
                    DriverRating.updateRatingAp(result.optInt("dr_rating_ap"))
                }
                ServerConfig.updateFromResponse(result)
                // Stored before parsing, so a later call with the same range is served from cache.
                lastRange = Pair(from.timeInMillis, to.timeInMillis)
                lastLoadTimeMillis = System.currentTimeMillis()
                loading.set(false)
                val newOrders = ResponseParser.parseOrders(result)
                val prices = OrderDistanceCache.Distance.allDistances
                // Distances are applied before the list is swapped, so listeners see them on first
                // delivery.
                if (!prices.isEmpty()) {
                    for (order in newOrders) {
                        val price = prices[order.orderId]
                        if (price != null) {
                            order.distance = price.distanceKm.toFloat()
                            order.secondsToAIn = price.timeSecs
                        }
                    }
                }
                OrderDistanceCache.Distance.addOrders(newOrders)
                synchronized(orders) {
                    orders.clear()
                    orders.addAll(newOrders)
                }
                amcEnabled = result.optInt("amc") == 1
                notifyLoaded()
            }, { _, _ ->
                loading.set(false)
                notifyBlockCleared()
            })
        } else {
            logDebug("OrdersPoolLoader", "PRE from cache $strFrom - $strTo")
            notifyLoaded()
        }
    }

    fun invalidateCache() {
        lastLoadTimeMillis = -1
    }
}
