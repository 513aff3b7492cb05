/*
 * Runs as a foreground location service that keeps a driver session alive on two RepeatingTimers.
 * A 1-second base timer tracks connectivity and decides when to send coordinates. A 2-second sub
 * timer reloads settings and pay-waiting tariffs, resends unsent tickets, checks battery, GPS and
 * rating prompts, and posts the driver-work checks to the main thread. Each timer watches the
 * other's last tick stamp and restarts it when that stamp grows too old. onCreate registers the
 * service with each state holder it listens to and onDestroy removes the same listeners. Server
 * responses reach onResponse and fan out to the sound player, the order-confirmation retry queue,
 * or activity launches posted to mainHandler.
 */
package ru.seltetia.android.pult.service

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Location
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.text.format.DateUtils
import androidx.core.app.ServiceCompat
import android.os.Vibrator
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.io.IOException
import org.json.JSONObject
import kotlin.math.abs
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.helper.OrderDistanceCache
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.OfertaActivity
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolAuctionOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolILSOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.dialog.AuctionOrdersDialog
import ru.seltetia.android.pult.ui.dialog.BookOrderDialog
import ru.seltetia.android.pult.ui.dialog.CloseOrderDialog
import ru.seltetia.android.pult.ui.dialog.ConfirmOrderF2Dialog
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.dialog.ILSOrdersDialog
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment
import unnamed.AccelerationAcceptedResponse
import unnamed.AccountManager
import unnamed.AnnounceResponse
import unnamed.text
import unnamed.ApiCacheRules
import unnamed.AppDatabase
import unnamed.AppDatabase.TemporaryDao.TemporaryCategory
import unnamed.BuildConstants
import unnamed.AppVersionResponse
import unnamed.BaseResponse
import unnamed.BookOrderResponse
import unnamed.ConfirmationShownResponse
import unnamed.isShown
import unnamed.DeviceUtils
import unnamed.DialogsManager
import unnamed.DriverNotices
import unnamed.DriverState
import unnamed.DriverStatus
import unnamed.EncryptedRequest
import unnamed.ExecutingOrders
import unnamed.FeatureFlags
import unnamed.GeoUtils
import unnamed.GeofenceTimerResponse
import unnamed.IlsSettings
import unnamed.LocaleManager
import unnamed.LocationQuality
import unnamed.LogManager
import unnamed.LogoutResponse
import unnamed.MapLayer
import unnamed.MessageAnnouncer
import unnamed.MessageListHolder
import unnamed.MessageListResult
import unnamed.MessageNotifier
import unnamed.MileageTracker
import unnamed.NoticeResponse
import unnamed.NoticesReminderResponse
import unnamed.NotificationHelper
import unnamed.OfertaResponse
import unnamed.OrderAlarms
import unnamed.OrderModel
import unnamed.OrderStatusNotifier
import unnamed.OrderTimerHelper
import unnamed.OrderToConfirmModel
import unnamed.OrderToConfirmResponse
import unnamed.OrdersChangedResponse
import unnamed.OrdersPoolLoader
import unnamed.OrdersWithStatus
import unnamed.OrderConfirmResponse
import unnamed.OrdinalFormatter
import unnamed.OverlayController
import unnamed.PaidWaitingHelper
import unnamed.PaymentLauncher
import unnamed.PoolActivatedResponse
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.PushMessage
import unnamed.PushMessageType
import unnamed.PushesResult
import unnamed.RateFranchOfferResponse
import unnamed.ReceiverRegistrar
import unnamed.RealtimeSettingsManager
import unnamed.RepeatingTimer
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ServerTime
import unnamed.ServiceGroup
import unnamed.ServiceType
import unnamed.SettingsStore
import unnamed.SoundPlayer as SoundNotifier
import unnamed.SoundRepository
import unnamed.SoundRepository.SoundKind
import unnamed.SoundRequest
import unnamed.SpeechHelper
import unnamed.StatusGuard
import unnamed.StatusListener
import unnamed.SyncManager
import unnamed.DistrictTariff
import unnamed.TariffType
import unnamed.TaximeterHelper
import unnamed.TaximeterHelper.CalculationListeners
import unnamed.TaximeterOpenResponse
import unnamed.TaximeterRestoreResponse
import unnamed.ThemeHelper
import unnamed.TrackingMode
import unnamed.TransactionCallbacks
import unnamed.VibrationSignal
import unnamed.XiaomiPermissions
import unnamed.logDebug
import unnamed.runDelayed

/**
 * One instance takes callbacks from transactions, hash, queue, executing-order, timer, location,
 * settings and taximeter-total sources, so all of them share the fields below.
 */
class BaseService : Service(), TransactionCallbacks.TransactionCallback, DriverState.HashState.Listener, ExecutingOrders.StateListener,
    StatusListener, OrdersPoolLoader.OrdersPoolListener, DriverState.DriversQueue.Listener, LocationHelper.LocationUpdateListener,
    DriverState.QueuePosition.Listener, OrderTimerHelper.TimerListener, PultSettings.SettingsListener,
    LocationHelper.ProviderStateListener, TaximeterHelper.TotalsListener {

    /**
     * Holds the bearing computed on the previous coordinate check. onBaseTimerTick compares it
     * with the new bearing to detect a turn.
     */
    private var lastSegmentDistance: Float = 0.0f
    /**
     * Set only when this service itself switched the status to NO_CONNECTION.
     * updateConnectionState restores the base status only for a status it set.
     */
    private var noConnection: Boolean = false
    /**
     * Plays the same role as noConnection, for the NO_COORDINATES status set when GPS is disabled.
     */
    private var noCoordinates: Boolean = false
    /**
     * Created in startForegroundNotification, which onCreate calls first. Later uses in
     * updateMainNotification and onDestroy therefore find it initialized.
     */
    private lateinit var mainNotification: NotificationHelper

    /**
     * Set after a send triggered by a location request, so a second send follows at least 5
     * seconds later before the flag clears.
     */
    private var needLocationSend: Boolean = false
    private var baseTimer: RepeatingTimer? = null
    private var subTimer: RepeatingTimer? = null
    private var powerManager: PowerManager? = null
    private var activityManager: ActivityManager? = null
    /**
     * Created in onCreate and read by the timers. Callers use safe calls, and a null helper counts
     * as GPS enabled.
     */
    var locationHelper: LocationHelper? = null
        private set
    private lateinit var driverWorkController: OrderStatusNotifier
    private lateinit var overlayViewsController: OverlayController

    /**
     * Limits ExecutingOrders.loadOrders in updateConnectionState to one call per 5 seconds.
     */
    private var lastDialogShownAt: Long = 0
    /**
     * onHashChanged waits allowedOrderIntervalMs after this stamp before it opens the auction
     * dialog again.
     */
    private var lastAuctionShownAt: Long = 0

    private val paymentNotificationAction: String = "com.tap2go.softpos.payment.NOTIFICATION"
    private val logTag: String = "BaseService"
    /**
     * Base timer period in seconds. onSubTimerTick restarts the base timer when its last tick is
     * 10 seconds old, that is, ten missed periods.
     */
    private val baseTimerPeriodSec: Long = 1L
    /**
     * Sub timer period in seconds. onBaseTimerTick restarts the sub timer after a minute without a
     * tick.
     */
    private val subTimerPeriodSec: Long = 2L
    private val allowedOrderIntervalMs: Long = TimeUnit.MINUTES.toMillis(5L)

    /**
     * Each timer writes its own stamp at the start of a tick and the other timer reads it as a
     * watchdog. The AtomicLong lets both timer callbacks read and write it.
     */
    private var lastBaseTimerTick: AtomicLong = AtomicLong(-1L)
    private var lastSubTimerTick: AtomicLong = AtomicLong(-1L)

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val timeChangeReceiver: DateChangeReceiver = DateChangeReceiver()
    private val finishedReceiver: FinishReceiver = FinishReceiver()

    private val soundPlayer: SoundPlayer = SoundPlayer()
    private val confirmQueue: OrderToConfirmManager = OrderToConfirmManager()
    /**
     * Stamp of the last coordinate send, not of the last check; only a send updates it. Its
     * initial 0 gives the first tick a very large delta.
     */
    private var lastLocationCheckAt: AtomicLong = AtomicLong(0L)
    /**
     * True while a settings reload is in flight. RequestStateListener clears it, so only one
     * reload is in flight at a time.
     */
    private var reloadSettingsPending: AtomicBoolean = AtomicBoolean(false)
    /**
     * The initial -1 makes abs(now + 1) exceed 5 minutes, so the first eligible sub tick can
     * reload.
     */
    private var lastReloadSettingsAt: Long = -1L
    /**
     * Cleared by TicketStatusCallback on success and by StatusFailureCallback on failure.
     */
    private var payWaitingReloadPending: AtomicBoolean = AtomicBoolean(false)
    /**
     * Updated only on a successful tariffs response. It decides when the tariffs count as older
     * than 3 hours.
     */
    private var lastPayWaitingSettingsAt: Long = -1L
    /**
     * Stamp of the last tariffs request. Attempts are spaced at least 1 minute apart whatever
     * their outcome.
     */
    private var lastPayWaitingReloadAt: Long = -1L
    /**
     * Set by DateChangeReceiver. It forces a settings reload regardless of the 5-minute spacing,
     * and only a successful response clears it.
     */
    private var timeChanged: AtomicBoolean = AtomicBoolean(false)
    /**
     * Gates SoundRepository.syncSounds to once per 5 minutes of sub ticks.
     */
    private var lastHeartbeatAt: Long = -1L
    /**
     * Throttles the enable-GPS dialog in checkGpsProvider.
     */
    private var lastGpsWarningAt: Long = -1L
    /**
     * Throttles the lost-GPS sound to one per 30 seconds while the taximeter runs.
     */
    private var lastGpsLostAt: Long = -1L
    /**
     * resendTickets runs at most every 3 minutes.
     */
    private var lastTicketResendAt: Long = -1L
    /**
     * OrderDistanceCache is refreshed at most every 30 seconds.
     */
    private var lastNotificationRefreshAt: Long = -1L
    /**
     * checkRatePrompt does its checks at most once a minute.
     */
    private var lastRatePromptCheckAt: Long = -1L
    /**
     * checkBatteryOptimization runs at most once per batteryCheckIntervalMs.
     */
    private var lastBatteryCheckAt: Long = -1L
    private val batteryCheckIntervalMs: Long = TimeUnit.MINUTES.toMillis(10L)
    /**
     * Set when onOrdersLoaded accepts a result. loadIlsOrdersIfNeeded skips a new load within 30
     * seconds of it unless the loader asks for a reload.
     */
    private var lastIlsLoadAt: Long = -1L
    /**
     * Set only when a non-empty, filtered ILS list is actually shown. shouldLoadIlsOrders measures
     * its throttle from here.
     */
    private var lastIlsResponseAt: Long = -1L

    // message 0 reloads the driver notices
    private val handlerDelayed: Handler = Handler(Looper.getMainLooper()) {
        DriverNotices.reload(force = true)
        true
    }

    /**
     * Called from both onCreate and onStartCommand. The NotificationHelper is created only once,
     * and from Q onward the foreground service is declared with the location type.
     */
    private fun startForegroundNotification() {
        if (!::mainNotification.isInitialized) {
            mainNotification = NotificationHelper(this)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.NOTIF_ID, mainNotification.buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NotificationHelper.NOTIF_ID, mainNotification.buildNotification())
        }
    }

    /**
     * Reuses the existing RepeatingTimer instance. The tick stamp is set before scheduling, so the
     * base timer's watchdog does not see a stale value and restart this timer at once.
     */
    private fun startSubTimer() {
        if (subTimer == null) {
            subTimer = RepeatingTimer()
        }
        lastSubTimerTick.set(System.currentTimeMillis())
        subTimer?.schedule(Runnable { onSubTimerTick(this) }, subTimerPeriodSec, subTimerPeriodSec, TimeUnit.SECONDS)
    }

    /**
     * Stamps the watchdog tick first, even when logged out, so the base timer does not keep
     * restarting this timer. Most jobs below keep their own timestamp and run only when their
     * interval has passed, so a 2-second tick usually does little.
     */
    private fun onSubTimerTick(service: BaseService) {
        service.lastSubTimerTick.set(System.currentTimeMillis())
        if (!AccountManager.isLoggedIn()) return

        // && binds tighter than ||, so the reload runs when timeChanged is set, or when more than
        // 5 minutes have passed since the last attempt and either the saved settings are over 3
        // hours old or the token is empty. Example: last attempt 6 minutes ago, settings saved 2
        // hours ago, token present gives no reload. The same case with timeChanged set reloads.
        if (!service.reloadSettingsPending.get() && (service.timeChanged.get() ||
                abs(System.currentTimeMillis() - service.lastReloadSettingsAt) > TimeUnit.MINUTES.toMillis(5L) &&
                (abs(System.currentTimeMillis() - SettingsStore.getLong("SAVE_SETTINGS_TIMESTAMP", -1L)) >
                    TimeUnit.HOURS.toMillis(3L) || AccountManager.getToken().isEmpty()))
        ) {
            logDebug(service.logTag, "reload_settings")
            service.lastReloadSettingsAt = System.currentTimeMillis()
            // The pending flag is set before sending, so the next tick cannot start a second
            // request before RequestStateListener answers.
            service.reloadSettingsPending.set(true)
            RequestSender.sendOnce(PultRequests.getSettings(true), service.RequestStateListener())
        }
        // A failed request clears the pending flag but leaves lastPayWaitingSettingsAt untouched.
        // Until tariffs load, a new attempt therefore follows each minute.
        if (!service.payWaitingReloadPending.get() &&
            abs(System.currentTimeMillis() - service.lastPayWaitingReloadAt) > TimeUnit.MINUTES.toMillis(1L) &&
            (abs(System.currentTimeMillis() - service.lastPayWaitingSettingsAt) > TimeUnit.HOURS.toMillis(3L) ||
                !PultSettings.PayWaitingTariffs.isLoaded())
        ) {
            logDebug(service.logTag, "reload_pay_waiting_settings")
            service.lastPayWaitingReloadAt = System.currentTimeMillis()
            service.payWaitingReloadPending.set(true)
            RequestSender.sendWithCache(
                PultRequests.PaidWaiting.getTariffs(),
                service.TicketStatusCallback(),
                service.StatusFailureCallback(),
                ApiCacheRules.getRule(RequestType.GET_PULT_PAY_WAITING_TARIFFS),
                15L
            )
        }
        NotificationMessagingService.sendTokenIfDue(service)
        if (abs(System.currentTimeMillis() - service.lastHeartbeatAt) >= 300000L) {
            service.lastHeartbeatAt = System.currentTimeMillis()
            // Runs every 5 minutes of sub ticks whatever else happens in this tick.
            SoundRepository.syncSounds(service)
        }
        if (abs(System.currentTimeMillis() - service.lastNotificationRefreshAt) >= 30000L) {
            service.lastNotificationRefreshAt = System.currentTimeMillis()
            OrderDistanceCache.instance.refresh()
        }
        // Restarts location updates whenever the helper reports it is not requesting. With a null
        // helper the safe call does nothing.
        if (service.locationHelper?.isRequesting != true) {
            service.locationHelper?.startLocating(true)
        }
        service.soundPlayer.stopPlayback()
        // The base timer ticks every second. Ten seconds without a tick means it stalled, so it is
        // cancelled and rescheduled.
        if (abs(System.currentTimeMillis() - service.lastBaseTimerTick.get()) >= 10000L) {
            service.baseTimer?.cancel()
            service.startBaseTimer()
            logDebug(service.logTag, "restart BASE TIMER")
        }
        ThemeHelper.AutoTheme.refreshAndNotify(service)
        // Drives the retry and time-to-live handling of offered orders waiting for confirmation,
        // once per sub tick.
        service.confirmQueue.checkPendingOrders()
        if (abs(System.currentTimeMillis() - service.lastTicketResendAt) >= 180000L) {
            service.lastTicketResendAt = System.currentTimeMillis()
            service.resendTickets()
        }
        // checkBatteryOptimization keeps its own 10-minute spacing, so calling it every tick is
        // cheap.
        service.checkBatteryOptimization()
        // The driver-work checks touch UI-facing state and start activities, so they run on the
        // main looper, not in the timer callback.
        service.mainHandler.post { onDriverWorkTick(service) }
        service.afterBaseTimerTick()
    }

    /**
     * Runs on the main looper once per sub tick, about every 2 seconds, and chains the periodic
     * order, sync, GPS, rating, notices and ILS checks.
     */
    private fun onDriverWorkTick(service: BaseService) {
        service.driverWorkController.runChecks()
        OrderTimerHelper.syncWithOrder()
        OrderAlarms.check()
        SyncManager.sync()
        service.checkGpsProvider()
        service.checkRatePrompt()
        // A pending forced reload, message 0, suppresses the regular one. Otherwise notices reload
        // when none are held or when the held set has items. A held but empty set is left alone.
        if (!service.handlerDelayed.hasMessages(0)) {
            if (DriverNotices.getCurrent() != null) {
                val items = DriverNotices.getCurrent()?.items
                if (items != null && items.isNotEmpty()) {
                    DriverNotices.reload()
                }
            } else {
                DriverNotices.reload()
            }
        }
        service.loadIlsOrdersIfNeeded()
        // Settings are requested only once a token exists, since without one the request cannot
        // succeed.
        if (!PultSettings.isLoaded && AccountManager.getToken().isNotEmpty()) {
            PultSettings.requestSettings()
        }
    }

    /**
     * Like startSubTimer, it reuses the timer and stamps the tick before scheduling so the sub
     * timer's watchdog stays quiet.
     */
    private fun startBaseTimer() {
        if (baseTimer == null) {
            baseTimer = RepeatingTimer()
        }
        lastBaseTimerTick.set(System.currentTimeMillis())
        baseTimer?.schedule(Runnable { onBaseTimerTick(this) }, baseTimerPeriodSec, baseTimerPeriodSec, TimeUnit.SECONDS)
    }

    /**
     * A logged-out user stops the whole service here. The sub tick only returns early in that
     * case, so this is the path that ends the session.
     */
    private fun onBaseTimerTick(service: BaseService) {
        service.lastBaseTimerTick.set(System.currentTimeMillis())
        if (!AccountManager.isLoggedIn()) {
            service.stopSelf()
            return
        }

        val connected = DeviceUtils.isNetworkAvailable(service)
        // Connection state is posted to the main looper on every tick, including the offline tick,
        // so the NO_CONNECTION status is set even though coordinate work stops below.
        service.mainHandler.post { updateConnectionState(connected, service) }
        if (!connected) return

        // Time since the last coordinate send, not since the last tick. It only grows until a send
        // resets it.
        val tickDeltaMs = abs(System.currentTimeMillis() - service.lastLocationCheckAt.get())
        if (tickDeltaMs >= 1000L) {
            val recentPoint = LocationHelper.recentLocation
            val pastPoint = LocationHelper.recentPreviousLocation
            // A copy is taken so later replacement by the pre-turn point does not change the
            // shared recent location.
            var currentPoint: Location? = if (recentPoint != null) Location(recentPoint) else null
            val geo = GeoUtils.calculator
            val bearing = geo.bearing(pastPoint, recentPoint)
            // Example: a previous bearing of 10 and a new bearing of 80 give a delta of 70. That
            // is inside 45..150, so with points more than 0.015 apart the earlier point is sent. A
            // reversal with delta 170 is not treated as a turn.
            val bearingDelta = abs(service.lastSegmentDistance - bearing)
            // on a sharp turn the point before the turn is reported
            val turned = pastPoint != null && bearingDelta > 45.0f && bearingDelta < 150.0f &&
                geo.distance(recentPoint, pastPoint) > 0.015
            if (turned && pastPoint != null) {
                currentPoint = Location(pastPoint)
            }
            service.lastSegmentDistance = bearing
            // Parsed as (location requested and at least 1 second since the request) or turned, so
            // a turn alone also forces a send.
            val timeToMove = DriverState.isLocationRequested() &&
                abs(System.currentTimeMillis() - DriverState.getLocationRequestedAt()) >= 1000L || turned
            // Continues the double send started by a location request, once 5 seconds have passed
            // since the first send.
            val resend = service.needLocationSend && tickDeltaMs >= 5000L
            // The first group says when a send is allowed and the second says why. Example: with a
            // 10-second interval, 12 seconds elapsed, no order, no high accuracy and a 0.01 move,
            // the first group passes and the second fails. Nothing is sent until the elapsed time
            // passes 25 seconds.
            if ((tickDeltaMs >= DriverState.getCoordinatesInterval() * 1000 ||
                    TrackingMode.isHighAccuracy() && tickDeltaMs > 5000L || timeToMove || resend) &&
                (timeToMove || resend || tickDeltaMs > 25000L || recentPoint != null && pastPoint == null ||
                    DriverState.StatusChecks.isOrderInProgress() && !LocationQuality.isGood() ||
                    TrackingMode.isHighAccuracy() ||
                    pastPoint != null && recentPoint != null && geo.distance(recentPoint, pastPoint) > 0.02)
            ) {
                // Stamped before the request, so even a failed send holds off the next one by the
                // same rules.
                service.lastLocationCheckAt.set(System.currentTimeMillis())
                RequestSender.sendOnce(PultRequests.sendCoordinates(currentPoint), null, false)
                // After a requested send the flag asks for one more send. Any other send clears
                // it, so at most one extra send follows a request.
                if (timeToMove) {
                    service.needLocationSend = true
                    DriverState.clearLocationRequest()
                } else {
                    service.needLocationSend = false
                }
            }
        }
        // The sub timer normally ticks every 2 seconds. One minute without a tick means it
        // stalled, so it is rescheduled.
        if (abs(System.currentTimeMillis() - service.lastSubTimerTick.get()) >= DateUtils.MINUTE_IN_MILLIS) {
            service.subTimer?.cancel()
            service.startSubTimer()
            logDebug(service.logTag, "restart SUB TIMER")
        }
    }

    /**
     * Runs on the main looper from each base tick. No connection wins and returns early. Otherwise
     * a status this service set is restored to the base status once its cause is gone, and GPS
     * state is checked next.
     */
    private fun updateConnectionState(connected: Boolean, service: BaseService) {
        if (!connected) {
            DriverState.setStatus(DriverStatus.NO_CONNECTION)
            service.noConnection = true
            return
        }
        // Restores the base status only if this service set NO_CONNECTION and nothing has changed
        // the status since.
        if (service.noConnection && DriverState.getStatus() == DriverStatus.NO_CONNECTION) {
            service.noConnection = false
            DriverState.setStatus(DriverState.getBaseStatus())
        }
        // A null location helper counts as GPS enabled, so it never sets NO_COORDINATES.
        if (!(service.locationHelper?.isGpsEnabled() ?: true)) {
            DriverState.setStatus(DriverStatus.NO_COORDINATES)
            service.noCoordinates = true
        } else if (service.noCoordinates && DriverState.getStatus() == DriverStatus.NO_COORDINATES) {
            service.noCoordinates = false
            DriverState.setStatus(DriverState.getBaseStatus())
        }
        // While connected and NOT_ARRIVED, the time-left notification is refreshed on every base
        // tick, about once a second.
        if (DriverState.getStatus() == DriverStatus.NOT_ARRIVED) {
            ExecutingOrders.notifyTimeLeft()
        }
        service.overlayViewsController.updateAllWidgets()
        if (DriverState.StatusChecks.hasActiveOrder()) {
            // An active order whose executing order is not current triggers a reload, spaced at
            // least 5 seconds apart by lastDialogShownAt.
            if (!ExecutingOrders.isExecutingOrderCurrent() &&
                System.currentTimeMillis() - service.lastDialogShownAt > 5000L
            ) {
                service.lastDialogShownAt = System.currentTimeMillis()
                ExecutingOrders.loadOrders()
            }
        }
    }

    private fun afterBaseTimerTick() {
    }

    /**
     * Wraps the base context with the saved language, so strings the service loads follow the
     * app's language choice.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(if (base != null) LocaleManager.applySavedLanguage(base) else base)
    }

    /**
     * Returning null means the service cannot be bound; it is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The order of setup matters here. The foreground notification comes first, as the platform
     * requires for a started foreground service. The overlay controller must exist before
     * OrderStatusNotifier, which takes it. Listeners are registered before the timers start in
     * onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()
        logDebug(logTag, "onCreate")
        // The companion flag is what onStatusChanged checks before updating the notification.
        running = true

        startForegroundNotification()
        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        locationHelper = LocationHelper(this)
        val overlay = OverlayController(this)
        overlayViewsController = overlay
        driverWorkController = OrderStatusNotifier(this, overlay)

        // Only responses of these request types reach this service's onResponse and onError.
        TransactionCallbacks.register(
            this,
            RequestType.SEND_COORDINATES,
            RequestType.SERVICE_SOUND,
            RequestType.SERVICE_PROCESSING,
            RequestType.NEW_MESSAGES,
            RequestType.CLOSE_ORDER,
            RequestType.NEW_CHAT_MESSAGES
        )
        DriverState.StatusListeners.register(this)
        DriverState.HashState.addListener(this)
        DriverState.DriversQueue.addListener(this)
        DriverState.QueuePosition.addListener(this)
        ExecutingOrders.StateListeners.addListener(this)
        OrdersPoolLoader.addListener(this)
        LocationHelper.addListener(this)
        LocationHelper.ProviderStateNotifier.addListener(this)
        OrderTimerHelper.addListener(this)
        CalculationListeners.addListener(this)

        LogManager.startSession()
        overlayViewsController.init()

        // Cached settings load before the settings listener is added, so that load does not call
        // back into this service.
        PultSettings.loadFromCache(this)
        PultSettings.SettingsListeners.addListener(this)
        ILSBackgroundWorker.enqueue(this)

        // Time, timezone and date changes set timeChanged, which forces a settings reload on the
        // next sub tick.
        val dateFilter = IntentFilter().apply {
            addAction("android.intent.action.TIMEZONE_CHANGED")
            addAction("android.intent.action.TIME_SET")
            addAction("android.intent.action.DATE_CHANGED")
        }
        timeChangeReceiver.register(this, dateFilter)

        // Listens for the payment notification action so a finished payment triggers sendTicket.
        val finishedFilter = IntentFilter().apply { addAction(paymentNotificationAction) }
        finishedReceiver.register(this, finishedFilter)

        // Selection settings are requested only if not yet loaded. Driver info is requested on
        // every create, with no callback.
        if (!DriverState.Selection.isLoaded()) {
            RequestSender.sendOnce(PultRequests.Selection.getSettings())
        }
        RequestSender.sendOnce(PultRequests.getDriverInfo(), null, false)
    }

    /**
     * Undoes onCreate: each listener registered there is removed here, both timers are cancelled,
     * both receivers are unregistered and the ILS worker is cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        logDebug(logTag, "onDestroy")
        running = false

        // STOP_FOREGROUND_DETACH leaves the notification in place when the service leaves the
        // foreground. cancelNotification below then removes it.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH)
        SpeechHelper.release()
        soundPlayer.releaseResources()
        overlayViewsController.releaseWidgets()
        baseTimer?.cancel()
        subTimer?.cancel()
        locationHelper?.stopLocationUpdates()
        mainNotification.cancelNotification()
        // Clearing the map stops any further confirmation retries for orders still pending.
        confirmQueue.clearPendingOrders()

        TransactionCallbacks.unregister(this)
        DriverState.StatusListeners.removeListener(this)
        DriverState.HashState.removeListener(this)
        DriverState.DriversQueue.removeListener(this)
        DriverState.QueuePosition.removeListener(this)
        ExecutingOrders.StateListeners.removeListener(this)
        OrdersPoolLoader.removeListener(this)
        LocationHelper.removeListener(this)
        LocationHelper.ProviderStateNotifier.removeListener(this)
        PultSettings.SettingsListeners.removeListener(this)
        CalculationListeners.removeListener(this)
        LogManager.stopSession()
        PaidWaitingHelper.reset()
        TaximeterHelper.destroy()
        OrderTimerHelper.removeListener(this)
        OrderTimerHelper.clear()

        timeChangeReceiver.unregister(this)
        finishedReceiver.unregister(this)
        ILSBackgroundWorker.cancel(this)
    }

    /**
     * Each start command re-enters the foreground, schedules both timers, runs an ILS check and
     * posts DialogsManager.showPending to the main looper.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        logDebug(logTag, "onStartCommand")
        startForegroundNotification()
        startSubTimer()
        startBaseTimer()
        loadIlsOrdersIfNeeded()
        scheduleAppRefresh()
        return 1
    }

    /**
     * Throttle is 10 seconds while the pool has pending orders, otherwise the ILS interval with a
     * floor of 60 seconds. Example: an interval of 30 gives 60 seconds and 120 gives 120 seconds.
     * The wait is measured from the last shown ILS list.
     */
    private fun shouldLoadIlsOrders(): Boolean {
        val waitWindowMs = abs(System.currentTimeMillis() - lastIlsResponseAt)
        val highDemand = OrdersPoolLoader.hasPendingOrders
        val throttleMs = if (highDemand) {
            TimeUnit.SECONDS.toMillis(10L)
        } else {
            TimeUnit.SECONDS.toMillis(maxOf(PultSettings.Values.ilsInterval().get(), 60).toLong())
        }
        // The ILS pool screen already shows these orders. The open-pool screen and the hot-orders
        // map layer suppress loading only when no orders are pending.
        if (PoolILSOrdersActivity.isShown()) return false
        if (PoolOpenActivity.isShown() && !highDemand) return false
        if (MainMapFragment.getCurrentLayer() == MapLayer.HOT_ORDERS && MainMapFragment.isShown() && !highDemand) return false
        return waitWindowMs > throttleMs
    }

    /**
     * Cheap gates run in order before any network load. An active order, a disabled feature or
     * dialog mode, an open confirmation window, or a recent order offer each stop the check.
     */
    private fun loadIlsOrdersIfNeeded() {
        if (DriverState.StatusChecks.hasActiveOrder()) return
        if (!FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS)) return
        if (IlsSettings.getDialogState(IlsSettings.IlsKey.ILS_ORDERS) != IlsSettings.IlsMode.ENABLED) return
        if (ConfirmOrderActivity.isShown() || ConfirmOrderF2Dialog.isShown()) return
        val unit = TimeUnit.SECONDS
        // No ILS load happens while an ordinary or F2 order offer is still within its timeout,
        // counted in seconds.
        if (DriverState.sinceLastOrderOffer(unit) <= DriverState.getOrderOfferTimeout() ||
            DriverState.sinceLastF2OrderOffer(unit) <= DriverState.getF2OrderOfferTimeout()
        ) return
        // Loads are spaced at least 30 seconds apart unless OrdersPoolLoader asks for a reload.
        // onOrdersLoaded moves this stamp only for accepted results.
        if (abs(System.currentTimeMillis() - lastIlsLoadAt) <= unit.toMillis(30L) && !OrdersPoolLoader.shouldReload()) {
            return
        }
        if (shouldLoadIlsOrders()) {
            logDebug(logTag, "load ils orders")
            OrdersPoolLoader.load(OrdersPoolLoader.LoadSource.BaseService)
        }
    }

    /**
     * Called for each location update. Mileage and the paid-waiting start point are updated before
     * the periodic order checks read them.
     */
    override fun onLocationUpdated() {
        MileageTracker.update()
        PaidWaitingHelper.ensureStartLocation()
        driverWorkController.runPeriodicChecks()
    }

    /**
     * Only a GPS loss is handled here. Recovery is handled by updateConnectionState, which
     * restores the base status when noCoordinates is set.
     */
    override fun onProviderStateChanged(prevGps: Boolean, newGps: Boolean) {
        if (!newGps) {
            DriverState.setStatus(DriverStatus.NO_COORDINATES)
            DriverState.refresh()
        }
    }

    /**
     * Runs at most every 10 minutes. The stamp is taken only after the settings switch is checked,
     * so while that switch is on, no stamp is taken.
     */
    private fun checkBatteryOptimization() {
        if (System.currentTimeMillis() - lastBatteryCheckAt <= batteryCheckIntervalMs) return
        if (SettingsStore.getBoolean("TEMP_DONT_CHECK_BATTERY_OPTIMIZATION", false)) return
        lastBatteryCheckAt = System.currentTimeMillis()
        // The restricted-device dialog takes priority and returns, so both dialogs never open in
        // the same check.
        if (XiaomiPermissions.isRestricted()) {
            mainHandler.post { openMiuiBatteryDialog(this) }
            return
        }
        // isIgnoringBatteryOptimizations exists from M onward. Below M no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = powerManager
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(applicationContext.packageName)) {
                mainHandler.post { openBatteryDialog(this) }
            }
        }
    }

    private fun openMiuiBatteryDialog(service: BaseService) {
        service.startActivity(
            Intent(service, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_TURN_OFF_BATTERY_OPTIMIZATION_MIUI")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun openBatteryDialog(service: BaseService) {
        service.startActivity(
            Intent(service, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_TURN_OFF_BATTERY_OPTIMIZATION")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * All comparisons after the 1-minute gate use server time, not the device clock. The stamp is
     * taken before the early returns, so those checks run at most once a minute even when nothing
     * is shown.
     */
    private fun checkRatePrompt() {
        if (System.currentTimeMillis() - lastRatePromptCheckAt <= TimeUnit.MINUTES.toMillis(1L)) return
        val serverTime = ServerTime.getServerTimeMillis()
        lastRatePromptCheckAt = System.currentTimeMillis()
        if (!SettingsStore.rateFranchRequired().get()) return
        // A zero or negative postpone stamp means the offer was never postponed, so no dialog is
        // shown.
        if (SettingsStore.rateFranchPostponeTimestamp().get() <= 0L) return
        // Waits more than 15 minutes after the postpone stamp before offering again.
        if (serverTime - SettingsStore.rateFranchPostponeTimestamp().get() <= TimeUnit.MINUTES.toMillis(15L)) return
        val receiveAt = SettingsStore.rateFranchReceiveTimestamp().get()
        if (receiveAt <= 0L) return
        // Once serverTime - receiveAt reaches the stored postpone value, the offer is dropped and
        // all three stored values are reset instead of showing the dialog.
        if (serverTime - receiveAt >= SettingsStore.rateFranchPostponeMinutes().get()) {
            SettingsStore.rateFranchRequired().set(false)
            SettingsStore.rateFranchPostponeMinutes().set(0L)
            SettingsStore.rateFranchReceiveTimestamp().set(0L)
            return
        }
        startActivity(
            Intent(this, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_RATE_FRANCH_OFFER")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * A null location helper counts as GPS enabled. While the taximeter runs, its GPS state is
     * updated on every call, whether GPS is on or off.
     */
    private fun checkGpsProvider() {
        val gpsEnabled = locationHelper?.isGpsEnabled() ?: true
        if (TaximeterHelper.isRunning) {
            TaximeterHelper.setGpsEnabled(gpsEnabled)
            if (!gpsEnabled && abs(System.currentTimeMillis() - lastGpsLostAt) > 30000L) {
                lastGpsLostAt = System.currentTimeMillis()
                SoundNotifier.playSound(SoundKind.TAXIMETER_LOST_GPS, SoundNotifier.VibrationPattern.SHORT)
            }
        }
        if (gpsEnabled) return
        // The warning repeats every minute while the taximeter runs, otherwise every 5 minutes.
        val throttleMs = TimeUnit.MINUTES.toMillis(if (TaximeterHelper.isRunning) 1L else 5L)
        if (abs(System.currentTimeMillis() - lastGpsWarningAt) <= throttleMs) return
        // Skipped while the shift is closed, currently or as the base status, and while the status
        // is already NO_COORDINATES.
        if (DriverState.getStatus() == DriverStatus.SHIFT_CLOSED) return
        if (DriverState.getStatus() == DriverStatus.NO_COORDINATES) return
        if (DriverState.getBaseStatus() == DriverStatus.SHIFT_CLOSED) return
        logDebug(logTag, "GPS provider disabled")
        lastGpsWarningAt = System.currentTimeMillis()
        // Any exception from starting the dialog is swallowed. The warning stamp is already set,
        // so the next try waits for the throttle.
        try {
            startActivity(
                Intent(this, DialogWrapper::class.java)
                    .putExtra("EXTRA_TYPE", "TYPE_ENABLE_GPS")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
        }
    }

    private fun scheduleAppRefresh() {
        mainHandler.post { refreshAppState(this) }
    }

    /**
     * Every status, timer, queue and totals change funnels through here, so the notification is
     * rebuilt on the main looper.
     */
    private fun scheduleStatusUpdate() {
        mainHandler.post { updateMainNotification(this) }
    }

    private fun refreshAppState(service: BaseService) {
        DialogsManager.showPending(service)
    }

    /**
     * Picks the notification content by priority. First the queue with a hidden position, then a
     * queue position, then the taximeter, then the order timer, and the shift notification last.
     */
    private fun updateMainNotification(service: BaseService) {
        val queue = DriverState.QueuePosition
        if (queue.isInQueue() && queue.isPositionHidden()) {
            service.mainNotification.showWithActions(queue.getTitle(service), null, emptyList())
        } else if (queue.isInQueue() && (queue.getPosition() > 0 || queue.getPosition() == -1)) {
            val queueTitle = if (queue.getPosition() == -1) {
                queue.getTitle(service)
            } else {
                service.getString(
                    R.string.service_public_position_queue_s,
                    OrdinalFormatter.format(queue.getPosition(), LocaleManager.resolveLanguage(service).code)
                )
            }
            service.mainNotification.showWithActions(queueTitle, null, emptyList())
        } else if (TaximeterHelper.isRunning) {
            val totals = TaximeterHelper.routeSummary
            if (totals != null) {
                service.mainNotification.showDistanceNotification(totals)
            } else {
                service.mainNotification.showShiftNotification()
            }
        } else if (OrderTimerHelper.isActive) {
            service.mainNotification.showTimerNotification(OrderTimerHelper.state)
        } else {
            service.mainNotification.showShiftNotification()
        }
    }

    /**
     * Each stored pair is an order id string and an attempt count string. An id that does not
     * parse is removed at once.
     */
    private fun resendTickets() {
        val tempTickets = AppDatabase.TemporaryDao.getTemporaryList(TemporaryCategory.DIDNT_SEND_TICKETS)
        if (tempTickets.isEmpty()) return
        logDebug(logTag, "tickets resend")
        for (pair in tempTickets) {
            // An attempt that does not parse becomes 10, which sendTicket treats as exhausted and
            // deletes.
            val attempt = pair.second?.toIntOrNull() ?: 10
            val orderId = pair.first.toLongOrNull() ?: -1L
            if (orderId != -1L) {
                sendTicket(orderId, attempt)
            } else {
                logDebug(logTag, "tickets delete (1)")
                AppDatabase.TemporaryDao.clearTemporary(TemporaryCategory.DIDNT_SEND_TICKETS, pair.first)
            }
        }
    }

    /**
     * Stores the next attempt number under the order id, where resendTickets picks it up on its
     * 3-minute cycle.
     */
    private fun logTicketNotSent(orderId: Long, attempt: Int) {
        logDebug(logTag, "ticket send later")
        AppDatabase.TemporaryDao.putTemporary(
            TemporaryCategory.DIDNT_SEND_TICKETS,
            orderId.toString(),
            attempt.toString()
        )
    }

    /**
     * Plays sounds in two ways. Queued requests play one after another through a single
     * MediaPlayer. Other requests load each sound into a SoundPool and play it as soon as loading
     * completes.
     */
    private inner class SoundPlayer {
        /**
         * Items waiting for MediaPlayer playback. The completion listener drains it one item at a
         * time.
         */
        private val playQueue: LinkedBlockingDeque<SoundItem> = LinkedBlockingDeque()
        /**
         * Sounds waiting for their SoundPool load to finish, keyed by sample id. The map is locked
         * explicitly because the load callback removes entries.
         */
        private val soundsToPlay: MutableMap<Int?, SoundItem> = Collections.synchronizedMap(HashMap())
        private var soundPool: SoundPool? = null
        private var mediaPlayer: MediaPlayer? = null
        private var audioManager: AudioManager? = null
        private var vibrator: Vibrator? = null
        /**
         * Set after prepare and cleared in the prepared listener. It stops playMedia from starting
         * another item while one is between prepare and start.
         */
        private var playing: Boolean = false

        fun play(data: SoundRequest) {
            if (data.isPlayWithQueue()) {
                playMedia(data)
            } else {
                loadSounds(data)
            }
        }

        /**
         * Empty requests, zero volume or SLEEP status add nothing. Playback starts only when the
         * player is idle; otherwise the completion listener picks up the new items.
         */
        fun playMedia(data: SoundRequest) {
            if (data.sounds.isEmpty()) return
            if (data.volume <= 0.0f || DriverState.getStatus() == DriverStatus.SLEEP) return
            playQueue.addAll(toSoundItems(data))
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }
            // The listeners are re-attached on every call. Because the same player is reused, they
            // replace rather than stack.
            mediaPlayer?.setOnPreparedListener {
                playing = false
                it.start()
            }
            mediaPlayer?.setOnCompletionListener {
                playQueueNext(this@BaseService)
            }
            if (mediaPlayer?.isPlaying != true && !playing) {
                playQueueNext(this@BaseService)
            }
        }

        /**
         * Vibration runs before the volume and SLEEP checks, so a silent or sleeping request still
         * vibrates once.
         */
        fun loadSounds(data: SoundRequest) {
            data.vibration?.let { vibrate(it.pattern) }
            if (data.sounds.isEmpty()) return
            if (data.volume <= 0.0f || DriverState.getStatus() == DriverStatus.SLEEP) return
            // The pool is created once with up to 20 streams and reused. onLoadComplete plays each
            // sample as soon as it is loaded.
            if (soundPool == null) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(20)
                val pool = builder.build()
                soundPool = pool
                if (pool != null) {
                    try {
                        pool.setOnLoadCompleteListener { loadedPool, sampleId, status ->
                            onLoadComplete(loadedPool, sampleId, status)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            for (spec in data.sounds) {
                val source = spec.toSource(this@BaseService) ?: continue
                // An asset's descriptor is closed in finally right after loading, since
                // SoundPool.load has read it by then.
                val soundId: Int? = when (source) {
                    is SoundRepository.AssetSource -> try { soundPool?.load(source.fileDescriptor, 1) ?: -1 } finally { source.fileDescriptor.close() }
                    is SoundRepository.ResourceSource -> soundPool?.load(this@BaseService, source.id, 1)
                    is SoundRepository.FileSource -> soundPool?.load(source.path, 1) ?: -1
                    else -> -1
                }
                // A sample id of -1 means the load did not start, so no entry is stored for it.
                if (soundId == null || soundId != -1) {
                    synchronized(soundsToPlay) {
                        soundsToPlay[soundId] = SoundItem(spec, data.volume, data.vibration)
                    }
                }
            }
        }

        /**
         * Removing the entry means each loaded sample plays once. A callback for an id not in the
         * map does nothing, and the load status is not checked.
         */
        private fun onLoadComplete(pool: SoundPool, soundId: Int, status: Int) {
            val item = synchronized(soundsToPlay) { soundsToPlay.remove(soundId) }
            if (item == null) return
            ensureStreamVolume(item.volume)
            soundPool?.play(soundId, item.volume, item.volume, 0, 0, 1.0f)
        }

        /**
         * An empty queue releases the player and nulls it, so the next playMedia builds a fresh
         * one.
         */
        private fun playQueueNext(service: BaseService) {
            if (playQueue.isEmpty()) {
                mediaPlayer?.release()
                mediaPlayer = null
                return
            }
            val item = playQueue.pop()
            item.vibro?.let { vibrate(it.pattern) }
            // A silent item or SLEEP status ends this call without starting playback.
            if (item.volume <= 0.0f || DriverState.getStatus() == DriverStatus.SLEEP) return
            val source = item.raw.toSource(service)
            try {
                mediaPlayer?.reset()
                when (source) {
                    is SoundRepository.AssetSource -> {
                        mediaPlayer?.setDataSource(
                            source.fileDescriptor.fileDescriptor,
                            source.fileDescriptor.startOffset,
                            source.fileDescriptor.length
                        )
                        // The descriptor is closed once setDataSource has taken its offset and
                        // length.
                        source.fileDescriptor.close()
                    }
                    is SoundRepository.ResourceSource -> {
                        // Resource sounds are addressed by an android.resource URI built from the
                        // package name and the resource id.
                        val uri = Uri.parse("android.resource://" + service.packageName + "/" + source.id)
                        mediaPlayer?.setDataSource(service, uri)
                    }
                    is SoundRepository.FileSource -> {
                        mediaPlayer?.setDataSource(source.path)
                    }
                    else -> {
                        // Unknown sources are skipped by moving straight to the next queued item.
                        playQueueNext(service)
                        return
                    }
                }
                ensureStreamVolume(item.volume)
                // Player volume stays at full, while ensureStreamVolume adjusts the system stream
                // to the item's volume.
                mediaPlayer?.setVolume(1.0f, 1.0f)
                mediaPlayer?.prepare()
                playing = true
            } catch (e: Exception) {
                logDebug(service.logTag, "queued sound error, $e")
                if (source is SoundRepository.AssetSource) {
                    runCatching { source.fileDescriptor.close() }
                }
                playQueueNext(service)
            }
        }

        /**
         * Each spec becomes its own item with the request's volume and vibration, so queued
         * playback vibrates once per item.
         */
        private fun toSoundItems(data: SoundRequest): List<SoundItem> {
            val sounds = ArrayList<SoundItem>()
            for (spec in data.sounds) {
                sounds.add(SoundItem(spec, data.volume, data.vibration))
            }
            return sounds
        }

        fun stopPlayback() {
            // no-op
        }

        /**
         * Called from onDestroy. Both objects are set to null, so later play calls recreate them.
         */
        fun releaseResources() {
            mediaPlayer?.release()
            mediaPlayer = null
            soundPool?.release()
            soundPool = null
        }

        // raises the music stream to the requested share of its maximum
        private fun ensureStreamVolume(volume: Float): Float {
            // Raises the stream only for users without the tester ADMIN role, when the default
            // volume is positive and the driver is neither asleep nor off shift. Example: a
            // maximum of 15 and a volume of 0.6 give a target of 9. A current level of 5 is raised
            // to 9, while 12 is left alone. The result is 1.0 on every path.
            if (!RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.ADMIN) && SoundNotifier.VolumeSettings.defaultVolume > 0) {
                if (DriverState.getStatus() != DriverStatus.SLEEP && DriverState.getStatus() != DriverStatus.SHIFT_CLOSED) {
                    try {
                        if (audioManager == null) {
                            audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        }
                        val targetVolume = ((audioManager?.getStreamMaxVolume(3) ?: 1) * volume).toInt()
                        if ((audioManager?.getStreamVolume(3) ?: 0) < targetVolume) {
                            audioManager?.setStreamVolume(3, targetVolume, 0)
                            return 1.0f
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return 1.0f
        }

        /**
         * An empty pattern is ignored. A repeat index of -1 plays the waveform once; the waveform
         * API is used from O onward and the legacy call below it.
         */
        fun vibrate(pattern: LongArray) {
            if (pattern.isEmpty()) return
            if (vibrator == null) {
                vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createWaveform(pattern, -1))
                } else {
                    vibrator?.vibrate(pattern, -1)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * Announces the paid waiting time at most once per order, using a per-order flag in
         * SettingsStore. It runs only in CLIENT_IN_CAR and only when waiting4Mins is positive.
         */
        fun talkAboutPaidWaiting(order: OrderModel) {
            if (DriverState.getStatus() != DriverStatus.CLIENT_IN_CAR) return
            if (order.waiting4Mins <= 0) return
            if (SettingsStore.getBoolean("TEMP_TALKED_ABOUT_PAID_WAITING_BEFORE_LANDING" + order.orderId, false)) return
            SettingsStore.putBoolean("TEMP_TALKED_ABOUT_PAID_WAITING_BEFORE_LANDING" + order.orderId, true)
            SoundNotifier.PaidWaitingAnnouncer.playPaidWaitingTime(order.waiting4Mins)
        }

        /**
         * vibro is used once when queued playback pops the item. For pooled sounds loadSounds
         * vibrates once per request instead.
         */
        inner class SoundItem(
            val raw: SoundRepository.SoundSpec,
            val volume: Float,
            val vibro: SoundNotifier.VibrationPattern?
        )
    }

    /**
     * Keeps offered orders until their confirmation is reported shown or their offer timeout ends.
     * Meanwhile the sub timer re-launches the confirmation window every 3.5 seconds or so.
     */
    private inner class OrderToConfirmManager {
        private val ordersToConfirm: MutableMap<Long, PendingOrder> = Collections.synchronizedMap(HashMap())
        /**
         * Set when a confirmation window was launched. It starts the short window in which
         * bringConfirmWindowsToFront pulls it forward; -1 means none.
         */
        private var lastConfirmActivityAt: Long = -1L
        private var lastConfirmF2At: Long = -1L

        fun clearPendingOrders() {
            synchronized(ordersToConfirm) {
                ordersToConfirm.clear()
            }
        }

        /**
         * Example: with a 15-second offer timeout and 2-second sub ticks, a retry fires on the
         * first tick at least 3.5 seconds after the previous one, that is, every 4 seconds. The
         * entry is dropped after 15 seconds. Ids are collected first and removed after the loop,
         * so the entry set is not changed while it is being iterated.
         */
        fun checkPendingOrders() {
            val service = this@BaseService
            synchronized(ordersToConfirm) {
                if (ordersToConfirm.isNotEmpty()) {
                    val ordersToDelete = HashSet<Long>()
                    for (entry in ordersToConfirm.entries) {
                        // The timeout is in seconds, so it is converted to milliseconds and
                        // measured from the first receipt, not the last attempt.
                        if (System.currentTimeMillis() - entry.value.receiveTimestamp >= DriverState.getOrderOfferTimeout() * 1000) {
                            ordersToDelete.add(entry.value.order.id)
                            logDebug(service.logTag, "OrderToConfirm ttl, delete ${entry.value.order.id}")
                        } else if (System.currentTimeMillis() - entry.value.lastAttemptTimestamp >= 3500L) {
                            entry.value.lastAttemptTimestamp = System.currentTimeMillis()
                            entry.value.attempt++
                            logDebug(service.logTag, "OrderToConfirm next attempt ${entry.value.order.id}")
                            // The retry launch runs while the map lock is held.
                            sendConfirmOrder(entry.value.status, entry.value.order, entry.value.attempt)
                        }
                    }
                    for (id in ordersToDelete) {
                        ordersToConfirm.remove(id)
                    }
                }
            }
            bringConfirmWindowsToFront()
        }

        /**
         * For min(timeout in ms, 5000) ms after a launch, a window that is not shown has its task
         * moved to the front. After that the stamp resets to -1. Example: a 3-second timeout gives
         * a 3000 ms window and a 20-second timeout gives 5000 ms.
         */
        private fun bringConfirmWindowsToFront() {
            if (lastConfirmActivityAt > 0L) {
                val timeoutMs = minOf(DriverState.getOrderOfferTimeout() * 1000, 5000)
                if (System.currentTimeMillis() - lastConfirmActivityAt < timeoutMs) {
                    if (!ConfirmOrderActivity.isShown()) {
                        moveTaskToFront(this@BaseService, ConfirmOrderActivity::class.java.name)
                    }
                } else {
                    lastConfirmActivityAt = -1L
                }
            }
            if (lastConfirmF2At > 0L) {
                val timeoutMs = minOf(DriverState.getF2OrderOfferTimeout() * 1000, 5000)
                if (System.currentTimeMillis() - lastConfirmF2At < timeoutMs) {
                    if (!ConfirmOrderF2Dialog.isShown()) {
                        moveTaskToFront(this@BaseService, ConfirmOrderF2Dialog::class.java.name)
                    }
                } else {
                    lastConfirmF2At = -1L
                }
            }
        }

        /**
         * Scans the app's tasks for one whose base or top activity, or below M the base intent's
         * component, is the given class. The last match wins. Errors are only logged.
         */
        private fun moveTaskToFront(service: BaseService, className: String) {
            try {
                var taskId = -1
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val appTasks = service.activityManager?.appTasks
                    if (appTasks != null) {
                        for (task in appTasks) {
                            val baseClassName = task.taskInfo?.baseActivity?.className
                            val topClassName = task.taskInfo?.topActivity?.className
                            if (baseClassName != className && topClassName != className) {
                                continue
                            }
                            taskId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) task.taskInfo.taskId else task.taskInfo.id
                        }
                    }
                } else {
                    val appTasks = service.activityManager?.appTasks
                    if (appTasks != null) {
                        for (task in appTasks) {
                            val baseClassName = task.taskInfo?.baseIntent?.component?.className
                            if (baseClassName != className) {
                                continue
                            }
                            taskId = task.taskInfo.id
                        }
                    }
                }
                if (taskId != -1) {
                    logDebug(service.logTag, "OrderToConfirm move $className to top")
                    service.activityManager?.moveTaskToFront(taskId, 2)
                }
            } catch (e: Exception) {
                logDebug(service.logTag, "OrderToConfirm move to top error, $e")
            }
        }

        /**
         * A false flag leaves the order pending, so retries continue.
         */
        fun onConfirmationShown(orderId: Long, flag: Boolean) {
            if (!flag) return
            logDebug(logTag, "OrderToConfirm confirmation shown $orderId")
            synchronized(ordersToConfirm) {
                ordersToConfirm.remove(orderId)
            }
        }

        /**
         * Both timestamps start now with attempt 0. A repeat offer for the same id replaces the
         * earlier entry and restarts its timeout.
         */
        fun addPendingOrder(status: Int, order: OrderToConfirmModel) {
            logDebug(logTag, "OrderToConfirm receive ${order.id}")
            synchronized(ordersToConfirm) {
                ordersToConfirm[order.id] = PendingOrder(order, status, System.currentTimeMillis(), System.currentTimeMillis())
            }
            sendConfirmOrder(status, order, 0)
        }

        fun sendConfirmOrder(status: Int, order: OrderToConfirmModel, attempt: Int) {
            // The CLOSE_ILS_ORDERS_DIALOG broadcast goes out before every launch, retries
            // included.
            sendBroadcast(Intent("ru.seltetia.android.pult.action.CLOSE_ILS_ORDERS_DIALOG"))
            // The first launch is posted to the main looper. Retries come from the sub tick and
            // start directly.
            if (attempt == 0) {
                mainHandler.post {
                    startConfirmActivityLater(this@BaseService, status, this, order, attempt)
                }
            } else {
                startConfirmActivity(this@BaseService, status, this, order, attempt)
            }
        }

        private fun startConfirmActivityLater(
            service: BaseService,
            status: Int,
            manager: OrderToConfirmManager,
            order: OrderToConfirmModel,
            attempt: Int
        ) {
            startConfirmActivity(service, status, manager, order, attempt)
        }

        private fun startConfirmActivity(
            service: BaseService,
            status: Int,
            manager: OrderToConfirmManager,
            order: OrderToConfirmModel,
            attempt: Int
        ) {
            logDebug(service.logTag, "OrderToConfirm start_actv")
            // Status 144 opens the F2 dialog and stamps its own bring-to-front window; no sound is
            // played on this path.
            if (status == 144) {
                manager.lastConfirmF2At = System.currentTimeMillis()
                service.startActivity(
                    Intent(service, ConfirmOrderF2Dialog::class.java)
                        .putExtra("EXTRA_ORDER", order)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else {
                manager.lastConfirmActivityAt = System.currentTimeMillis()
                var started = false
                // Attempts 0 to 2 try the launch with a fixed flag set. setFlags replaces every
                // flag rather than adding to them.
                if (attempt < 3) {
                    try {
                        service.startActivity(
                            Intent(service.applicationContext, ConfirmOrderActivity::class.java)
                                .putExtra("EXTRA_ORDER_FROM_POOL", true)
                                .putExtra("EXTRA_ORDER", order)
                                .setFlags(268894212)
                        )
                        logDebug(service.logTag, "OrderToConfirm start 1")
                        started = true
                    } catch (e: Exception) {
                        logDebug(service.logTag, "OrderToConfirm start_actv error ${e.message}")
                    }
                }
                // From attempt 3 on, or when the first launch threw, the activity starts with only
                // NEW_TASK.
                if (attempt >= 3 || !started) {
                    logDebug(service.logTag, "OrderToConfirm start 2")
                    service.startActivity(
                        Intent(service.applicationContext, ConfirmOrderActivity::class.java)
                            .putExtra("EXTRA_ORDER_FROM_POOL", true)
                            .putExtra("EXTRA_ORDER", order)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
                // The sound plays on every attempt of this path: the tomorrow sound, or the
                // confirm sound with a long vibration, using the minimum-cost variant when
                // minimalka is positive.
                if (order.on_tomorrow) {
                    SoundNotifier.playSound(SoundKind.CONFIRM_ORDER_ON_TOMORROW)
                } else {
                    val kind = if (order.minimalka > 0) SoundKind.CONFIRM_ORDER_WITH_MIN_COST else SoundKind.CONFIRM_ORDER
                    SoundNotifier.playSound(kind, SoundNotifier.VibrationPattern.LONG)
                }
            }
        }

        /**
         * receiveTimestamp stays fixed for the timeout check. lastAttemptTimestamp and attempt
         * change on each retry, under the map lock, in checkPendingOrders.
         */
        private inner class PendingOrder {
            val order: OrderToConfirmModel
            val status: Int
            val receiveTimestamp: Long
            var lastAttemptTimestamp: Long
            var attempt: Int = 0

            constructor(order: OrderToConfirmModel, status: Int, receiveTimestamp: Long, lastAttemptTimestamp: Long) {
                this.order = order
                this.status = status
                this.receiveTimestamp = receiveTimestamp
                this.lastAttemptTimestamp = lastAttemptTimestamp
            }

            constructor(order: OrderToConfirmModel, status: Int, receiveTimestamp: Long, lastAttemptTimestamp: Long, attempt: Int) {
                this.order = order
                this.status = status
                this.receiveTimestamp = receiveTimestamp
                this.lastAttemptTimestamp = lastAttemptTimestamp
                this.attempt = attempt
            }
        }
    }

    private inner class DateChangeReceiver : ReceiverRegistrar(true) {
        override fun onReceive2(context: Context, intent: Intent) {
            // Only sets the flag. The reload happens on the next sub tick, and the flag stays set
            // until a settings response arrives.
            timeChanged.set(true)
            logDebug(logTag, "date or time has been changed, restart timer. what=${intent.action}")
        }
    }

    private inner class FinishReceiver : ReceiverRegistrar(true) {
        override fun onReceive2(context: Context, intent: Intent) {
            // Only a FINISHED payment notification sends a ticket. lastOrderId -1 means no order
            // is known.
            if (intent.action == paymentNotificationAction &&
                intent.getStringExtra("Notification") == "FINISHED"
            ) {
                val orderId = PaymentLauncher.lastOrderId
                if (orderId != -1L) {
                    sendTicket(orderId)
                }
            }
        }
    }

    /**
     * Example: attempt 0 fails and stores 1, and the next two resends fail and store 2 and then 3.
     * The following resend sees 3 and deletes the entry, so at most three sends happen. Attempts
     * of 3 or more are removed without a request.
     */
    private fun sendTicket(orderId: Long, attempt: Int = 0) {
        logDebug(logTag, "ticket attempt=$attempt")
        if (attempt >= 3) {
            logDebug(logTag, "ticket delete (2)")
            AppDatabase.TemporaryDao.clearTemporary(TemporaryCategory.DIDNT_SEND_TICKETS, orderId.toString())
            return
        }
        RequestSender.sendWithCache(
            PultRequests.Kkm.sendOrderTicket(orderId),
            TicketSendCallback(orderId, attempt),
            TicketSendFailureCallback(orderId, attempt)
        )
    }

    /**
     * running is set in onCreate and cleared in onDestroy. It lives in the companion so code
     * without a service reference can read it through isRunning.
     */
    companion object {
        private const val TAG = "BaseService"
        var running: Boolean = false

        fun isRunning(): Boolean = running
    }

    /**
     * Dispatches by response class. Work that starts activities is mostly posted to mainHandler,
     * while sound, queue and message handling run in the callback itself.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (response) {
            is SoundRequest -> soundPlayer.play(response)
            is VibrationSignal -> soundPlayer.vibrate(response.vibration.pattern)
            is OrderToConfirmResponse -> confirmQueue.addPendingOrder(response.status, response.order)
            is ConfirmationShownResponse -> confirmQueue.onConfirmationShown(response.orderId, response.isShown)
            is OrdersWithStatus -> {
                // When StatusGuard blocks the action, an error dialog with the guard's message
                // opens and the close-order flow does not start.
                if (!StatusGuard.canProceed) {
                    startActivity(
                        Intent(this, DialogWrapper::class.java)
                            .putExtra("EXTRA_TYPE", "TYPE_ERROR_DIALOG")
                            .putExtra("EXTRA_ERROR_TEXT_STR", StatusGuard.getPreconditionError()?.let { getString(it.message) })
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                    return
                }
                mainHandler.post { showCloseOrder(this, response) }
            }
            is PushesResult -> {
                // One notification sound plays for the whole batch, then each push opens its own
                // preview dialog.
                if (response.pushes.isNotEmpty()) {
                    SoundNotifier.playSound(SoundKind.NOTIFICATION)
                }
                for (message in response.pushes) {
                    val intent = Intent(this, DialogWrapper::class.java)
                    intent.putExtra("EXTRA_TYPE", "TYPE_SHOW_PUSH_MESSAGE_PREVIEW")
                    intent.putExtra("EXTRA_MESSAGE_OBJ", message)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
            is MessageListResult -> MessageNotifier.notifyMessages(this, response.messages)
            is MessageListHolder -> runDelayed(1500L) {
                MessageNotifier.notifyChatMessages(this, response.messages)
            }
            is AnnounceResponse -> {
                if (response.text.isNotEmpty()) {
                    MessageAnnouncer.announce(this, response.text, vibration = SoundNotifier.VibrationPattern.NORMAL)
                }
            }
            is BookOrderResponse -> {
                if (response.orders.isNotEmpty()) {
                    mainHandler.post { showBookOrder(this, response) }
                }
            }
            is NoticeResponse -> MessageAnnouncer.announceNotice(this, response.notice)
            is AppVersionResponse -> {
                // Any difference from the build's version, older or newer, offers the upgrade
                // dialog.
                if (response.version != BuildConstants.version) {
                    mainHandler.post { showUpgradeApp(this) }
                }
            }
            is TaximeterOpenResponse -> mainHandler.post { openTaximeter(this) }
            is TaximeterRestoreResponse -> mainHandler.post { reopenTaximeter(this) }
            is OrdersChangedResponse -> {
                // Only the GRUZ and TOW_TRUCK service groups are warned about changed orders.
                if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK) && response.orders.isNotEmpty()) {
                    mainHandler.post { showOrdersChanged(this) }
                }
            }
            is NoticesReminderResponse -> {
                // Notices are cleared now and force-reloaded in 2 minutes through message 0. Until
                // then onDriverWorkTick skips its regular reload.
                DriverNotices.clear()
                handlerDelayed.sendEmptyMessageDelayed(0, TimeUnit.MINUTES.toMillis(2L))
            }
            is GeofenceTimerResponse -> OrderTimerHelper.startRunning { started ->
                if (!started) {
                    mainHandler.post { showStartTimerManually(this) }
                }
            }
            is OfertaResponse -> mainHandler.post { showOferta(this, response) }
            is OrderConfirmResponse -> driverWorkController.onConfirmOrder(response.order_id, response.request)
            is PoolActivatedResponse -> mainHandler.post { showPoolActivatedNotice(this) }
            is AccelerationAcceptedResponse -> {
                // An order already in the loaded pool is marked as accepted by the client and
                // opened in the viewer. Otherwise only the acceptance dialog appears.
                val order = OrdersPoolLoader.findOrder(response.orderId)
                if (order != null) {
                    order.accelClientAgree = true
                    mainHandler.post { showPoolOrderViewer(this, order) }
                } else {
                    mainHandler.post { showAccelerationAccepted(this, response) }
                }
            }
            is RateFranchOfferResponse -> mainHandler.post { showRateFranchOffer(this) }
            is LogoutResponse -> AccountManager.logout(this, clearData = true)
        }
    }

    override fun onError(type: RequestType) {
    }

    private fun showBookOrder(service: BaseService, response: BookOrderResponse) {
        service.startActivity(
            Intent(service, BookOrderDialog::class.java)
                .putParcelableArrayListExtra("EXTRA_ORDERS", response.orders)
                .putExtra("EXTRA_TYPE", response.type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun showUpgradeApp(service: BaseService) {
        DialogsManager.show(service, DialogsManager.Type.UPGRADE_APP, true)
    }

    private fun openTaximeter(service: BaseService) {
        service.startActivity(Intent(service, TaximeterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun reopenTaximeter(service: BaseService) {
        service.startActivity(Intent(service, TaximeterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    private fun showOrdersChanged(service: BaseService) {
        val intent = Intent(service, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_ATTENTION_ORDERS_HAS_CHANGED")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    private fun showOferta(service: BaseService, response: OfertaResponse) {
        val intent = Intent(service, OfertaActivity::class.java)
            .putExtra("EXTRA_ID", response.id)
            .putExtra("EXTRA_URL", response.url)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    private fun showStartTimerManually(service: BaseService) {
        val intent = Intent(service, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_START_GF_TIMER_MANUALLY")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    /**
     * Picks the close flow by priority. An order with a taximeter tariff goes to the taximeter
     * with statusBack, active paid waiting must be stopped first, and otherwise the close dialog
     * gets the OrderModel entries.
     */
    private fun showCloseOrder(service: BaseService, response: OrdersWithStatus) {
        val executing = ExecutingOrders.getExecutingOrder()
        if (executing?.taximeterType != TariffType.NONE) {
            val intent = Intent(service, TaximeterActivity::class.java)
                .putExtra(TaximeterActivity.key(), response.statusBack)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            service.startActivity(intent)
        } else if (PaidWaitingHelper.isActive) {
            val intent = Intent(service, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_NEED_STOP_PAID_WAITING")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            service.startActivity(intent)
        } else {
            val intent = Intent(service, CloseOrderDialog::class.java)
                .putParcelableArrayListExtra("EXTRA_ORDERS", ArrayList(response.orders.filterIsInstance<OrderModel>()))
                .putExtra("EXTRA_SET_STATUS", response.statusBack)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            service.startActivity(intent)
        }
    }

    /**
     * Only an active queue is announced. The sound plays even when the notice is hidden by
     * settings, and runCatching swallows any failure in this block.
     */
    override fun onDriversQueueChanged() {
        val queue = DriverState.DriversQueue
        if (queue.isActive()) {
            runCatching {
                SoundNotifier.playSound(SoundKind.NOTIFICATION)
                var queueName = queue.getName()
                if (queueName.isNotEmpty()) {
                    // Example: the queue name airport is shown as "AIRPORT" in the app's locale.
                    // An empty name stays empty, without quotes.
                    queueName = "\"" + queueName.uppercase(LocaleManager.getLocale(this)) + "\""
                }
                if (!PultSettings.Values.hideQueueNotice().get()) {
                    val intent = Intent(this, DialogWrapper::class.java)
                        .putExtra("EXTRA_TYPE", "TYPE_SHOW_PUSH_MESSAGE_PREVIEW")
                    val title = getString(R.string.queue_notice_title)
                    val text = getString(R.string.queue_notice_text, queueName)
                    startActivity(
                        intent.putExtra("EXTRA_MESSAGE_OBJ", PushMessage(PushMessageType.UNKNOWN, title, text, 0L, 0L, 0))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }
    }

    override fun onValueChanged() {
        PaidWaitingHelper.onValueChanged()
        OrderTimerHelper.onValueChanged()
    }

    /**
     * The notification is rebuilt because the executing order's state was cleared.
     */
    override fun onCleared() {
        TaximeterHelper.refreshState()
        PaidWaitingHelper.onCleared()
        OrderTimerHelper.onCleared()
        scheduleStatusUpdate()
    }

    /**
     * The taximeter, paid waiting, order timer and order notifier are refreshed before any screen
     * opens, so the screens read current state.
     */
    override fun onExecutingOrderSet(order: OrderModel) {
        TaximeterHelper.refreshState()
        PaidWaitingHelper.onExecutingOrderSet(order)
        OrderTimerHelper.onExecutingOrderSet(order)
        driverWorkController.onOrderUpdated(order)

        // The details screen, with its confirm sound, opens only while the per-order
        // TEMP_SHOWN_ORDER_DETAILS flag is unset.
        if (!SettingsStore.getBoolean("TEMP_SHOWN_ORDER_DETAILS" + order.orderId, false)) {
            SoundNotifier.playSound(SoundKind.CONFIRM_ORDER)
            val intent = Intent(this, DetailsOrderActivity::class.java)
                .putExtra("EXTRA_ORDER", order)
                .putExtra(
                    "EXTRA_SHOW_URGENT_ORDER_DIALOG_IF_NEED",
                    FeatureFlags.isEnabled(FeatureFlags.Feature.DETAILS_ORDER_URGENTLY_ORDER_NOTICE)
                )
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (AccountManager.getAppType() == ServiceType.TAXI_KZ) {
                intent.putExtra("EXTRA_SHOW_NOTE_IN_DIALOG", true)
            }
            startActivity(intent)
            // GRUZ and TOW_TRUCK services are also offered a route to the first point right after
            // the details.
            if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)) {
                startActivity(
                    Intent(this, DialogWrapper::class.java)
                        .putExtra("EXTRA_TYPE", "TYPE_OFFER_BUILD_ROUTE_TO_FIRST_POINT")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        soundPlayer.talkAboutPaidWaiting(order)
    }

    override fun onStatusChanged(status: DriverStatus) {
        // Notification updates are skipped while the companion flag says the service is not
        // running. The helpers below are still told about every status.
        if (running) {
            scheduleStatusUpdate()
        }

        PaidWaitingHelper.onStatusChanged(status)
        OrderTimerHelper.onOrderStatusChanged(status)
        TaximeterHelper.refreshState()
        overlayViewsController.onOrderStatusChanged(status)
        driverWorkController.onStatusChanged(status)

        if (status == DriverStatus.CLIENT_IN_CAR) {
            val order = ExecutingOrders.getExecutingOrder()
            // StatusGuard.clientInCarSet is cleared after use, so the greeting plays once each
            // time the guard sets it.
            if (StatusGuard.clientInCarSet &&
                FeatureFlags.isEnabled(FeatureFlags.Feature.CLIENT_IN_CAR_GREETING_SOUND)
            ) {
                StatusGuard.clientInCarSet = false
                SoundNotifier.playSound(SoundKind.CLIENT_IN_CAR_GREETING)
            }
            if (order != null) {
                soundPlayer.talkAboutPaidWaiting(order)
            }
            if (order != null && order.taximeterType != TariffType.NONE) {
                // The taximeter opens once per order on entering CLIENT_IN_CAR, recorded by a
                // per-order flag set here.
                if (!SettingsStore.getBoolean("TEMP_SHOWN_TAXIMETER" + order.orderId, false)) {
                    SettingsStore.putBoolean("TEMP_SHOWN_TAXIMETER" + order.orderId, true)
                    startActivity(Intent(this, TaximeterActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            // Example: a base status of NO_COORDINATES with a current three-address order reloads
            // orders and also qualifies for the route offer below. A base status of DEFAULT only
            // reloads.
            if (DriverState.getBaseStatus() == DriverStatus.DEFAULT ||
                DriverState.getBaseStatus() == DriverStatus.NO_CONNECTION ||
                DriverState.getBaseStatus() == DriverStatus.NO_COORDINATES
            ) {
                ExecutingOrders.loadOrders(true)
            }
            if (DriverState.getBaseStatus() != DriverStatus.NO_CONNECTION &&
                DriverState.getBaseStatus() != DriverStatus.DEFAULT &&
                FeatureFlags.isEnabled(FeatureFlags.Feature.OFFER_BUILD_ROUTE_AFTER_CLIENT_IN_CAR) &&
                ExecutingOrders.isExecutingOrderCurrent()
            ) {
                val pointsCount = ExecutingOrders.getExecutingOrder()?.addresses?.size ?: 0
                // The route offer needs more than one address on the executing order.
                if (pointsCount > 1) {
                    mainHandler.post { showBuildRoute(this) }
                }
            }
        }
    }

    override fun onStateChanged(state: OrderTimerHelper.TimerState) {
        scheduleStatusUpdate()
    }

    /**
     * The notification is rebuilt only on 5-second boundaries of the active counter, and once per
     * value. Example: while running, totalSecs 10 updates, 11 to 14 do not, and 15 updates. A
     * second tick with 15 is skipped.
     */
    override fun onTick(timerState: OrderTimerHelper.TimerState, totalSecs: Long, onPauseSecs: Long) {
        if ((lastTotalSecs != totalSecs || lastOnPauseSecs != onPauseSecs) &&
            (timerState == OrderTimerHelper.TimerState.RUNNING && totalSecs % 5 == 0L ||
                timerState == OrderTimerHelper.TimerState.ON_PAUSE && onPauseSecs % 5 == 0L)
        ) {
            lastTotalSecs = totalSecs
            lastOnPauseSecs = onPauseSecs
            scheduleStatusUpdate()
        }
    }

    override fun onSettingsChanged() {
    }

    override fun onRunningChanged(isRunning: Boolean) {
    }

    override fun onTariffChanged(tariff: DistrictTariff?) {
    }

    /**
     * The notification updates when elapsed time moves by 10 seconds or more, or when the price
     * changes. Example: with the last update at 40 s and 500, a change to 45 s and 500 is skipped,
     * while 45 s and 520 updates. The overlay gets every price.
     */
    override fun onTotalsChanged(totalSecs: Long, totalWaitingSecs: Long, totalDistanceKm: Double, totalWaitingCost: Int, totalCost: Int) {
        if (abs(totalSecs - lastTotalTimeSec) >= 10L || lastTotalPrice != totalCost) {
            lastTotalTimeSec = totalSecs
            lastTotalPrice = totalCost
            scheduleStatusUpdate()
        }
        overlayViewsController.onTotalPriceChanged(totalCost)
    }

    /**
     * Opens the auction dialog only on an auction-hash change with auctions enabled, a non-empty
     * hash, a positive auction count and no auction screen open. It also waits 5 minutes since the
     * last one and needs the dialog mode enabled. Example: a dialog shown 3 minutes ago blocks a
     * new one.
     */
    override fun onHashChanged(what: DriverState.HashState.HashType) {
        if (what != DriverState.HashState.HashType.AUCTION_HASH || !PultSettings.auctionEnabled.value) return
        if (DriverState.HashState.getAuctionHash().isNullOrEmpty()) return
        if (DriverState.Counters.getAuctionOrdersCount() <= 0) return
        if (PoolAuctionOrdersActivity.isShown() || AuctionOrdersDialog.isShown()) return
        if (abs(System.currentTimeMillis() - lastAuctionShownAt) <= allowedOrderIntervalMs) return
        if (IlsSettings.getDialogState(IlsSettings.IlsKey.AUCTION_ORDERS) != IlsSettings.IlsMode.ENABLED) return
        SoundNotifier.playSound(SoundKind.ALLOWED_AUCTION_ORDER)
        lastAuctionShownAt = System.currentTimeMillis()
        startActivity(Intent(this, AuctionOrdersDialog::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onLoadReset(from: OrdersPoolLoader.LoadSource) {
    }

    override fun onDisabledCleared() {
        scheduleAppRefresh()
    }

    override fun onDisabledChanged(why: OrdersPoolLoader.IlsDisableReason) {
    }

    /**
     * Accepts results loaded for this service, or from the ILS layer while orders are pending, and
     * rechecks the throttle. Example: 5 orders with 2 hidden shows a dialog with 3. When all are
     * hidden, nothing is shown and lastIlsResponseAt stays put.
     */
    override fun onOrdersLoaded(from: OrdersPoolLoader.LoadSource, orders: List<OrderModel>) {
        val shouldLoad = (from == OrdersPoolLoader.LoadSource.BaseService ||
            from == OrdersPoolLoader.LoadSource.ILSOrdersLayer && OrdersPoolLoader.hasPendingOrders) &&
            shouldLoadIlsOrders()
        if (!shouldLoad) return
        lastIlsLoadAt = System.currentTimeMillis()
        val hiddenOrders = OrdersPoolLoader.hiddenOrders
        val filtered = ArrayList<OrderModel>()
        if (hiddenOrders.isNotEmpty()) {
            val visibleOrders = orders.filter { !hiddenOrders.contains(it.orderId) }
            filtered.addAll(visibleOrders)
        } else {
            filtered.addAll(orders)
        }
        logDebug(logTag, "load ils orders response, ${filtered.size} order(s) (${orders.size} total)")
        if (filtered.isNotEmpty()) {
            lastIlsResponseAt = System.currentTimeMillis()
            SoundNotifier.playSound(SoundKind.ALLOWED_HOT_ORDER)
            runCatching {
                startActivity(
                    Intent(this, ILSOrdersDialog::class.java)
                        .putParcelableArrayListExtra("EXTRA_ORDERS", filtered)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }

    override fun onOrdersRefreshed() {
    }

    override fun onQueueUpdated() {
        scheduleStatusUpdate()
    }

    override fun onQueueReset() {
    }

    /**
     * Public entry point. Nothing happens while client rating is disabled in settings.
     */
    fun onRateOrderRequested(orderId: Long) {
        if (PultSettings.clientRatingEnabled.value) {
            mainHandler.post { showRateOrder(this, orderId) }
        }
    }

    private fun showRateOrder(service: BaseService, orderId: Long) {
        val intent = Intent(service, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_RATE_ORDER")
            .putExtra("EXTRA_ORDER_ID_LONG", orderId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    private fun showPoolActivatedNotice(service: BaseService) {
        val intent = Intent(service, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_OPEN_POOL_ACTIVATED_NOTICE")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    private fun showPoolOrderViewer(service: BaseService, order: OrderModel) {
        val intent = Intent(service, PoolOrderViewerDialog::class.java)
            .putExtra("EXTRA_ORDER", order)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
        SoundNotifier.playSound(SoundKind.ALARM, SoundNotifier.VibrationPattern.SHORT)
    }

    private fun showAccelerationAccepted(service: BaseService, response: AccelerationAcceptedResponse) {
        val intent = Intent(service, DialogWrapper::class.java)
            .putExtra("EXTRA_TYPE", "TYPE_ACCELERATION_ACCEPTED_BY_CLIENT")
            .putExtra("EXTRA_ORDER_ID_LONG", response.orderId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        service.startActivity(intent)
    }

    private fun showRateFranchOffer(service: BaseService) {
        service.startActivity(
            Intent(service, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_RATE_FRANCH_OFFER")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun showBuildRoute(service: BaseService) {
        service.startActivity(
            Intent(service, DialogWrapper::class.java)
                .putExtra("EXTRA_TYPE", "TYPE_ORDER_BUILD_ROUTE")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /**
     * The -1 starting values differ from any real total, so the first totals and timer ticks
     * always update the notification.
     */
    private var lastTotalTimeSec: Long = -1L
    private var lastTotalPrice: Int = -1
    private var lastTotalSecs: Long = -1L
    private var lastOnPauseSecs: Long = -1L

    /**
     * Status 1 in the response body counts as sent and removes the stored ticket. Any other status
     * stores the next attempt number for resendTickets.
     */
    private inner class TicketSendCallback(
        private val ticketId: Long,
        private val attempt: Int
    ) : (JSONObject) -> Unit {
        override fun invoke(response: JSONObject) {
            if (response.optInt("status") != 1) {
                logTicketNotSent(ticketId, attempt + 1)
            } else {
                AppDatabase.TemporaryDao.clearTemporary(
                    TemporaryCategory.DIDNT_SEND_TICKETS,
                    ticketId.toString())
                logDebug(TAG, "ticket OK")
            }
        }
    }

    /**
     * A transport failure counts as a failed attempt, the same as a non-1 status.
     */
    private inner class TicketSendFailureCallback(
        private val ticketId: Long,
        private val attempt: Int
    ) : (EncryptedRequest, IOException?) -> Unit {
        override fun invoke(request: EncryptedRequest, exception: IOException?) {
            logTicketNotSent(ticketId, attempt + 1)
        }
    }

    /**
     * A response clears both flags. An error clears only reloadSettingsPending, so timeChanged stays
     * set until a reload succeeds.
     */
    inner class RequestStateListener : TransactionCallbacks.TransactionCallback {
        override fun onResponse(type: RequestType, response: BaseResponse) {
            timeChanged.set(false)
            reloadSettingsPending.set(false)
        }

        override fun onError(type: RequestType) {
            reloadSettingsPending.set(false)
        }
    }

    /**
     * Handles the pay-waiting tariffs response. The success stamp holds off the next reload for 3
     * hours, and the pending flag is cleared before the tariffs are stored.
     */
    inner class TicketStatusCallback : (JSONObject) -> Unit {
        override fun invoke(response: JSONObject) {
            lastPayWaitingSettingsAt = System.currentTimeMillis()
            payWaitingReloadPending.set(false)
            PultSettings.PayWaitingTariffs.setTariffs(response)
        }
    }

    /**
     * Failure half of the pay-waiting tariffs request used in onSubTimerTick.
     */
    inner class StatusFailureCallback : (EncryptedRequest, IOException?) -> Unit {
        /**
         * Clearing the flag lets a later reload start, while lastPayWaitingSettingsAt stays unchanged.
         */
        override fun invoke(request: EncryptedRequest, exception: IOException?) {
            payWaitingReloadPending.set(false)
        }
    }
}
