/*
 * Singleton that fetches open orders through RequestSender, keeps the latest list, fills in
 * distance and travel time from OrderDistanceCache, and tells registered listeners. loadOrders
 * either replays the list kept within the last 15 seconds or sends one request at a time; success
 * replaces the list and calls notifyOrdersChanged, while failure calls onRefresh.
 * notifyOrdersChanged also feeds the orders back to OrderDistanceCache, whose later updates arrive
 * in onOrdersUpdated, are copied onto the kept orders and are reported as onOrdersLoaded.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import org.json.JSONObject
import ru.seltetia.android.pult.helper.OrderDistanceCache
import ru.seltetia.android.pult.helper.OrderDistanceCache.UpdateListener

object OpenOrdersLoader : CallbackRegistry<OpenOrdersLoader.OpenOrdersListener?>(), UpdateListener {

    val instance: OpenOrdersLoader get() = this

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val loading: AtomicBoolean = AtomicBoolean(false)

    private var lastLoadedAt = -1L
    private val CACHE_TTL_MS: Long = TimeUnit.SECONDS.toMillis(15L)

    private val loadedOrders: MutableList<OrderModel> = Collections.synchronizedList(ArrayList())

    fun findOrderById(id: Long): OrderModel? {
        synchronized(loadedOrders) {
            return loadedOrders.firstOrNull { it.orderId == id }
        }
    }

    private val loadedOrderIds = Collections.synchronizedSet(HashSet<Long>())

    /**
     * Runs on first use of the object, so distance updates are received from then on.
     */
    init {
        OrderDistanceCache.instance.addListener(this)
    }

    fun clearLoadedOrders() {
        // Resetting the timestamp makes the next loadOrders skip the cache window and go to the
        // network.
        lastLoadedAt = -1
        synchronized(loadedOrders) {
            loadedOrders.clear()
        }
    }

    fun loadOrders(anyway: Boolean = false) {
        // abs keeps a clock moved backwards from pinning the cache, and with lastLoadedAt at -1
        // the difference is huge, so a request goes out. Example: loaded at t and called at t+10s,
        // no request is sent.
        if (!anyway && abs(System.currentTimeMillis() - lastLoadedAt) < CACHE_TTL_MS) {
            logDebug("PoolOpenOrdersLoader", "OPEN from cache")
            notifyOrdersChanged()
            return
        }
        // The loading flag keeps a second request from starting while one is in flight; both
        // callbacks clear it.
        if (!loading.get()) {
            loading.set(true)
            logDebug("PoolOpenOrdersLoader", "OPEN from network")
            RequestSender.sendWithCache(PultRequests.OrderApi.getOpenOrders(), { response: JSONObject ->
                if (response.has("dr_rating_ap")) DriverRatingSettings.setRatingAp(response.optInt("dr_rating_ap"))
                PoolPriceSettings.updateFromResponse(response)
                lastLoadedAt = System.currentTimeMillis()
                loading.set(false)
                val ordersList = ResponseParser.parseOrders(response, false)
                val distances = OrderDistanceCache.instance.getDistances()
                if (distances.isNotEmpty() == true) {
                    for (order in ordersList) {
                        val i = distances[order.orderId]
                        if (i != null) {
                            order.distanceToAIn = i.distanceKm.toFloat()
                            order.secondsToAIn = i.timeSecs
                        }
                    }
                }
                // Clear and addAll happen under one lock, so findOrderById and
                // notifyOrdersChanged, which take the same lock, see the old or the new list,
                // never a half-filled one.
                synchronized(loadedOrders) {
                    loadedOrders.clear()
                    loadedOrders.addAll(ordersList)
                }
                notifyOrdersChanged()
            },
                error@ { _: EncryptedRequest, _: IOException? ->
                    loading.set(false)
                    notifyListenersRefresh()
                }
            )
        }
    }

    override fun onOrdersUpdated() {
        val distances = OrderDistanceCache.instance.getDistances()
        if (distances.isNotEmpty() == true) {
            synchronized(loadedOrders) {
                var i = 0
                val size = loadedOrders.size
                while (i < size) {
                    val order = loadedOrders[i]
                    val cache = distances.get(order.orderId)
                    if (cache != null) {
                        order.distanceToAIn = cache.distanceKm.toFloat()
                        order.secondsToAIn = cache.timeSecs
                    }
                    i++
                }
            }
            for (listener in copyCallbacks()) {
                listener?.onOrdersLoaded()
            }
        }
    }

    private fun notifyListenersRefresh() {
        if (hasCallbacks()) {
            for (listener in copyCallbacks()) {
                listener?.onRefresh()
            }
        }
    }

    private fun notifyOrdersChanged() {
        // Listeners and the distance cache get a separate list that later replacement leaves
        // alone; the order objects themselves are shared.
        var copyOrders: List<OrderModel>
        synchronized(loadedOrders) {
            copyOrders = loadedOrders.toList()
        }
        OrderDistanceCache.instance.addOrders(copyOrders)
        if (hasCallbacks()) {
            for (listener in copyCallbacks()) {
                listener?.onOrdersUpdated(copyOrders)
            }
        }
    }

    interface OpenOrdersListener {
        fun onOrdersLoaded()

        fun onRefresh()

        fun onOrdersUpdated(orders: List<OrderModel>)
    }
}
