/*
 * Tracks the device position and lets testers replace it with simulated positions. LocationHelper
 * receives platform fixes, keeps the latest and previous real fix in companion state and notifies
 * LocationUpdateListener callbacks, while a providers-changed receiver, registered in
 * startLocating and removed in stopLocationUpdates, reports gps and network state to
 * ProviderStateNotifier and TempLocationStats. TempLocationStats persists the periods when gps was
 * off, and LocationSimulator supplies fixed, random-walk or track positions. Readers use
 * recentLocation and recentPreviousLocation, which return simulated values whenever a simulation
 * mode is active and otherwise drop stale fixes.
 */
package ru.seltetia.android.pult.helper

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.text.format.DateUtils
import java.util.Random
import java.util.concurrent.TimeUnit
import ru.seltetia.gruzovichkof.mobile_services.PlatformLocationHelperImp
import unnamed.AppSettings
import unnamed.CallbackRegistry
import unnamed.GeoPoint
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.ReceiverRegistrar
import unnamed.RepeatingTimer
import unnamed.RouteGeometry
import unnamed.ServerTime
import unnamed.logDebug
import unnamed.toPoint

class LocationHelper(context: Context) : PlatformLocationHelperImp(context, 1920) {

    /**
     * Called from init and on each providers-changed broadcast. Turning gps off clears both stored
     * real fixes, so recentLocation returns null until a new fix arrives; the gps state also opens
     * or closes a disabled interval in TempLocationStats.
     */
    fun refreshProviderState() {
        val gpsEnabled = isGpsEnabled()
        val networkEnabled = isNetworkEnabled()
        if (gpsEnabled) {
            TempLocationStats.markEnabled()
        } else {
            TempLocationStats.markDisabled()
        }
        if (!gpsEnabled) {
            lastLocation = null
            previousLocation = null
        }
        ProviderStateNotifier.notifyProviderState(gpsEnabled, networkEnabled)
        logDebug(TAG, "provider state changed gps=$gpsEnabled network=$networkEnabled")
    }

    fun isGpsEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun isNetworkEnabled(): Boolean = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    private val TAG = "LocationHelper"

    private val locationManager: LocationManager

    /**
     * -1 makes the first received fix log at once, since any current time is more than 30 s past
     * it.
     */
    private var lastLogTime: Long = -1

    /**
     * Counts of real and mock fixes since the last log line; both are reset each time a line is
     * written.
     */
    private var updateCount = 0

    private var mockUpdateCount = 0

    private var providerReceiver: ReceiverRegistrar? = null


    init {
        // Must be assigned before refreshProviderState runs, because that call queries this
        // manager.
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        refreshProviderState()
    }

    override fun onLocationChanged(location: Location) {
        when {
            // Mock fixes only set the flag and bump their counter; they never replace the stored
            // fixes or notify listeners.
            MockLocationDetector.isFromMockProvider(context, location) -> {
                mockLocation = true
                mockUpdateCount++
            }
            else -> {
                mockLocation = false
                // Copies are stored, and the receive time replaces the fix time, so the freshness
                // windows in recentLocation and recentPreviousLocation count from arrival.
                previousLocation = lastLocation?.let { Location(it) }
                lastLocation = Location(location).apply { time = System.currentTimeMillis() }
                if (hasCallbacks()) {
                    for (updateListener in copyCallbacks()) {
                        updateListener.onLocationUpdated()
                    }
                }
                updateCount++
            }
        }
        // Logging is throttled to one line per 30 s, summarising the counts gathered since the
        // previous line.
        if (System.currentTimeMillis() - lastLogTime > 30000) {
            logDebug(TAG, "receive " + (if (mockLocation) "MOCK" else "REAL") + " " + location.latitude + "," + location.longitude + "," + location.speed + " " + location.provider + " cnt=" + updateCount + " cntm=" + mockUpdateCount)
            lastLogTime = System.currentTimeMillis()
            updateCount = 0
            mockUpdateCount = 0
        }
    }

    override fun stopLocationUpdates() {
        logDebug(TAG, "remove_updates " + context.javaClass.simpleName)
        started = false
        super.stopLocationUpdates()
        providerReceiver?.unregister(context)
        providerReceiver = null
    }

    override fun startLocating(userRequired: Boolean) {
        logDebug(TAG, "request_updates from=" + context.javaClass.simpleName + " user_requred=" + userRequired)
        started = true
        super.startLocating(userRequired)
        // The receiver is created only when fine location is granted and none is registered yet,
        // so a repeated startLocating keeps the existing one until stopLocationUpdates clears it.
        if (PermissionsHelper.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION) && providerReceiver == null) {
            providerReceiver = object : ReceiverRegistrar(true) {
                override fun onReceive2(context: Context, intent: Intent) {
                    if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                        this@LocationHelper.refreshProviderState()
                    }
                }
            }.also {
                it.register(context, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
            }
        }
    }

    interface LocationUpdateListener {
        fun onLocationUpdated()
    }

    interface ProviderStateListener {
        fun onProviderStateChanged(previousGpsEnabled: Boolean, gpsEnabled: Boolean)
    }

    /**
     * Class for detecting mocking location
     */
    internal object MockLocationDetector {
        fun isFromMockProvider(ctx: Context, loc: Location): Boolean {
            return loc.isFromMockProvider
        }
    }

    /**
     * Tester-only position source. Each setter checks the TESTER role and otherwise only cancels
     * the track timer; the location getter advances the simulation lazily when read, and each mode
     * limits how often the position moves.
     */
    internal object LocationSimulator {
        enum class SimulationMode {
            DEFAULT,
            FIXED,
            DYNAMIC_LOCATION,
            TRACK
        }

        /**
         * Minimum gap in ms between two simulated moves in TRACK and DYNAMIC_LOCATION modes.
         */
        val UPDATE_INTERVAL_MS = 1100
        private var simulatedLocation: Location? = null
        var lastSimulatedLocation: Location? = null
            private set
        private var trackIndex: Int = 0
        private var trackTimer: RepeatingTimer? = null
        private val track = mutableListOf<GeoPoint>()

        private val random = Random()
        private var lastUpdateTime: Long = -1
        var mode = SimulationMode.DEFAULT

        val isSimulating: Boolean
            get() = mode != SimulationMode.DEFAULT

        /**
         * Switches back to real fixes; the last simulated position is kept, so a later
         * enableDynamicLocation can start from it.
         */
        fun reset() {
            mode = SimulationMode.DEFAULT
            trackTimer?.cancel()
        }

        /**
         * The random walk needs a starting point, so it turns on only if a fixed or track position
         * was set earlier; the return value tells whether the mode changed.
         */
        fun enableDynamicLocation(): Boolean {
            var enabled = false
            if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
                if (simulatedLocation != null) {
                    mode = SimulationMode.DYNAMIC_LOCATION
                    enabled = true
                }
            }
            trackTimer?.cancel()
            return enabled
        }

        fun setFixedLocation(newLocation: Location) {
            if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
                mode = SimulationMode.FIXED
                // A copy of the previous simulated position becomes the previous fix; on the first
                // call there is none, so previous and current both refer to newLocation.
                lastSimulatedLocation = simulatedLocation?.let { Location(it) } ?: newLocation
                simulatedLocation = newLocation;
                if (LocationHelper.hasCallbacks()) {
                    for (updateListener in LocationHelper.copyCallbacks()) {
                        updateListener.onLocationUpdated()
                    }
                }
            }
            trackTimer?.cancel()
        }

        val location: Location?
            get() {
                when (mode) {
                    SimulationMode.TRACK -> {
                        // Moves at most one track point per 1100 ms and only when read; after the
                        // last point the position stays there. Example: a three-point track
                        // reaches its end after three reads spaced at least 1.1 s apart.
                        if (System.currentTimeMillis() - lastUpdateTime >= UPDATE_INTERVAL_MS) {
                            lastUpdateTime = System.currentTimeMillis()
                            if (trackIndex < track.size) {
                                this.lastSimulatedLocation = this.simulatedLocation
                                val geoPoint = track[trackIndex]
                                this.simulatedLocation = Location(LocationManager.GPS_PROVIDER).apply {
                                    latitude = geoPoint.latitude
                                    longitude = geoPoint.longitude
                                    time = System.currentTimeMillis()
                                }
                                trackIndex++
                            }
                        }
                        return simulatedLocation
                    }
                    SimulationMode.DYNAMIC_LOCATION -> {
                        if (System.currentTimeMillis() - lastUpdateTime >= UPDATE_INTERVAL_MS) {
                            lastUpdateTime = System.currentTimeMillis()
                            if (simulatedLocation != null) {
                                val lastLat = simulatedLocation?.latitude!!
                                val lastLng = simulatedLocation?.longitude!!
                                lastSimulatedLocation = Location(LocationManager.GPS_PROVIDER).apply {
                                    latitude = lastLat
                                    longitude = lastLng
                                }
                                // Each axis moves 0.0003 degrees; nextInt(5) yields 0 to 4, of
                                // which 0, 2 and 4 are even, so a step is positive with chance
                                // 3/5. Example: latitude 55.0 becomes 55.0003 or 54.9997. The
                                // stored Location object is changed in place.
                                val step = 0.0003
                                simulatedLocation?.apply {
                                    latitude = if (random.nextInt(5) % 2 == 0) lastLat + step else lastLat - step
                                    longitude = if (random.nextInt(5) % 2 == 0) lastLng + step else lastLng - step
                                    time = System.currentTimeMillis()
                                }
                                if (LocationHelper.hasCallbacks()) {
                                    for (updateListener in LocationHelper.copyCallbacks()) {
                                        updateListener.onLocationUpdated()
                                    }
                                }
                            } else {
                                lastSimulatedLocation = null
                            }
                        }
                        return simulatedLocation
                    }
                    else -> {
                        // FIXED mode keeps its position but refreshes its time stamp at most once
                        // a second.
                        if (System.currentTimeMillis() - lastUpdateTime >= 1000) {
                            lastUpdateTime = System.currentTimeMillis()
                            simulatedLocation?.time = System.currentTimeMillis()
                        }
                        return simulatedLocation
                    }
                }
            }

        fun startTrack(pointTrack: MutableList<GeoPoint>) {
            if (TesterRegistry.hasRole(TesterRegistry.UserRole.TESTER)) {
                mode = SimulationMode.TRACK
                trackIndex = 0
                track.clear()
                track.addAll(pointTrack)
                // The timer is kept between tracks; each second it notifies listeners, and their
                // reads of recentLocation are what advance the track.
                if (trackTimer == null) {
                    trackTimer = RepeatingTimer()
                }
                trackTimer?.schedule({
                    if (LocationHelper.hasCallbacks()) {
                        for (updateListener in LocationHelper.copyCallbacks()) {
                            updateListener.onLocationUpdated()
                        }
                    }
                }, 1, 1, TimeUnit.SECONDS)
            }
        }
    }

    // Tracks periods when the gps provider was disabled
    internal object TempLocationStats {
        // Max age in disabled provider list
        val MAX_AGE_MS = TimeUnit.HOURS.toMillis(5)
        /**
         * Closed intervals as (start, end) server-time millis, persisted in the form
         * "start,end;start,end".
         */
        private val disabledIntervals = mutableListOf<Pair<Long, Long>>()

        // Date timestamp marker when location was disabled (-1 if enabled now)
        private var disabledSince: Long = AppSettings.getLong("TEMP_LOCATION_STAT_PROVIDERS_DIS_TIMESTAMP", -1)


        init {
            loadIntervals()
        }

        /**
         * Return duration of disabled provider in seconds
         * @param fromTimestamp
         */
        fun getDisabledMillis(fromTimestamp: Long): Int {
            // Sums whole seconds: closed intervals that started at or after fromTimestamp, plus
            // the open interval since disabledSince. Example: one interval (1000000, 1150000) with
            // fromTimestamp 900000 adds 150000 ms, giving 150; an interval that started before
            // fromTimestamp is skipped entirely.
            var diff = 0
            diff += disabledIntervals.filter {
                it.first >= fromTimestamp
            }.fold(0) { acc, pair ->
                acc + (pair.second - pair.first).toInt()
            } / 1000
            // current interval
            if (disabledSince != -1L) {
                diff += (ServerTime.getServerTimeMillis() - disabledSince).toInt() / 1000
            }
            return diff
        }

        /**
         * Mark last location (provider gps) was disabled if need
         */
        fun markDisabled() {
            // Only the first disable is recorded; repeated calls while already disabled keep the
            // original start.
            if (disabledSince == -1L) {
                setDisabledSince(ServerTime.getServerTimeMillis())
            }
        }

        /**
         * Mark last location (provider gps) was enabled if need
         */
        fun markEnabled() {
            if (disabledSince != -1L) {
                ServerTime.apply {
                    // Intervals that began more than five hours ago are pruned before the new one
                    // is appended, which keeps the stored list bounded.
                    val historyLimit = getServerTimeMillis() - MAX_AGE_MS
                    disabledIntervals.removeAll {
                        it.first < historyLimit
                    }
                    disabledIntervals += Pair(disabledSince, getServerTimeMillis())
                }
                saveIntervals()
                setDisabledSince(-1)
            }
        }

        fun loadIntervals() {
            AppSettings.getString("TEMP_LOCATION_STAT_PROVIDERS_MAP", null)?.apply {
                split(";").forEach {
                    val pair = it.split(",")
                    // Entries without two parseable numbers are skipped, so a damaged value loses
                    // only those entries.
                    if (pair.size >= 2) {
                        val ft = pair[0].toLongOrNull()
                        val tt = pair[1].toLongOrNull()
                        if (ft != null && tt != null) {
                            disabledIntervals.add(Pair(ft, tt))
                        }
                    }
                }
            }
        }

        fun setDisabledSince(value: Long) {
            // Writes to AppSettings only on a change, so repeated calls with the same value cause
            // no write.
            if (disabledSince != value) {
                disabledSince = value
                AppSettings.putLong("TEMP_LOCATION_STAT_PROVIDERS_DIS_TIMESTAMP", disabledSince)
            }
        }

        fun saveIntervals() {
            AppSettings.putString("TEMP_LOCATION_STAT_PROVIDERS_MAP", disabledIntervals.joinToString(";") {
                "${it.first},${it.second}"
            })
        }
    }


    object ProviderStateNotifier : CallbackRegistry<ProviderStateListener>() {
        private var initialized = false
        private var gpsEnabled = true
        private var networkEnabled = true

        /**
         * On the first call the stored state is seeded with the incoming values, so listeners
         * receive equal previous and current gps flags; afterwards they get the previous and the
         * new gps state. The network flag is stored but not passed on.
         */
        fun notifyProviderState(gpsEnabled: Boolean, networkEnabled: Boolean) {
            if (!initialized) {
                initialized = true
                this.gpsEnabled = gpsEnabled
                this.networkEnabled = networkEnabled
            }
            copyCallbacks().forEach {
                it.onProviderStateChanged(this.gpsEnabled, gpsEnabled)
            }
            this.gpsEnabled = gpsEnabled
            this.networkEnabled = networkEnabled
        }
    }

    /**
     * Shared by all instances: every LocationHelper writes the same last and previous fixes and
     * notifies the same registered listeners.
     */
    companion object : CallbackRegistry<LocationUpdateListener>() {
        private var mockLocation = false
        private var lastLocation: Location? = null
        private var previousLocation: Location? = null

        val recentLocation: Location?
            get() {
                if (LocationSimulator.isSimulating) {
                    return LocationSimulator.location
                } else {
                    val curTime = System.currentTimeMillis()
                    // A fix older than two minutes counts as stale; with no fix the time defaults
                    // to 0, so the result is null.
                    return if (curTime - (lastLocation?.time ?: 0) < 2 * DateUtils.MINUTE_IN_MILLIS) {
                        lastLocation
                    } else {
                        null
                    }
                }
            }

        val recentPreviousLocation: Location?
            get() {
                if (LocationSimulator.isSimulating) {
                    return LocationSimulator.lastSimulatedLocation
                } else {
                    val curTime = System.currentTimeMillis()
                    // The previous fix gets a wider window of four minutes.
                    return if (curTime - (previousLocation?.time ?: 0) < 4 * DateUtils.MINUTE_IN_MILLIS) {
                        previousLocation
                    } else {
                        null
                    }
                }
            }

        /**
         * False when there is no recent position or it cannot be turned into a point; otherwise
         * RouteGeometry decides nearness.
         */
        fun isNearLocation(loc: GeoPoint): Boolean {
            val myLoc = recentLocation
            if (myLoc != null) {
                val myPoint = myLoc.toPoint()
                if (myPoint != null) {
                    return RouteGeometry.isNear(loc, myPoint)
                }
            }
            return false
        }

        val isMockLocation: Boolean
            get() = mockLocation

        fun getDisabledMillis(fromTimestamp: Long): Int {
            return TempLocationStats.getDisabledMillis(fromTimestamp)
        }
    }
}
