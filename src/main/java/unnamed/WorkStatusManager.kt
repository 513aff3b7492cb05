/*
 * Holds the driver's work status and the state around it in one process-wide object: the current
 * and previous status, order and message counters, the driver queue, the selection result code,
 * server hashes, selection settings and a few small caches and timers. Data comes in through
 * setters and update methods that compare with the stored value and act only on a real change,
 * sometimes writing it to SettingsAccess and then telling listeners kept in the nested
 * CallbackRegistry objects. OrdersCounter and HashState post their notices to the main looper,
 * while the other registries call listeners on the caller's thread. QueueState, StatusState and
 * HashState read the outer status through StatusChecks, so what they keep depends on the status
 * set before them. reset returns status, pending record and selection radius to their defaults.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object WorkStatusManager {
    val statusNames: HashMap<DriverStatus, String> = HashMap()

    fun getStatus(): DriverStatus = status
    fun getPreviousStatus(): DriverStatus = previousStatus

    var status: DriverStatus = DriverStatus.DEFAULT
        /**
         * The getter is renamed on the JVM to statusValue so it does not clash with the explicit
         * getStatus() above; getter and setter both lock on this object.
         */
        @Synchronized @JvmName("statusValue") get
        /**
         * Only a real change does anything. previousStatus is saved before the field is written,
         * so the sound rules below compare old with new. Every listener from StatusSubscription is
         * called while this lock is still held.
         */
        @Synchronized set(value) {
            if (this.status != value) {
                logDebug("WORK_STATUS", "Receive Status $value")
                previousStatus = this.status
                field = value
                StatusSubscription.copyCallbacks().forEach { callback ->
                    callback.onStatusChanged(status)
                }
                if (previousStatus != status) {
                    // The lost-GPS sound plays only when coordinates are lost during work. For
                    // example SELECTION_ORDER to NO_COORDINATES plays it, while DEFAULT or
                    // SHIFT_CLOSED to NO_COORDINATES stays silent.
                    if (status == DriverStatus.NO_COORDINATES && previousStatus != DriverStatus.DEFAULT && previousStatus != DriverStatus.SHIFT_CLOSED) {
                        SoundPlayer.playSound(SoundRepository.SoundKind.LOST_GPS)
                    } else if (status == DriverStatus.NEED_AUTO_INSPECTION) {
                        SoundPlayer.playSound(SoundRepository.SoundKind.NEED_AUTO_INSPECTION)
                    } else {
                        // The break-finished sound needs BREAK as the old status and
                        // SELECTION_ORDER or ONLY_NON_CASH as the new one; BREAK to ONLY_CASH
                        // plays nothing.
                        if (previousStatus == DriverStatus.BREAK && (status == DriverStatus.SELECTION_ORDER || status == DriverStatus.ONLY_NON_CASH)) {
                            SoundPlayer.playSound(SoundRepository.SoundKind.BREAK_IS_FINISHED)
                        }
                    }
                }
            }
        }

    /**
     * Written by the status setter and by reset; the getter gets a JVM name so it does not clash
     * with getPreviousStatus().
     */
    var previousStatus: DriverStatus = DriverStatus.DEFAULT
        @JvmName("previousStatusValue") get
        private set

    fun reset() {
        // Assigning through the setter notifies listeners and copies the old status into
        // previousStatus, so the next line is needed to leave both at DEFAULT.
        status = DriverStatus.DEFAULT
        previousStatus = DriverStatus.DEFAULT
        clearRecord()
        // Saves the selection radius as -1 and makes it editable again, without telling radius
        // listeners.
        SettingsState.reset()
    }

    /**
     * Undoes only the flag from markStarted; timestamp keeps its value.
     */
    fun clearPending() {
        pending = false
    }

    fun clearRecord() {
        pendingRecord = null
    }

    /**
     * One record at a time is kept; setRecord replaces it and clearRecord drops it.
     */
    class PendingRecord(val type: Int, val id: String, val time: Long)

    var pendingRecord: PendingRecord? = null
        private set
    var pending = false
        private set
    /**
     * Stays -1 until markStarted runs, and neither clearPending nor reset sets it back.
     */
    var timestamp = -1L
        private set

    /**
     * Zero until markStartTime runs, so before that elapsedSinceStart measures from the epoch.
     */
    private var startTime = 0L
    /**
     * Milliseconds are returned as measured; other units go through TimeUnit.convert, which
     * truncates, so 2,999 ms asked in SECONDS gives 2.
     */
    fun elapsedSinceStart(unit: TimeUnit): Long {
        return System.currentTimeMillis().let { finish ->
            (finish - startTime).let { elapsed ->
                if (unit == TimeUnit.MILLISECONDS) elapsed else unit.convert(elapsed, TimeUnit.MILLISECONDS)
            }
        }
    }

    private var markTime = 0L
    /**
     * Same arithmetic as elapsedSinceStart, measured from the moment markLastTime stored.
     */
    fun elapsedSinceMark(unit: TimeUnit): Long {
        return System.currentTimeMillis().let { finish ->
            (finish - markTime).let { elapsed ->
                if (unit == TimeUnit.MILLISECONDS) elapsed else unit.convert(elapsed, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Its accessors lock on this object; it is a separate value from SettingsState.radius.
     */
    var radius = 30
        @Synchronized get
        @Synchronized set

    /**
     * Filled by addReceivedId and emptied by joinReceivedIds; neither method locks it.
     */
    private val receivedIds = ArrayList<String>()

    /**
     * Each field is read from SettingsAccess when this object is first used and written back only
     * when its value changes, so the values outlast the process.
     */
    object DriverExperience {
        // Each assignment goes through its setter, so only the fields that differ are persisted.
        fun update(level: Int, orders_count: Int, priority: Int, percent: Double) {
            this.ordersCount = orders_count
            this.level = level
            this.priority = priority
            this.percent = percent
        }

        // level defaults to -1 when nothing is stored, so false means no level has been received.
        fun hasLevel(): Boolean = level >= 0

        var ordersCount = SettingsAccess.getInt("DRIVER_EXPERIENCE_ORDERS_COUNT_INT", 0)
            set(value) {
                if (ordersCount != value) {
                    field = value
                    SettingsAccess.putInt("DRIVER_EXPERIENCE_ORDERS_COUNT_INT", value)
                }
            }

        var level = SettingsAccess.getInt("DRIVER_EXPERIENCE_LEVEL", -1)
            set(value) {
                if (level != value) {
                    field = value
                    SettingsAccess.putInt("DRIVER_EXPERIENCE_LEVEL", value)
                }
            }

        var priority = SettingsAccess.getInt("DRIVER_EXPERIENCE_PRIORITY", 0)
            set(value) {
                if (priority != value) {
                    field = value
                    SettingsAccess.putInt("DRIVER_EXPERIENCE_PRIORITY", value)
                }
            }

        var percent = SettingsAccess.getDouble("DRIVER_EXPERIENCE_PERCENT", 0.0)
            set(value) {
                if (percent != value) {
                    field = value
                    SettingsAccess.putDouble("DRIVER_EXPERIENCE_PERCENT", value)
                }
            }
    }

    /**
     * group and place start at -1; setGroupPlace tells listeners on the calling thread and only
     * when at least one of the two differs.
     */
    object GroupPlaceState : CallbackRegistry<GroupPlaceState.GroupPlaceListener>() {
        interface GroupPlaceListener {
            fun onGroupPlaceChanged()
        }

        var group: Int = -1
            private set

        var place: Int = -1
            private set

        fun setGroupPlace(group: Int, place: Int) {
            if (this.group != group || this.place != place) {
                this.group = group
                this.place = place
                if (hasCallbacks()) {
                    for (listener in copyCallbacks()) {
                        listener.onGroupPlaceChanged()
                    }
                }
            }
        }

        /**
         * One known value is enough: group 2 with place -1 gives true.
         */
        fun hasGroupPlace(): Boolean {
            return group >= 0 || place >= 0
        }
    }

    /**
     * Keeps the server's order counts and message counters; every change is reported to listeners
     * on the main thread through postChanges.
     */
    object OrdersCounter : CallbackRegistry<OrdersCounter.OrdersListener>() {
        interface OrdersListener {
            fun onOrdersChanged(what: List<OrderKind>)
        }

        var ilsOrders: Int = 0
            private set

        var preOrders: Int = 0
            private set

        var bookedOrders: Int = 0
            private set

        var executingOrders: Int = 0
            private set

        /**
         * Read from the database the first time this object is used, on whichever thread touches
         * it first.
         */
        var unreadMessages = AppDatabase.MessageDao.getUnreadCount()

        var unreadSupportMessages = AppDatabase.SupportMessageDao.getUnreadSupportCount()
            private set

        var notPassedInterviews: Int = 0
            private set

        var auctionOrders: Int = 0
            private set

        /**
         * Read from SettingsAccess when this object is first used; updateNewLogistChatMessages
         * writes changes back.
         */
        var newChatMessages: Int = SettingsAccess.newLogistChatMessages.get(0)
            private set

        enum class OrderKind {
            ILS_ORDERS,
            PRE_ORDERS,
            BOOKED_ORDERS,
            EXECUTING_ORDERS,
            NOT_READED_MESS,
            NOT_READED_SUPPORT_MESS,
            NOT_PASSED_INTERVIEWS,
            AUCTION_ORDERS,
            NEW_LOGIST_CHAT_MESSAGES ,
        }

        /**
         * Collects the kinds whose counts changed, in the order ILS, auction, pre, booked,
         * executing. For example only booked going from 1 to 2 gives [BOOKED_ORDERS], and
         * identical counts give an empty list, which postChanges ignores.
         */
        fun updateOrders(
            ils_order: Int,
            pre_orders: Int,
            booked_orders: Int,
            executing_ordres: Int,
            auction_order: Int
        ) {
            val what = ArrayList<OrderKind>()
            if (this.ilsOrders != ils_order) {
                this.ilsOrders = ils_order
                what.add(OrderKind.ILS_ORDERS)
            }
            if (this.auctionOrders != auction_order) {
                this.auctionOrders = auction_order
                what.add(OrderKind.AUCTION_ORDERS)
            }
            if (this.preOrders != pre_orders) {
                this.preOrders = pre_orders
                what.add(OrderKind.PRE_ORDERS)
            }
            if (this.bookedOrders != booked_orders) {
                this.bookedOrders = booked_orders
                what.add(OrderKind.BOOKED_ORDERS)
            }
            if (this.executingOrders != executing_ordres) {
                this.executingOrders = executing_ordres
                what.add(OrderKind.EXECUTING_ORDERS)
            }
            // A change to booked or executing counts starts ExecutingOrders.loadOrders(true)
            // before listeners are told.
            if (what.contains(OrderKind.EXECUTING_ORDERS) || what.contains(OrderKind.BOOKED_ORDERS)) {
                ExecutingOrders.loadOrders(true)
            }
            postChanges(what)
        }

        /**
         * Only a changed count posts NOT_READED_MESS; the value is not persisted here.
         */
        fun updateUnreadMessages(value: Long) {
            if (this.unreadMessages != value) {
                this.unreadMessages = value
                postChanges(listOf(OrderKind.NOT_READED_MESS))
            }
        }

        fun updateUnreadSupportMessages(value: Long) {
            if (this.unreadSupportMessages != value) {
                this.unreadSupportMessages = value
                postChanges(listOf(OrderKind.NOT_READED_SUPPORT_MESS))
            }
        }

        /**
         * Unlike the other counters this one is also saved through SettingsAccess, matching where
         * it is read from.
         */
        fun updateNewLogistChatMessages( counter : Int ) {
            if ( this.newChatMessages != counter ) {
                this.newChatMessages = counter
                SettingsAccess.newLogistChatMessages.set( this.newChatMessages )
                postChanges(listOf(OrderKind.NEW_LOGIST_CHAT_MESSAGES))
            }
        }

        fun updateNotPassedInterviews(value: Int) {
            if (this.notPassedInterviews != value) {
                this.notPassedInterviews = value
                postChanges(listOf(OrderKind.NOT_PASSED_INTERVIEWS))
            }
        }

        /**
         * Listeners are checked at posting time, so one added before the post runs misses this
         * change. The list is handed over as is, so callers pass a fresh list each time.
         */
        fun postChanges(what: List<OrderKind>) {
            if (what.isEmpty()) return
            if (!hasCallbacks()) return

            // A new Handler on the main looper is made per call; dispatch happens later, on the
            // main thread.
            Handler(Looper.getMainLooper()).post {
                dispatchChanges(what)
            }
        }

        private fun dispatchChanges(what: List<OrderKind>) {
            copyCallbacks().forEach { callback ->
                callback.onOrdersChanged(what)
            }
        }
    }

    /**
     * Holds the driver queue only while the driver is not in an arrival status.
     */
    object QueueState : CallbackRegistry<QueueState.QueueListener>() {
        interface QueueListener {
            fun onQueueUpdated()
            fun onQueueRenamed()
            fun onQueueReset()
        }

        private var currentQueue: RouteBundle? = null

        var active = false
            private set

        val queue: RouteBundle?
            get() = this.currentQueue

        /**
         * During an arrival status the queue is dropped instead of stored. An active queue with
         * the same id and hash is ignored. A new id, or no queue before, gives each listener
         * onQueueRenamed followed by onQueueUpdated; a new hash alone gives only onQueueUpdated.
         */
        fun setQueue(queue: RouteBundle) {
            if (StatusChecks.isArrivalStatus()) {
                deactivate()
                return
            }
            if (active && this.currentQueue?.id == queue.id && this.currentQueue?.hash == queue.hash) return
            val rebundle = this.currentQueue?.id != queue.id
            this.active = true
            this.currentQueue = queue
            if (hasCallbacks()) {
                for (listener in copyCallbacks()) {
                    if (rebundle) listener.onQueueRenamed()
                    listener.onQueueUpdated()
                }
            }
            // The rest only logs this driver's positions; any Throwable is swallowed, so logging
            // cannot undo the update above.
            try {
                val driverId: String? = AccountManager.getDriverId()
                // Matched by comparing idDriver as text with the driver id; a null driver id
                // matches no entry and nothing is logged.
                val driverInfo: AutoDriverInfo? =
                    queue.entries.firstOrNull { it.idDriver.toString() == driverId }
                if (driverInfo != null) {
                    val positionsData: MapPositions.PositionsData = MapPositions.PositionsData.of(driverInfo, queue.entries)
                    val header = getQueueName()
                    val text = positionsData.positions.entries
                        .map { p -> "${p.key.toInt()} => ${p.value.label} (${p.value.distance})" }
                        .joinToString(separator = ", ")
                    logDebug("DrQueue", "$header [$text]")
                }
            } catch (t: Throwable) {
            }
        }

        /**
         * Does nothing when already inactive, so listeners get onQueueReset once per deactivation.
         */
        fun deactivate() {
            if (active) {
                active = false
                currentQueue = null
                if (hasCallbacks()) {
                    for (listener in copyCallbacks()) {
                        listener.onQueueReset()
                    }
                }
            }
        }

        /**
         * Looks among the city rates for the zone whose id equals the queue id; no queue, no
         * rates, no matching zone or a null name each give an empty string.
         */
        fun getQueueName(): String {
            if (currentQueue != null) {
                val rates = PultSettings.getCityRates()
                if (rates != null) {
                    val zone = rates.firstOrNull { z -> z.id == this.currentQueue?.id }
                    val name: String? = zone?.name
                    return if (name != null) name else ""
                }
            }
            return ""
        }
    }

    /**
     * Tracks the result code of order selection while the driver is in a selection status.
     */
    object StatusState : CallbackRegistry<StatusState.StatusStateListener>() {
        interface StatusStateListener {
            fun onStatusChanged()
        }

        var active = false
            private set

        var errorCode: Int = 0
            private set

        fun hasError(): Boolean =
            errorCode <= 0 && errorCode != -1

        /**
         * Any code not listed shows the error text with the code, for example 5 gives the text
         * followed by " (5)", and Int.MIN_VALUE after deactivate is shown the same way.
         */
        fun getStatusText(context: Context): String =
            when (errorCode) {
                0 -> context.getString(R.string.status_success)
                -1 -> context.getString(R.string.status_wait)
                -2 -> context.getString(R.string.status_in_progress)
                -3, -4 -> context.getString(R.string.status_selection_restriction)
                else -> context.getString(R.string.status_error_with_code) + " ($errorCode)"
            }

        /**
         * Outside a selection status the code is not stored and the state is deactivated. Inside,
         * listeners are called once when activation or the code changed: a first 0 activates and
         * notifies, and a repeated 0 does nothing.
         */
        fun setStatus(status: Int) {
            if (StatusChecks.isSelectionStatus()) {
                var changed = false
                if (!active) {
                    active = true
                    changed = true
                }
                if (errorCode != status) {
                    errorCode = status
                    changed = true
                }
                if (changed) {
                    for (listener in copyCallbacks()) {
                        listener.onStatusChanged()
                    }
                }
            } else {
                deactivate()
            }
        }

        fun deactivate() {
            if (active) {
                active = false
                // Int.MIN_VALUE marks that no selection code is held.
                errorCode = Int.MIN_VALUE
                for (listener in copyCallbacks()) {
                    listener.onStatusChanged()
                }
            }
        }
    }

    /**
     * Each hash setter notifies only when the value changes; notices reach listeners on the main
     * thread.
     */
    object HashState : CallbackRegistry<HashState.HashListener>() {
        interface HashListener {
            fun onHashChanged(what: HashType)
        }

        enum class HashType {
            ILS_HASH,
            ILS_FROM_LOGIST_HASH,
            AUTO_INSPECTION,
            AUCTION_HASH
        }

        var autoInspection: Boolean = false
            set(value) {
                if (value != field) {
                    field = value
                    notifyChanged(HashType.AUTO_INSPECTION)
                }
            }

        var ilsHash: String? = null
            set(value) {
                if (value != field) {
                    field = value
                    notifyChanged(HashType.ILS_HASH)
                }
            }

        var ilsFromLogistHash: String? = null
            set(value) {
                if (value != field) {
                    field = value
                    notifyChanged(HashType.ILS_FROM_LOGIST_HASH)
                }
            }

        var auctionHash: String? = null
            set(value)  {
                if (value != field) {
                    field = value
                    notifyChanged(HashType.AUCTION_HASH)
                }
            }

        /**
         * Listeners are checked when posting, not when the post runs.
         */
        fun notifyChanged(what: HashType) {
            if (hasCallbacks()) {
                Handler(Looper.getMainLooper()).post {
                    dispatchHash(what)
                }
            }
        }

        private fun dispatchHash(what: HashType) {
            copyCallbacks().forEach {
                it.onHashChanged(what)
            }
        }

        /**
         * Reads the outer status, so sending or failing an inspection suppresses the need even
         * while the flag stays true.
         */
        fun isAutoInspectionNeeded(): Boolean =
            autoInspection &&
                    status != DriverStatus.AUTO_INSPECTION_SENDED &&
                    status != DriverStatus.AUTO_INSPECTION_NOT_PASSED
    }

    object StatusChecks {
        /**
         * The default argument is read from the outer status at each call.
         */
        fun isSelectionStatus(status: DriverStatus = WorkStatusManager.status): Boolean {
            val checkStatus = status
            return (checkStatus == DriverStatus.SELECTION_ORDER
                    || checkStatus == DriverStatus.CONDITIONALLY_FREE
                    || checkStatus == DriverStatus.SELECTION_ORDER_MAYBE_IN_CITY_ZONE
                    || checkStatus == DriverStatus.ONLY_CASH
                    || checkStatus == DriverStatus.ONLY_NON_CASH)
        }

        fun isArrivalStatus(status: DriverStatus = WorkStatusManager.status): Boolean {
            val checkStatus = status
            return (checkStatus == DriverStatus.NOT_ARRIVED
                    || checkStatus == DriverStatus.ARRIVED
                    || checkStatus == DriverStatus.BY_ROUTE
                    || checkStatus == DriverStatus.AT_UNLOADING
                    || checkStatus == DriverStatus.CLIENT_NOTIFIED
                    || checkStatus == DriverStatus.CLIENT_IN_CAR)
        }

        /** A shift may be left without closing it first while the driver is not on an order. */
        fun canSkipShiftClose(): Boolean = !isArrivalStatus() && ExecutingOrders.executingOrderId <= 0

        /**
         * Takes no argument and reads the current status. Every status accepted by
         * isSelectionStatus is also in this list, and none of the arrival statuses are.
         */
        fun isBusyStatus(): Boolean {
            return (status == DriverStatus.NO_CONNECTION
                    || status == DriverStatus.SLEEP
                    || status == DriverStatus.BREAK
                    || status == DriverStatus.REQUEST_GO_TO_HOME
                    || status == DriverStatus.NO_COORDINATES
                    || status == DriverStatus.SHIFT_CLOSED
                    || status == DriverStatus.STATE_UNDEFINED
                    || status == DriverStatus.SELECTION_ORDER
                    || status == DriverStatus.CONDITIONALLY_FREE
                    || status == DriverStatus.ONLY_CASH
                    || status == DriverStatus.ONLY_NON_CASH
                    || status == DriverStatus.SELECTION_ORDER_MAYBE_IN_CITY_ZONE)
        }
    }

    /**
     * The radius is stored under a key that ends with the application type's name; editable is
     * stored through its own setting.
     */
    object SettingsState : CallbackRegistry<SettingsState.SettingsListener>() {
        interface SettingsListener {
            fun onRadiusChanged(enabled: Boolean, radius: Int)
            fun onPaymentChanged(cash_disabled: Boolean, cashless_disabled: Boolean)
        }

        /**
         * Written to SettingsAccess only when the value changes.
         */
        var editable: Boolean = SettingsAccess.settingsSelectionRadiusEditable.get()
            set(value) {
                if (field != value) {
                    field = value
                    SettingsAccess.settingsSelectionRadiusEditable.set(field)
                }
            }

        // Stored per application type
        var radius: Int = SettingsAccess.getInt("SETTINGS_SELECTION_RADIUS_METERS" + AccountManager.getAppType().name, -1)
            private set

        var cashlessDisabled = false
            private set
        var cashDisabled = false
            private set

        /**
         * The -1 saved by reset and a radius of 0 both give false.
         */
        fun hasRadius() : Boolean = radius > 0

        /**
         * Saves -1 without calling listeners.
         */
        fun reset() {
            saveRadius(-1)
            editable = true
        }

        /**
         * Saves and notifies even when the radius is unchanged, unlike setPayments.
         */
        fun setRadiusAndNotify(radiusMeters: Int) {
            saveRadius(radiusMeters)
            if (hasCallbacks()) {
                for (listener in copyCallbacks()) {
                    listener.onRadiusChanged(editable, radiusMeters)
                }
            }
        }

        /**
         * editable is persisted only if it changed, while the radius is saved every time and
         * listeners always hear both.
         */
        fun setEditableAndRadius(editable: Boolean, radiusMeters: Int) {
            this.editable = editable
            saveRadius(radiusMeters)
            if (hasCallbacks()) {
                for (listener in copyCallbacks()) {
                    listener.onRadiusChanged(editable, this.radius)
                }
            }
        }

        /**
         * The key's suffix is taken at each call, while the in-memory field was loaded once for
         * the application type current when this object was first used.
         */
        fun saveRadius(value: Int) {
            this.radius = value
            SettingsAccess.putInt(
                "SETTINGS_SELECTION_RADIUS_METERS" + AccountManager.getAppType().name,
                this.radius
            )
        }

        /**
         * The arguments are disable flags: cash true means cash is disabled. Listeners hear only
         * when one of the two flags changes.
         */
        fun setPayments(cash: Boolean, cashless: Boolean) {
            if (this.cashDisabled != cash || this.cashlessDisabled != cashless) {
                this.cashDisabled = cash
                this.cashlessDisabled = cashless
                if (hasCallbacks()) {
                    for (listener in copyCallbacks()) {
                        listener.onPaymentChanged(this.cashDisabled, this.cashlessDisabled)
                    }
                }
            }
        }
    }

    /**
     * Keeps one order id for a short time.
     */
    object OrderIdCache {
        private var cachedId: Long? = null
        private var cachedTime: Long = -1

        // A cached id is only handed out within 10 seconds of being stored
        fun getOrderId(): Long? {
            // Once 10 seconds pass the id is cleared, so later calls return null until a new set.
            // Ids of 0 or below are kept but never returned. abs lets a clock moved backwards
            // still count as within the window.
            var result: Long? = null
            if (cachedId != null && abs(System.currentTimeMillis() - cachedTime) < TimeUnit.SECONDS.toMillis(10)) {
                val id = cachedId
                if (id != null && id > 0L) result = id
            } else {
                cachedId = null
            }
            return result
        }

        fun setOrderId(orderId: Long) {
            val id = cachedId
            // Setting the same id again keeps the first time, so it does not stretch the window. A
            // different id, or any id after a clear, restarts it.
            if (id == null || id != orderId) {
                cachedId = orderId
                cachedTime = System.currentTimeMillis()
            }
        }
    }

    /**
     * Gathers log lines in memory until takeLog hands them out.
     */
    object LogBuffer {
        private var logText: String = ""
            private set

        /**
         * Cleared by takeLog.
         */
        var logId: String = ""

        var logEnabled: Boolean = false
            private set

        /**
         * Each line holds the date and time, the text, the seconds since markStartTime and limitA.
         */
        @Synchronized
        fun appendLog(text: String) {
            logText = "$logText${
                DateFormats.getDateTimeSeconds().format(Calendar.getInstance().time)
            } $text (${elapsedSinceStart(TimeUnit.SECONDS)}:${limitA})\n"
        }

        @Synchronized
        fun appendF2Log(text: String) {
            appendLog("F2 $text")
        }

        fun enableLog() {
            logEnabled = true
        }

        /**
         * Only when enabled are the text, the flag and logId cleared together; otherwise it
         * returns an empty string and keeps the text.
         */
        @Synchronized
        fun takeLog(): String {
            if (logEnabled) {
                val result = logText
                logText = ""
                logEnabled = false
                logId = ""
                return result
            }
            return ""
        }
    }

    /**
     * Listeners for changes of the outer status.
     */
    object StatusSubscription : CallbackRegistry<StatusListener>() {
        /**
         * A new listener is called at once with the current status, so it need not wait for the
         * next change.
         */
        override fun register(callback: StatusListener) {
            super.addCallback(callback)
            callback.onStatusChanged(status)
        }
    }

    /** Destination of the last changed order, as a message gave it. */
    @Volatile
    var outAddress: String? = null
        private set

    fun setOutAddress(address: String) {
        outAddress = address
    }

    /** The server's auction mode ("aa" 18 in the coordinates replies). */
    object AuctionState {
        @Volatile
        var enabled = false
            private set

        fun setEnabled(value: Boolean) {
            enabled = value
        }
    }

    /** Coordinates sends per interval over TCP and over HTTP ("srate"); -1 when the server sent none. */
    object SendRates {
        @Volatile
        var tcp = -1
            private set
        @Volatile
        var http = -1
            private set

        /**
         * Both rates are replaced together on every call, including unchanged ones.
         */
        fun update(tcp: Int, http: Int) {
            this.tcp = tcp
            this.http = http
        }
    }

    /** The auto panel's modes: allowed by the "do" bits with the local settings, active by the settings reply. */
    object AutoModes {
        @Volatile
        var ordersAllowed = false
            private set
        @Volatile
        var buttonAllowed = false
            private set
        @Volatile
        var ordersActive = false
            private set
        @Volatile
        var buttonActive = false
            private set

        /**
         * Both flags are replaced on every call; no listeners are told.
         */
        fun setAllowed(orders: Boolean, button: Boolean) {
            ordersAllowed = orders
            buttonAllowed = button
        }

        fun setActive(orders: Boolean, button: Boolean) {
            ordersActive = orders
            buttonActive = button
        }
    }

    /**
     * Duplicates are kept and joined as they are.
     */
    fun addReceivedId(received_id: String) {
        receivedIds.add(received_id)
    }

    /**
     * Replaces any earlier record.
     */
    fun setRecord(type: Int, s_id: String, s_tm: Long) {
        this.pendingRecord = PendingRecord(type, s_id, s_tm)
    }

    /**
     * limitA is written into every LogBuffer line.
     */
    var limitA = 30
    var limitB = 30

    /**
     * Sets the base that elapsedSinceStart and the log lines measure from.
     */
    @Synchronized
    fun markStartTime() {
        startTime = System.currentTimeMillis()
    }

    @Synchronized
    fun markLastTime() {
        markTime = System.currentTimeMillis()
    }

    /**
     * Resets SdcCache first, then sets the pending flag and stamps the time it started.
     */
    fun markStarted() {
        SdcCache.reset()
        pending = true
        timestamp = System.currentTimeMillis()
    }

    /**
     * Joins the ids in the order they were added and empties the list, so each id is returned
     * once. For example "a" and "b" give "a,b", and an empty list gives null.
     */
    fun joinReceivedIds(): String? {
        if (receivedIds.isNotEmpty()) {
            val received = receivedIds.joinToString(",")
            receivedIds.clear()
            return received
        }
        return null
    }
}
