package unnamed

import android.os.Handler
import android.os.Looper
import java.lang.System.currentTimeMillis
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import ru.seltetia.android.pult.helper.OrderDistanceCache
import unnamed.WorkStatusManager.HashState.CurrentSession

/**
 * Singleton cache of the ILS order pool. On first use it registers with the distance cache, the
 * session hash state and the status subscription. It reports loads, resets and disable changes to
 * its listeners.
 */
object OrdersPoolLoader : CallbackRegistry<OrdersPoolLoader.OrdersPoolListener>(),
    OrderDistanceCache.UpdateListener,
    WorkStatusManager.HashState.HashListener,
    StatusListener {

    private const val TAG = "OrdersPoolLoader"

    /**
     * Cached orders are reused for up to 60 000 ms while neither hash has changed.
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

    private var blockReason: IlsDisableReason? = null
    private var lastIlsHash: String? = null
    private var lastLogistHash: String? = null
    var hasPendingOrders = false
        private set
    private val mainHandler = Handler(Looper.getMainLooper())
    private val loadingInProgress = AtomicBoolean(false)
    private var lastLoadTime = -1L
    private val loadedOrders: MutableList<OrderModel> =
        Collections.synchronizedList(ArrayList<OrderModel>())
    private val hiddenOrderIds: MutableSet<Long> = Collections.synchronizedSet(HashSet())

    init {
        OrderDistanceCache.instance.addListener(this)
        WorkStatusManager.HashState.CurrentSession.addListener(this)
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
     * True when a non-empty logist hash differs from the last one loaded, or when the last
     * delivered list held an order with isFrmLgst set.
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

    fun clearLoadedOrders() {
        lastLoadTime = -1
        synchronized(loadedOrders) {
            loadedOrders.clear()
        }
    }

    fun isDisabled(why: IlsDisableReason): Boolean {
        return when (why) {
            IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW ->
                WorkStatusManager.status == OrderStatus3.SHIFT_CLOSED &&
                        DriverRatingSettings.ratingAp.value < DriverRatingSettings.ratingApBlockIlsLess.value &&
                        !DriverRatingSettings.onlyViewWithLowRate.value
            IlsDisableReason.NO_COORDINATES ->
                WorkStatusManager.status == OrderStatus3.NO_COORDINATES ||
                        WorkStatusManager.status == OrderStatus3.ON_ORDER_NO_COORDINATES
            IlsDisableReason.AUTOINSPECTION_REQUIRED ->
                CurrentSession.isAutoInspectionNeeded
        }
    }

    @JvmOverloads
    fun load(from: LoadSource, anyway: Boolean = false) {
        // Every reason except the low-rate one is checked here. The low-rate reason is checked in
        // notifyLoaded and blocks only an empty list, so orders that are present are still shown.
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
            postDisable(reason)
            return
        }

        val ilsHash = CurrentSession.ilsHash
        val logistHash = CurrentSession.ilsFromLogistHash
        // With both hashes empty there is nothing to fetch, so the remembered hashes and cached
        // orders are dropped and listeners get an empty list.
        if (ilsHash.isNullOrEmpty() && logistHash.isNullOrEmpty()) {
            lastIlsHash = null
            lastLogistHash = null
            clearLoadedOrders()
            logDebug(TAG, "ILS empty")
            notifyLoaded(from)
            return
        }

        val needLoadIls = !ilsHash.isNullOrEmpty() && lastIlsHash != ilsHash
        val needLoadLogist = !logistHash.isNullOrEmpty() && lastLogistHash != logistHash

        // Answered from cache when not forced and both hashes are unchanged, if either the last
        // load is under CACHE_LT old or the list is empty. abs also treats a last-load time in the
        // future as recent.
        if (!anyway && !needLoadIls && !needLoadLogist &&
            (abs(currentTimeMillis() - lastLoadTime) < CACHE_LT ||
                    loadedOrders.isEmpty())
        ) {
            logDebug(TAG, "ILS from cache $from")
            notifyLoaded(from)
            return
        }

        // Only one request runs at a time. A call made meanwhile returns without notifying anyone.
        if (!loadingInProgress.get()) {
            loadingInProgress.set(true)
            logDebug(TAG, "ILS from network $from")
            // The hashes are captured before the request, so a hash change during it still counts
            // as new on the next call.
            val localIlsHash = ilsHash
            val localLogistHash = logistHash

            RequestSender.sendWithCache(request = PultRequests.orderApi.getOrders(
                requestTypes = arrayOf(OrderType.ILS)),
                onResponse = { response ->
                if (response.has("dr_rating_ap")) {
                    // The rating is stored before notifyLoaded, which reads it for the low-rate
                    // check.
                    val rating: Int = response.optInt("dr_rating_ap")
                    DriverRatingSettings.setRatingAp(rating)
                }
                PoolPriceSettings.instance.updateFromResponse(response)

                lastIlsHash = localIlsHash
                lastLogistHash = localLogistHash
                lastLoadTime = currentTimeMillis()
                loadingInProgress.set(false)

                val orders = ResponseParser.parseOrders(response)
                // Подставляем уже известные расстояния до заказов
                val distances = OrderDistanceCache.instance.getDistances()
                if (distances.isNotEmpty()) {
                    // Distances already known are copied in, so listeners see them before the
                    // distance cache next updates.
                    for (order in orders) {
                        val distance = distances[order.orderId]
                        if (distance != null) {
                            order.distance = distance.distanceKm.toFloat()
                            order.secondsToAIn = distance.timeSecs
                        }
                    }
                }

                synchronized(loadedOrders) {
                    // Clear and refill under one lock so readers never see a half-filled list.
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

    fun isLowRateWhileClosed(): Boolean = WorkStatusManager.status == OrderStatus3.SHIFT_CLOSED &&
                DriverRatingSettings.onlyViewWithLowRate.value &&
                DriverRatingSettings.ratingAp.value <
                    DriverRatingSettings.ratingApBlockIlsLess.value

    /**
     * Hashes and load time stay as they were, so the next load retries the request.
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
        // Listeners get a copy, so a later refill does not change a list they hold.
        val orders = synchronized(loadedOrders) {
            ArrayList<OrderModel>(loadedOrders)
        }
        OrderDistanceCache.instance.addOrders(orders)
        // Recomputed on every delivery, including deliveries from cache.
        hasPendingOrders = orders.any(OrderModel::isFrmLgst)

        if (hasCallbacks()) {
            // An empty list with a low rating on a closed shift becomes a disable event instead of
            // a delivery.
            if (orders.isEmpty()) {
                val reason = IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW
                if (isDisabled(reason)) {
                    postDisable(reason)
                    return
                }
            }

            // Delivering orders resets blockReason without calling onDisabledCleared.
            blockReason = null
            for (listener in callbacks()) {
                listener.onOrdersLoaded(from, orders)
            }
        }
    }

    /**
     * Entering or leaving a no-coordinates status clears the disable state. So do entering
     * SHIFT_CLOSED and leaving it for a selection status. Posts run in order, so a low-rate
     * disable posted below still lands after the clear.
     */
    override fun onStatusChanged(status: OrderStatus3) {
        if (status == OrderStatus3.NO_COORDINATES || status == OrderStatus3.ON_ORDER_NO_COORDINATES) {
            postClearDisable()
        } else if ((WorkStatusManager.previousStatus == OrderStatus3.NO_COORDINATES ||
                WorkStatusManager.previousStatus == OrderStatus3.ON_ORDER_NO_COORDINATES)) {
            postClearDisable()
        } else if (status == OrderStatus3.SHIFT_CLOSED || (
            WorkStatusManager.previousStatus == OrderStatus3.SHIFT_CLOSED &&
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
     * Distances are updated in place. Listeners are told only when the cache has entries.
     */
    override fun onOrdersUpdated() {
        val distances = OrderDistanceCache.instance.getDistances()
        if (distances.isNotEmpty()) {
            synchronized(loadedOrders) {
                for (order in loadedOrders) {
                    val distance = distances[order.orderId]
                    if (distance != null) {
                        order.distance = distance.distanceKm.toFloat()
                        order.secondsToAIn = distance.timeSecs
                    }
                }
            }

            for (listener in callbacks()) {
                listener.onOrdersRefreshed()
            }
        }
    }

    override fun onHashChanged(what: WorkStatusManager.HashState.HashType) {
        if (what == WorkStatusManager.HashState.HashType.AUTO_INSPECTION) {
            if (CurrentSession.isAutoInspectionNeeded) {
                // Posted only on a change, so repeated hash events do not repeat the callback.
                if (blockReason != IlsDisableReason.AUTOINSPECTION_REQUIRED) {
                    postDisable(IlsDisableReason.AUTOINSPECTION_REQUIRED)
                }
            } else if (blockReason == IlsDisableReason.AUTOINSPECTION_REQUIRED) {
                postClearDisable()
            }
        } else if (what == WorkStatusManager.HashState.HashType.ILS_FROM_LOGIST_HASH) {
            // A new logist hash triggers a non-forced load, which fetches because the hash
            // differs.
            load(LoadSource.Internal)
        }
    }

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

    interface OrdersPoolListener {
        fun onOrdersRefreshed()

        fun onLoadReset(from: LoadSource)

        fun onOrdersLoaded(from: LoadSource, orders: List<OrderModel>)

        fun onDisabledCleared()

        fun onDisabledChanged(why: IlsDisableReason)
    }

    fun hasHashChanged(): Boolean {
        val ilsHash = CurrentSession.ilsHash
        val needLoadIls = !ilsHash.isNullOrEmpty() && lastIlsHash != ilsHash
        val logistHash = CurrentSession.ilsFromLogistHash
        val needLoadLogist = !logistHash.isNullOrEmpty() && lastLogistHash != logistHash
        return needLoadIls || needLoadLogist
    }

    /**
     * Disable callbacks always run on the main thread. blockReason changes only when the post
     * runs, not on return.
     */
    fun postDisable(why: IlsDisableReason) {
        mainHandler.post { applyDisable(why) }
    }

    fun postClearDisable() {
        mainHandler.post { applyClearDisable() }
    }

    val hiddenOrders: Set<Long>
        get() {
            // Returns a snapshot, so callers can iterate without holding the lock.
            synchronized(hiddenOrderIds) { return hiddenOrderIds.toSet() }
        }
}
