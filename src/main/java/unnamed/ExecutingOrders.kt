/*
 * Keeps the booked and executing orders fetched from the server in a lock-guarded list, plus a
 * separately stored copy of the order whose id is executingOrderId. loadOrders snapshots and
 * clears the list, sends the request, then rebuilds the list from the response, carrying change
 * histories over by order id. It then re-resolves the executing order and notifies load listeners.
 * Changing executingOrderId either clears everything or looks the id up in the current list, and
 * updateOrder swaps in newer versions of orders. Four callback registries carry state, load,
 * per-order update and time-left events to subscribers.
 */
package unnamed

import android.text.format.DateUtils
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object ExecutingOrders {
    /**
     * Collections.synchronizedList locks on the list itself, so the synchronized(loadedOrders)
     * blocks below share that lock; compound steps such as clear-then-add or find-then-replace
     * must stay inside them.
     */
    private var loadedOrders: MutableList<OrderModel> = Collections.synchronizedList(arrayListOf())
    /**
     * Set when a request is sent and read only by the 20 second in-flight guard in loadOrders.
     */
    private var lastRequestTime: Long = -1L
    private var loading = AtomicBoolean(false)
    /**
     * Time of the last successful load, or -1 when none is valid; -1 is so far from now that the
     * one-minute freshness checks always fail.
     */
    var lastLoadTime: Long = -1L
        private set
    /**
     * Setting a different id first notifies onValueChanged. An id of 0 or below then drops all
     * loaded orders, and any other id is resolved against the list already loaded. Setting the
     * same id again does nothing.
     */
    var executingOrderId: Long = -1
        set(value) {
            if (field != value) {
                field = value
                if (StateListeners.hasCallbacks()) {
                    for (listener in StateListeners.callbacks()) {
                        listener.onValueChanged()
                    }
                }
                if (executingOrderId <= 0L) {
                    clearOrders()
                } else {
                    updateExecutingOrder()
                }
            }
        }
    /**
     * Taken from the last successful response and left unchanged when a load fails.
     */
    private var asfEnabled = false

    /**
     * Besides the executing order, this empties the whole loaded list and resets lastLoadTime, so
     * the next loadOrders call is not answered from the one-minute shortcut.
     */
    fun clearOrders() {
        setExecutingOrder(null)
        synchronized(loadedOrders) {
            loadedOrders.clear()
        }
        lastLoadTime = -1L
        if (StateListeners.hasCallbacks()) {
            for (listener in StateListeners.callbacks()) {
                listener.onCleared()
            }
        }
    }

    /**
     * reloadAnyway skips the one-minute shortcut; delay picks 2000 ms for executeDelayMillis
     * instead of 0.
     */
    fun loadOrders(reloadAnyway: Boolean = false, delay: Boolean = false) {
        // While a request is in flight, a forced reload is dropped outright, and an unforced one
        // is dropped only if the last request went out less than 20 seconds ago; after that an
        // unforced call sends a second request.
        if (loading.get() && (reloadAnyway || (System.currentTimeMillis() - lastRequestTime) < 20_000)) return
        // If the orders were loaded less than a minute ago, listeners get onLoaded straight away
        // and no request is sent.
        if (!reloadAnyway && Math.abs(System.currentTimeMillis() - lastLoadTime) < DateUtils.MINUTE_IN_MILLIS) {
            if (LoadListeners.hasCallbacks()) {
                for (listener in LoadListeners.callbacks()) {
                    listener.onLoaded()
                }
            }
            return
        }
        lastRequestTime = System.currentTimeMillis()
        loading.set(true)
        // The previous orders are keyed by orderId so that each reloaded order can inherit its
        // history; the list is emptied right away, so readers see no orders until the response
        // arrives.
        val previousOrders = hashMapOf<Long, OrderModel>()
        synchronized(loadedOrders) {
            loadedOrders.forEach {
                previousOrders[it.orderId] = it
            }
            loadedOrders.clear()
        }
        // Marks the data as stale during the load, so isRecentlyLoaded is false and the shortcut
        // cannot fire.
        lastLoadTime = -1L
        val request = PultRequests.OrderApi.getOrders(
            orderTypes = arrayOf(OrderType.BOOK, OrderType.EXECUTING)
        )

        val randomDelay = if (delay) 2000L else 0L
        RequestSender.sendWithCache(
            request,
            {
                if (it.has("dr_rating_ap")) {
                    DriverRatingSettings.setRatingAp(it.optInt("dr_rating_ap"))
                }
                // asf becomes true only when the value is exactly 1; a missing key gives the
                // default 0.
                asfEnabled = it.optInt("asf", 0) == 1
                synchronized(loadedOrders) {
                    loadedOrders.addAll(ResponseParser.parseOrders(it, true))
                    // raba2 is used as a number of minutes; a value of 0 or a missing key leaves
                    // updateTime untouched.
                    val shiftTime = it.optInt("raba2", 0)
                    loadedOrders.forEach { order ->
                        // Booked orders get an update time shifted back from the order date by the given minutes
                        if (shiftTime > 0 && order.type == OrderType.BOOK) {
                            order.needsSync = true
                            // A new Calendar is built so that subtracting minutes does not move
                            // order.date itself; with raba2 = 30 the updateTime lands 30 minutes
                            // before the order date.
                            val instance = Calendar.getInstance()
                            instance.timeInMillis = order.date.timeInMillis
                            order.updateTime = instance
                            order.updateTime.add(Calendar.MINUTE, -shiftTime)
                        }
                        // An order carries over its old diffs by id and gains one new DiffModel,
                        // stamped now, only when updateVersion changed; an order with no previous
                        // entry starts with an empty history. After a failed load the list is
                        // empty, so the next success starts every history afresh.
                        if (order.type == OrderType.EXECUTING || order.type == OrderType.BOOK) {
                            val oldOrder = previousOrders[order.orderId]
                            val workList = arrayListOf<OrderModel.DiffModel>()
                            if (oldOrder != null) {
                                workList += oldOrder.diffs
                                if (oldOrder.updateVersion != order.updateVersion) {
                                    workList += OrderModel.DiffModel(System.currentTimeMillis(), order.diffFields(oldOrder))
                                }
                            }
                            order.diffs.clear()
                            order.diffs.addAll(workList)
                        }
                    }
                }
                // Loading is cleared and lastLoadTime is set before the executing order is
                // re-resolved and onLoaded fires, so listeners already see isRecentlyLoaded as
                // true.
                loading.set(false)
                lastLoadTime = System.currentTimeMillis()
                updateExecutingOrder()
                if (LoadListeners.hasCallbacks()) {
                    for (listener in LoadListeners.callbacks()) {
                        listener.onLoaded()
                    }
                }
            },
            { _, _ ->
                loading.set(false)
                // On failure lastLoadTime stays -1, and the list stays empty because it was
                // cleared before the request.
                if (LoadListeners.hasCallbacks()) {
                    for (listener in LoadListeners.callbacks()) {
                        listener.onLoadFailed()
                    }
                }
            },
            timeoutSec = 15L,
            countAttempt = 2,
            delayMillis = 500L,
            executeDelayMillis = randomDelay
        )
    }

    private var executingOrder: OrderModel? = null

    /**
     * Null unless the stored order's id equals executingOrderId.
     */
    val executingOrderIfCurrent: OrderModel?
        get() = if (isExecutingOrderCurrent) executingOrder else null

    fun findOrderById(id: Long): OrderModel? {
        return loadedOrdersCopy.firstOrNull { it.orderId == id }
    }

    /**
     * Looks executingOrderId up in the loaded list. When nothing matches, including an empty list
     * during a load, it stores null and sends onCleared instead of onExecutingOrderSet.
     */
    fun updateExecutingOrder() {
        val order = loadedOrdersCopy.firstOrNull { it.orderId == executingOrderId }
        setExecutingOrder(order)
        val current = executingOrder
        if (current != null) {
            if (StateListeners.hasCallbacks()) {
                for (listener in StateListeners.callbacks()) {
                    listener.onExecutingOrderSet(current)
                }
            }
        } else {
            if (StateListeners.hasCallbacks()) {
                for (listener in StateListeners.callbacks()) {
                    listener.onCleared()
                }
            }
        }
    }

    fun setExecutingOrder(order: OrderModel?) {
        // Stores the clone() result when it is an OrderModel. If clone() throws or returns another
        // type, the passed instance itself is stored.
        val cloned = try {
            order?.clone() as? OrderModel
        } catch (e: Exception) {
            null
        }
        executingOrder = cloned ?: order
        if (executingOrder == null) {
            logDebug("ExecutingOrdersHelper", "set NULL")
        } else {
            logDebug("ExecutingOrdersHelper", "set $executingOrder")
        }
    }

    /**
     * getExecutingOrder hides a stale order, just as executingOrderIfCurrent does.
     */
    fun getExecutingOrder(): OrderModel? = executingOrderIfCurrent
    fun isExecutingOrderCurrent(): Boolean = isExecutingOrderCurrent
    fun setActiveOrderId(id: Long) {
        executingOrderId = id
    }

    val isExecutingOrderCurrent: Boolean
        @JvmName("executingOrderCurrent") get() = executingOrder?.orderId == executingOrderId

    /**
     * Copied under the list lock, so callers can iterate it while loads and updates change the
     * live list.
     */
    val loadedOrdersCopy: List<OrderModel>
        get() {
            return synchronized(loadedOrders) {
                loadedOrders.toList()
            }
        }

    /**
     * An entry is replaced only if its id is already in the list and the new version is strictly
     * higher, and OrderUpdateListeners run while the lock is held. The executing copy is checked
     * separately, so it follows a newer version even when the id is no longer in the list.
     */
    fun updateOrder(updatedOrder: OrderModel) {
        synchronized(loadedOrders) {
            val index = loadedOrders.indexOfFirst { it.orderId == updatedOrder.orderId }
            if (index != -1 && updatedOrder.version > loadedOrders[index].version) {
                loadedOrders[index] = updatedOrder
                for (listener in OrderUpdateListeners.callbacks()) {
                    listener.onOrderUpdated(updatedOrder)
                }
            }
        }
        if (executingOrder?.orderId == updatedOrder.orderId && updatedOrder.version > (executingOrder?.version ?: 0)) {
            setExecutingOrder(updatedOrder)
        }
    }

    /**
     * False during a load; true for one minute after a successful load.
     */
    val isRecentlyLoaded: Boolean
        get() = !loading.get() && Math.abs(System.currentTimeMillis() - lastLoadTime) < DateUtils.MINUTE_IN_MILLIS

    val isAsfLoaded: Boolean
        get() = asfEnabled

    /**
     * Forces the next loadOrders call past the one-minute shortcut.
     */
    fun resetLastLoadTime() {
        lastLoadTime = -1L
    }

    /**
     * Subscribing pushes the current time left at once; because notifyTimeLeft loops over every
     * registered listener, existing listeners receive it again too.
     */
    object TimeLeftListeners : CallbackRegistry<TimeLeftListener>() {
        override fun subscribe(callback: TimeLeftListener) {
            super.addCallback(callback)
            notifyTimeLeft()
        }
    }

    object StateListeners : CallbackRegistry<StateListener>()

    object OrderUpdateListeners : CallbackRegistry<OrderUpdateListener>()

    object LoadListeners : CallbackRegistry<LoadListener>()

    /**
     * Gives the seconds from server time to the stored order's date, truncated toward zero and
     * negative once the date has passed; 90,500 ms ahead gives 90. It uses the stored order even
     * when that no longer matches executingOrderId, and sends nothing when no order is stored.
     */
    fun notifyTimeLeft() {
        val orderDate = executingOrder?.date?.timeInMillis
        if (orderDate != null) {
            if (TimeLeftListeners.hasCallbacks()) {
                val left = (orderDate - ServerTime.instance.serverTimeMillis) / 1000
                for (listener in TimeLeftListeners.callbacks()) {
                    listener.onTimeLeftChanged(left)
                }
            }
        }
    }

    interface LoadListener {
        fun onLoaded()
        fun onLoadFailed()
    }

    interface TimeLeftListener {
        fun onTimeLeftChanged(leftSec: Long)
    }

    interface StateListener {
        fun onValueChanged()
        fun onCleared()
        fun onExecutingOrderSet(order: OrderModel)
    }

    interface OrderUpdateListener {
        fun onOrderUpdated(order: OrderModel)
    }
}

/** The executing and booked orders are reached as OrderManager as well. */
typealias OrderManager = ExecutingOrders
