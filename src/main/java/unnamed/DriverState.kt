package unnamed

import android.content.Context
import java.util.concurrent.TimeUnit

/**
 * The driver's state as the background service and the reply handling see it: the line status
 * (kept by [WorkStatusManager]), how often coordinates are sent and whether the server asked for a
 * fix now, when the last order offers came and how long they are shown, and the queue and hashes.
 */
object DriverState {
    var status: DriverStatus
        @JvmName("statusValue") get() = WorkStatusManager.status
        @JvmName("assignStatus") set(value) {
            WorkStatusManager.status = value
        }
    val previousStatus: DriverStatus get() = WorkStatusManager.previousStatus

    fun getStatus(): DriverStatus = status
    fun setStatus(value: DriverStatus) {
        status = value
    }

    /** The status to go back to once coordinates or the connection return. */
    fun getBaseStatus(): DriverStatus =
        if (status == DriverStatus.NO_COORDINATES || status == DriverStatus.NO_CONNECTION) previousStatus else status

    /** Tells every status listener the current status again. */
    fun refresh() {
        for (listener in WorkStatusManager.StatusSubscription.callbacks()) listener.onStatusChanged(status)
    }

    // Coordinates: the interval the server sets ("F"), and a fix it asks for at once.
    @Volatile private var coordinatesIntervalSec = 30
    @Volatile private var locationRequestedAt = -1L
    @Volatile private var coordinatesSentAt = -1L

    fun getCoordinatesInterval(): Int = coordinatesIntervalSec
    fun setUpdateInterval(seconds: Int) {
        coordinatesIntervalSec = seconds
    }
    fun requestLocation() {
        locationRequestedAt = System.currentTimeMillis()
    }
    fun isLocationRequested(): Boolean = locationRequestedAt > 0
    fun getLocationRequestedAt(): Long = locationRequestedAt
    fun clearLocationRequest() {
        locationRequestedAt = -1L
    }
    fun onCoordinatesSent() {
        coordinatesSentAt = System.currentTimeMillis()
    }
    fun getCoordinatesSentAt(): Long = coordinatesSentAt

    // Order offers: when the last ordinary and F2 offers came, and how long each is shown ("tTSO", "tTSOF2").
    @Volatile private var orderOfferTimeoutSec = 15
    @Volatile private var f2OrderOfferTimeoutSec = 15
    @Volatile private var orderOfferAt = -1L
    @Volatile private var f2OrderOfferAt = -1L

    fun getOrderOfferTimeout(): Int = orderOfferTimeoutSec
    fun getF2OrderOfferTimeout(): Int = f2OrderOfferTimeoutSec
    fun timeToShowOrder(): Int = orderOfferTimeoutSec
    fun timeToShowOrderF2(): Int = f2OrderOfferTimeoutSec
    fun setTimeToShowOrder(seconds: Int) {
        orderOfferTimeoutSec = seconds
    }
    fun setTimeToShowOrderF2(seconds: Int) {
        f2OrderOfferTimeoutSec = seconds
    }
    fun onOrderReceived() {
        orderOfferAt = System.currentTimeMillis()
    }
    fun onVisibleOrderReceived() {
        f2OrderOfferAt = System.currentTimeMillis()
    }
    /** Time since the last offer, or Long.MAX_VALUE before the first one. */
    fun sinceLastOrderOffer(unit: TimeUnit): Long = since(orderOfferAt, unit)
    fun sinceLastF2OrderOffer(unit: TimeUnit): Long = since(f2OrderOfferAt, unit)

    private fun since(at: Long, unit: TimeUnit): Long =
        if (at < 0) Long.MAX_VALUE else unit.convert(System.currentTimeMillis() - at, TimeUnit.MILLISECONDS)

    object StatusChecks {
        fun hasActiveOrder(): Boolean = ExecutingOrders.executingOrderId > 0
        fun isOrderInProgress(): Boolean = WorkStatusManager.StatusChecks.isBusyStatus()
        fun isSelectionStatus(value: DriverStatus): Boolean = WorkStatusManager.StatusChecks.isSelectionStatus(value)
    }

    /** The selection (search radius) settings, once loaded. */
    object Selection {
        fun isLoaded(): Boolean = WorkStatusManager.SettingsState.hasRadius()
    }

    object Counters {
        fun getAuctionOrdersCount(): Int = WorkStatusManager.OrdersCounter.auctionOrders
    }

    val StatusListeners: WorkStatusManager.StatusSubscription get() = WorkStatusManager.StatusSubscription
    val StatusSubscription: WorkStatusManager.StatusSubscription get() = WorkStatusManager.StatusSubscription

    /** Changes of the server's list hashes (ILS, auction, auto inspection). */
    object HashState {
        enum class HashType { ILS_HASH, ILS_FROM_LOGIST_HASH, AUTO_INSPECTION, AUCTION_HASH }

        interface Listener {
            fun onHashChanged(what: HashType)
        }

        private val adapters = HashMap<Listener, WorkStatusManager.HashState.HashListener>()

        fun addListener(listener: Listener) {
            val adapter = object : WorkStatusManager.HashState.HashListener {
                override fun onHashChanged(what: WorkStatusManager.HashState.HashType) =
                    listener.onHashChanged(HashType.valueOf(what.name))
            }
            synchronized(adapters) { adapters[listener] = adapter }
            WorkStatusManager.HashState.addCallback(adapter)
        }

        fun removeListener(listener: Listener) {
            synchronized(adapters) { adapters.remove(listener) }?.let { WorkStatusManager.HashState.removeCallback(it) }
        }

        fun getAuctionHash(): String? = WorkStatusManager.HashState.auctionHash
        val isAutoInspectionNeeded: Boolean get() = WorkStatusManager.HashState.isAutoInspectionNeeded()
    }

    /** The same hashes for the pool loader, which names its listener HashListener. */
    object HashManager {
        interface HashListener : HashState.Listener

        fun addListener(listener: HashListener) = HashState.addListener(listener)
        fun removeListener(listener: HashListener) = HashState.removeListener(listener)
        val isAutoInspectionNeeded: Boolean get() = HashState.isAutoInspectionNeeded
    }

    /** The drivers' queue the driver stands in ("apq"). */
    object DriversQueue {
        interface Listener {
            fun onDriversQueueChanged()
        }

        private val adapters = HashMap<Listener, WorkStatusManager.QueueState.QueueListener>()

        fun addListener(listener: Listener) {
            val adapter = object : WorkStatusManager.QueueState.QueueListener {
                override fun onQueueUpdated() = listener.onDriversQueueChanged()
                override fun onQueueRenamed() = Unit
                override fun onQueueReset() = listener.onDriversQueueChanged()
            }
            synchronized(adapters) { adapters[listener] = adapter }
            WorkStatusManager.QueueState.addCallback(adapter)
        }

        fun removeListener(listener: Listener) {
            synchronized(adapters) { adapters.remove(listener) }?.let { WorkStatusManager.QueueState.removeCallback(it) }
        }

        fun isActive(): Boolean = WorkStatusManager.QueueState.active
        fun getName(): String = WorkStatusManager.QueueState.getQueueName()
    }

    /** The driver's own place in that queue, for the service notification. */
    object QueuePosition {
        interface Listener {
            fun onQueueUpdated()
            fun onQueueReset()
        }

        private val adapters = HashMap<Listener, WorkStatusManager.QueueState.QueueListener>()

        fun addListener(listener: Listener) {
            val adapter = object : WorkStatusManager.QueueState.QueueListener {
                override fun onQueueUpdated() = listener.onQueueUpdated()
                override fun onQueueRenamed() = listener.onQueueUpdated()
                override fun onQueueReset() = listener.onQueueReset()
            }
            synchronized(adapters) { adapters[listener] = adapter }
            WorkStatusManager.QueueState.addCallback(adapter)
        }

        fun removeListener(listener: Listener) {
            synchronized(adapters) { adapters.remove(listener) }?.let { WorkStatusManager.QueueState.removeCallback(it) }
        }

        fun isInQueue(): Boolean = WorkStatusManager.QueueState.active && getPosition() != 0

        /** The best place over the driver's car classes; -1 when the driver is not found in the queue. */
        fun getPosition(): Int {
            val queue = WorkStatusManager.QueueState.queue ?: return 0
            val me = queue.entries.firstOrNull { it.idDriver.toString() == AccountManager.getDriverId() } ?: return -1
            return MapPositions.PositionsData.from(me, queue.entries).queues.values.minOfOrNull { it.position } ?: -1
        }

        /** The server hides places in a queue whose zone mode asks for it. */
        fun isPositionHidden(): Boolean {
            val queue = WorkStatusManager.QueueState.queue ?: return false
            return queue.entries.firstOrNull { it.idDriver.toString() == AccountManager.getDriverId() }?.zoneMode == 1
        }

        fun getTitle(context: Context): String = WorkStatusManager.QueueState.getQueueName()
    }
}
