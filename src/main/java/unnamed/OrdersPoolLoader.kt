/*
 * Two singleton loaders keep in-memory order pools fetched through RequestSender and push the
 * results to CallbackRegistry listeners. OrdersPoolLoader loads ILS orders when a session hash
 * changes or its one-minute cache expires. OrdersPoolLoader2 loads pre-orders for a time range
 * with a 19-second cache. Both subscribe to distance, hash and status updates on first access,
 * copy known distances from OrderDistanceCache onto orders, and skip a load while one is running.
 * The first loader posts disable changes to the main thread, while the second notifies block
 * changes on the calling thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import java.lang.System.currentTimeMillis
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import ru.seltetia.android.pult.helper.OrderDistanceCache
import java.util.Calendar
import unnamed.WorkStatusManager.HashState as CurrentSession

object OrdersPoolLoader : CallbackRegistry<OrdersPoolLoader.OrdersPoolListener>(),
    OrderDistanceCache.UpdateListener,
    WorkStatusManager.HashState.HashListener,
    StatusListener {

    private const val TAG = "OrdersPoolLoader"

    val instance: OrdersPoolLoader get() = this

    /**
     * One minute: load compares the age of lastLoadTime against it.
     */
    const val CACHE_LT = 60000L // Время жизни кэша заказов, мс
    enum class LoadSource {
        BaseService,
        ILSOrdersPool,
        ILSOrdersLayer,
        Internal,
    }

    enum class IlsDisableReason {
        SHIFT_IS_CLOSED_AND_RATE_IS_LOW,
        NO_COORDINATES,
        AUTOINSPECTION_REQUIRED,
    }

    /**
     * The reason last applied on the main thread, or null. onHashChanged reads it to avoid
     * reposting the autoinspection disable.
     */
    private var blockReason: IlsDisableReason? = null
    /**
     * Hashes from the last successful response, compared with the session's in load, shouldReload
     * and hasHashChanged.
     */
    private var lastIlsHash: String? = null
    private var lastLogistHash: String? = null
    /**
     * True when the last notified list holds any order with frmLgst. It is recomputed in
     * notifyLoaded and cleared on load errors.
     */
    var hasPendingOrders = false
        private set
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadingInProgress = AtomicBoolean(false)
    /**
     * A value of -1 means there is no valid load: abs(now - -1) is far above CACHE_LT, so the
     * cache check fails.
     */
    private var lastLoadTime = -1L
    /**
     * Single calls are synchronized, but iteration and clear-then-fill must hold the list's own
     * lock, as the code below does.
     */
    private val loadedOrders: MutableList<OrderModel> =
        Collections.synchronizedList(ArrayList<OrderModel>())
    private val hiddenOrderIds: MutableSet<Long> = Collections.synchronizedSet(HashSet())

    /**
     * Runs once, on first access to the object, so these listeners are wired before any load.
     */
    init {
        OrderDistanceCache.instance.addListener(this)
        CurrentSession.addListener(this)
        WorkStatusManager.StatusSubscription.addListener(this)
    }

    private fun applyDisable(why: IlsDisableReason) {
        blockReason = why
        for (listener in callbacks()) {
            listener.onDisabledChanged(why)
        }
    }

    private fun applyClearDisable() {
        blockReason = null
        for (listener in callbacks()) {
            listener.onDisabledCleared()
        }
    }

    /**
     * Unlike hasHashChanged, this ignores the ILS hash. It is true only for a new non-empty logist
     * hash or when logist orders were loaded.
     */
    fun shouldReload(): Boolean {
        val logistHash = CurrentSession.ilsFromLogistHash
        return (!logistHash.isNullOrEmpty() && lastLogistHash != logistHash) || hasPendingOrders
    }

    fun hideOrder(orderId: Long) {
        synchronized(hiddenOrderIds) {
            hiddenOrderIds.add(orderId)
        }
    }

    /**
     * Resetting lastLoadTime makes the next load skip the cache even when both hashes are
     * unchanged.
     */
    fun clearLoadedOrders() {
        lastLoadTime = -1
        synchronized(loadedOrders) {
            loadedOrders.clear()
        }
    }

    /**
     * Checks the live status and rating settings on every call and never consults blockReason.
     */
    fun isDisabled(why: IlsDisableReason): Boolean {
        return when (why) {
            // Example: shift closed, ratingAp 3 below a threshold of 5 and view-only off gives
            // true. With view-only on it is false, and isLowRateWhileClosed is true instead.
            IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW ->
                WorkStatusManager.status == DriverStatus.SHIFT_CLOSED &&
                        DriverRatingSettings.ratingAp.value < DriverRatingSettings.ratingApBlockIlsLess.value &&
                        !DriverRatingSettings.onlyViewWithLowRate.value
            IlsDisableReason.NO_COORDINATES ->
                WorkStatusManager.status == DriverStatus.NO_COORDINATES ||
                        WorkStatusManager.status == DriverStatus.ON_ORDER_NO_COORDINATES
            IlsDisableReason.AUTOINSPECTION_REQUIRED ->
                CurrentSession.isAutoInspectionNeeded()
        }
    }

    /** True while any of the reasons holds. */
    fun isDisabled(): Boolean = IlsDisableReason.values().any { isDisabled(it) }

    @JvmOverloads
    fun load(from: LoadSource, anyway: Boolean = false) {
        // The first matching reason in declaration order wins, so NO_COORDINATES beats
        // AUTOINSPECTION_REQUIRED. The low-rate reason is skipped here and only tested in
        // notifyLoaded after an empty result.
        var reason: IlsDisableReason? = null
        for (value in IlsDisableReason.values()) {
            if (value == IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW) continue
            if (isDisabled(value)) {
                reason = value
                break
            }
        }
        if (reason != null) {
            logDebug(TAG, "ILS disabled $reason")
            // No request is sent and the loaded list stays as it is; the disable reaches listeners
            // later, on the main thread.
            postDisable(reason)
            return
        }

        val ilsHash = CurrentSession.ilsHash
        val logistHash = CurrentSession.ilsFromLogistHash
        // Forgetting both last hashes makes any later non-empty hash count as new. The empty list
        // is still notified, which may post the low-rate disable.
        if (ilsHash.isNullOrEmpty() && logistHash.isNullOrEmpty()) {
            lastIlsHash = null
            lastLogistHash = null
            clearLoadedOrders()
            logDebug(TAG, "ILS empty")
            notifyLoaded(from)
            return
        }

        // Example: a null lastIlsHash and a non-empty session hash make needLoadIls true, while
        // equal non-empty hashes make it false.
        val needLoadIls = !ilsHash.isNullOrEmpty() && lastIlsHash != ilsHash
        val needLoadLogist = !logistHash.isNullOrEmpty() && lastLogistHash != logistHash

        // Answered from cache when not forced and both hashes are unchanged, if the last load is
        // under CACHE_LT old and the list is not empty (clearLoadedOrders forces a new request).
        // abs also treats a last-load time in the future as recent.
        if (!anyway && !needLoadIls && !needLoadLogist &&
            (abs(currentTimeMillis() - lastLoadTime) < CACHE_LT &&
                    loadedOrders.isNotEmpty())
        ) {
            logDebug(TAG, "ILS from cache $from")
            notifyLoaded(from)
            return
        }

        // A call during a running request returns without notifying; that request's callbacks
        // report with their own from.
        if (!loadingInProgress.get()) {
            loadingInProgress.set(true)
            logDebug(TAG, "ILS from network $from")
            // The hashes are fixed at send time. If the session hashes change before the response,
            // the stored ones differ and the next load refetches.
            val localIlsHash = ilsHash
            val localLogistHash = logistHash

            RequestSender.sendWithCache(request = PultRequests.orderApi.getOrders(
                requestTypes = arrayOf(OrderType.ILS)),
                onResponse = { response ->
                if (response.has("dr_rating_ap")) {
                    // Stored before notifyLoaded, so its low-rate check sees the rating from this
                    // response.
                    val rating: Int = response.optInt("dr_rating_ap")
                    DriverRatingSettings.setRatingAp(rating)
                }
                PoolPriceSettings.updateFromResponse(response)

                lastIlsHash = localIlsHash
                lastLogistHash = localLogistHash
                lastLoadTime = currentTimeMillis()
                loadingInProgress.set(false)

                val orders = ResponseParser.parseOrders(response, false)
                // Подставляем уже известные расстояния до заказов
                val distances = OrderDistanceCache.instance.getDistances()
                if (distances.isNotEmpty()) {
                    for (order in orders) {
                        val distance = distances[order.orderId]
                        if (distance != null) {
                            order.distanceToAIn = distance.distanceKm.toFloat()
                            order.secondsToAIn = distance.timeSecs
                        }
                    }
                }

                synchronized(loadedOrders) {
                    // Clearing and filling under one lock means findOrder and notifyLoaded never
                    // see a half-filled list.
                    loadedOrders.clear()
                    loadedOrders.addAll(orders)
                }
                notifyLoaded(from)
            },
                onError = { _, _ ->
                loadingInProgress.set(false)
                handleLoadReset(from)
            })
        }
    }

    /**
     * The same shift and rating test as the low-rate disable reason, but for when view-only with a
     * low rating is on, so the pool stays viewable.
     */
    fun isLowRateWhileClosed(): Boolean = WorkStatusManager.status == DriverStatus.SHIFT_CLOSED &&
                DriverRatingSettings.onlyViewWithLowRate.value &&
                DriverRatingSettings.ratingAp.value <
                    DriverRatingSettings.ratingApBlockIlsLess.value

    /**
     * Error path: clears the pending flag and blockReason without any disable callback, leaves the
     * hashes and lastLoadTime untouched, and calls onLoadReset on listeners.
     */
    private fun handleLoadReset(from: LoadSource) {
        hasPendingOrders = false
        blockReason = null
        if (hasCallbacks()) {
            for (listener in callbacks()) {
                listener.onLoadReset(from)
            }
        }
    }

    private fun notifyLoaded(from: LoadSource) {
        // Copies under the lock, then calls out with the copy, so listeners never touch the shared
        // list.
        val orders = synchronized(loadedOrders) {
            ArrayList<OrderModel>(loadedOrders)
        }
        OrderDistanceCache.instance.addOrders(orders)
        hasPendingOrders = orders.any(OrderModel::frmLgst)

        if (hasCallbacks()) {
            // For an empty result while the low-rate reason holds, listeners get the posted
            // disable instead of an empty onOrdersLoaded.
            if (orders.isEmpty()) {
                val reason = IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW
                if (isDisabled(reason)) {
                    postDisable(reason)
                    return
                }
            }

            blockReason = null
            for (listener in callbacks()) {
                listener.onOrdersLoaded(from, orders)
            }
        }
    }

    /**
     * Clears the disable on entering or leaving a no-coordinates status, when the shift closes, or
     * when moving from a closed shift to a selection status. Example: the status becomes
     * SHIFT_CLOSED with a low rating and view-only off. The clear is posted, orders are cleared
     * and the disable is posted. The main handler runs these in order, ending disabled.
     */
    override fun onStatusChanged(status: DriverStatus) {
        if (status == DriverStatus.NO_COORDINATES || status == DriverStatus.ON_ORDER_NO_COORDINATES) {
            postClearDisable()
        } else if ((WorkStatusManager.previousStatus == DriverStatus.NO_COORDINATES ||
                WorkStatusManager.previousStatus == DriverStatus.ON_ORDER_NO_COORDINATES)) {
            postClearDisable()
        } else if (status == DriverStatus.SHIFT_CLOSED || (
            WorkStatusManager.previousStatus == DriverStatus.SHIFT_CLOSED &&
                WorkStatusManager.StatusChecks.isSelectionStatus(status))) {
            postClearDisable()
        }
        val reason = IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW
        if (isDisabled(reason)) {
            clearLoadedOrders()
            postDisable(reason)
        }
    }

    /**
     * Updates the live orders' distances in place under the lock. Listeners hear onOrdersRefreshed
     * only when the cache had distances.
     */
    override fun onOrdersUpdated() {
        val distances = OrderDistanceCache.instance.getDistances()
        if (distances.isNotEmpty()) {
            synchronized(loadedOrders) {
                for (order in loadedOrders) {
                    val distance = distances[order.orderId]
                    if (distance != null) {
                        order.distanceToAIn = distance.distanceKm.toFloat()
                        order.secondsToAIn = distance.timeSecs
                    }
                }
            }

            for (listener in callbacks()) {
                listener.onOrdersRefreshed()
            }
        }
    }

    /**
     * Autoinspection changes set or clear only that reason and skip a repost when it is already
     * applied. A logist-hash change starts an Internal load; other hash types do nothing.
     */
    override fun onHashChanged(what: WorkStatusManager.HashState.HashType) {
        if (what == WorkStatusManager.HashState.HashType.AUTO_INSPECTION) {
            if (CurrentSession.isAutoInspectionNeeded()) {
                if (blockReason != IlsDisableReason.AUTOINSPECTION_REQUIRED) {
                    postDisable(IlsDisableReason.AUTOINSPECTION_REQUIRED)
                }
            } else if (blockReason == IlsDisableReason.AUTOINSPECTION_REQUIRED) {
                postClearDisable()
            }
        } else if (what == WorkStatusManager.HashState.HashType.ILS_FROM_LOGIST_HASH) {
            load(LoadSource.Internal)
        }
    }

    /**
     * Linear scan under the lock that returns the stored object itself, so edits to it show in the
     * pool.
     */
    fun findOrder(id: Long): OrderModel? {
        synchronized(loadedOrders) {
            for (o in loadedOrders) {
                if (o.orderId == id) {
                    return o
                }
            }
        }
        return null
    }

    /**
     * onDisabledChanged and onDisabledCleared arrive on the main thread; the other calls run on
     * whichever thread triggers them.
     */
    interface OrdersPoolListener {
        fun onOrdersRefreshed()

        fun onLoadReset(from: LoadSource)

        fun onOrdersLoaded(from: LoadSource, orders: List<OrderModel>)

        fun onDisabledCleared()

        fun onDisabledChanged(why: IlsDisableReason)
    }

    /**
     * The same tests as load, without side effects: true if either session hash is non-empty and
     * differs from its last loaded value.
     */
    fun hasHashChanged(): Boolean {
        val ilsHash = CurrentSession.ilsHash
        val needLoadIls = !ilsHash.isNullOrEmpty() && lastIlsHash != ilsHash
        val logistHash = CurrentSession.ilsFromLogistHash
        val needLoadLogist = !logistHash.isNullOrEmpty() && lastLogistHash != logistHash
        return needLoadIls || needLoadLogist
    }

    fun postDisable(why: IlsDisableReason) {
        mainHandler.post { applyDisable(why) }
    }

    fun postClearDisable() {
        mainHandler.post { applyClearDisable() }
    }

    /**
     * Returns a copy made under the lock, which callers can iterate while ids keep being added.
     */
    val hiddenOrders: Set<Long>
        get() {
            synchronized(hiddenOrderIds) { return hiddenOrderIds.toSet() }
        }
}

/**
 * Pre-order pool for a time range. Unlike OrdersPoolLoader, it sets and clears blocks on the
 * calling thread with no handler.
 */
object OrdersPoolLoader2 : CallbackRegistry<OrdersPoolLoader2.PoolListener>(), OrderDistanceCache.UpdateListener, DriverState.HashManager.HashListener, StatusListener {
    private val orders = Collections.synchronizedList(mutableListOf<OrderModel>())
    private val loading = AtomicBoolean(false)

    var amcEnabled: Boolean = false
        private set
    private var blockReason: BlockReason? = null
    /**
     * The from and to of the last successful load, in millis after seconds are normalized; used by
     * isCachedRange.
     */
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
        fun onOrdersLoaded(orders: List<OrderModel>)
        fun onLoadStopped()
        fun onBlockSet(why: BlockReason)
    }

    init {
        OrderDistanceCache.instance.addListener(this)
        DriverState.HashManager.addListener(this)
        DriverState.StatusSubscription.register(this)
    }

    private fun setBlock(why: BlockReason) {
        blockReason = why
        for (l in copyCallbacks()) {
            l.onBlockSet(why)
        }
    }

    /**
     * Used on status and hash changes and notifies onLoadStopped; the error path uses
     * notifyBlockCleared and onBlockCleared instead.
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

    /**
     * For an empty list, a closed shift with the disable setting wins over a low rating. Example:
     * shift open, ratingAp 2 below a threshold of 4 and an empty list gives AP_RATE_IS_LOW. A
     * non-empty list is delivered whatever the rating.
     */
    private fun notifyLoaded() {
        blockReason = null
        if (hasCallbacks()) {
            var copy: List<OrderModel>?
            synchronized(orders) {
                val list = orders
                copy = list.toList()
            }
            if (copy!!.isEmpty()) {
                if (PultSettings.disablePoolOnClosedShift.value() && DriverState.status == DriverStatus.SHIFT_CLOSED) {
                    setBlock(BlockReason.SHIFT_IS_CLOSED)
                    return
                } else if (DriverRatingSettings.ratingAp.value() < DriverRatingSettings.ratingApBlockPoolLess.value()) {
                    setBlock(BlockReason.AP_RATE_IS_LOW)
                    return
                }
            }
            for (l in copyCallbacks()) {
                l.onOrdersLoaded(copy!!)
            }
        }
    }

    /**
     * Clears the block on entering or leaving NO_COORDINATES, entering SHIFT_CLOSED, or going from
     * SHIFT_CLOSED to a selection status. Other changes return early.
     */
    override fun onStatusChanged(status: DriverStatus) {
        if (status != DriverStatus.NO_COORDINATES && DriverState.previousStatus != DriverStatus.NO_COORDINATES) {
            if (status != DriverStatus.SHIFT_CLOSED && (DriverState.previousStatus != DriverStatus.SHIFT_CLOSED || !DriverState.StatusChecks.isSelectionStatus(status))) {
                return
            }
            clearBlock()
            return
        }
        clearBlock()
    }

    override fun onOrdersUpdated() {
        val prices = OrderDistanceCache.instance.getDistances()
        if (!prices.isEmpty()) {
            synchronized(orders) {
                for (order in orders) {
                    val price = prices[order.orderId]
                    if (price != null) {
                        order.distanceToAIn = price.distanceKm.toFloat()
                        order.secondsToAIn = price.timeSecs
                    }
                }
            }
            for (l in copyCallbacks()) {
                l.onPricesUpdated()
            }
        }
    }

    /**
     * Only AUTO_INSPECTION is handled: if inspection is needed, that block is set; otherwise
     * clearBlock runs whatever the current reason.
     */
    override fun onHashChanged(what: DriverState.HashState.HashType) {
        if (what == DriverState.HashState.HashType.AUTO_INSPECTION) {
            if (DriverState.HashManager.isAutoInspectionNeeded) {
                setBlock(BlockReason.AUTOINSPECTION_REQUIRED)
            } else {
                clearBlock()
            }
        }
    }

    fun findOrderById(id: Long): OrderModel? {
        synchronized(orders) {
            for (order in orders) {
                if (order.orderId == id) return order
            }
        }
        return null
    }

    /**
     * Example: from 30 s and to 10 s off the last range, loaded 5 s ago, gives true. Loaded 20 s
     * ago gives false, since the age limit is 19000 ms.
     */
    fun isCachedRange(from: Calendar, to: Calendar): Boolean {
        val lr = lastRange
        return lr != null
                && abs(lr.first - from.timeInMillis) < MINUTE_IN_MILLIS
                && abs(lr.second - to.timeInMillis) < MINUTE_IN_MILLIS
                && abs(System.currentTimeMillis() - lastLoadTimeMillis) < 1000 * 19
    }

    fun loadPreOrders(from: Calendar, to: Calendar, reload: Boolean = false) {
        if (DriverState.status == DriverStatus.NO_COORDINATES) {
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
        val strFrom = structureFrom.formatWithZone(from, DriverAccount.deviceTimeZone)
        val strTo = DateFormats.dateTimeSeconds.formatWithZone(to, DriverAccount.deviceTimeZone)
        // reload bypasses the range cache but never a running request, which makes this call
        // return with no callback.
        if (reload || !isCachedRange(from, to)) {
            if (loading.get()) return
            loading.set(true)
            logDebug("OrdersPoolLoader", "PRE from network $strFrom - $strTo")
            RequestSender.send(Requests.OrderApi.getOrdersByTypes(arrayOf(OrderType.PRE_ORDERS), strFrom, strTo), { result ->
                if (result.has("dr_rating_ap")) {
                    DriverRatingSettings.setRatingAp(result.optInt("dr_rating_ap"))
                }
                PoolPriceSettings.updateFromResponse(result)
                // Read when the response arrives, so the Calendars passed in must stay unchanged
                // until then or the cached range will not match the request.
                lastRange = Pair(from.timeInMillis, to.timeInMillis)
                lastLoadTimeMillis = System.currentTimeMillis()
                loading.set(false)
                val newOrders = ResponseParser.parseOrders(result, false)
                val prices = OrderDistanceCache.instance.getDistances()
                if (!prices.isEmpty()) {
                    for (order in newOrders) {
                        val price = prices[order.orderId]
                        if (price != null) {
                            order.distanceToAIn = price.distanceKm.toFloat()
                            order.secondsToAIn = price.timeSecs
                        }
                    }
                }
                OrderDistanceCache.instance.addOrders(newOrders)
                synchronized(orders) {
                    orders.clear()
                    orders.addAll(newOrders)
                }
                amcEnabled = result.optInt("amc") == 1
                notifyLoaded()
            }, { _, _ ->
                loading.set(false)
                // On error the range and load time stay as they were, and listeners get
                // onBlockCleared.
                notifyBlockCleared()
            })
        } else {
            logDebug("OrdersPoolLoader", "PRE from cache $strFrom - $strTo")
            notifyLoaded()
        }
    }

    /**
     * With -1, the age test in isCachedRange fails, so the next loadPreOrders refetches; lastRange
     * is kept.
     */
    fun invalidateCache() {
        lastLoadTimeMillis = -1
    }
}
