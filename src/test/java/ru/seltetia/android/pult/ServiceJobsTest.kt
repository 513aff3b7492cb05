package ru.seltetia.android.pult

import android.Manifest
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Process
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.generationalId
import com.google.firebase.messaging.RemoteMessage
import java.util.TimeZone
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import ru.seltetia.android.pult.service.BaseService
import ru.seltetia.android.pult.service.NotificationMessagingService
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import stubserver.Store
import unnamed.AppDatabase
import unnamed.FeatureFlags
import unnamed.OrderModel
import unnamed.DriverStatus

/**
 * Jobs 85-92 (the driver service, the hot-orders worker, pushes, notification buttons, overlays and
 * prompts): the driver signs in from the app's start against the stand-in server, the main screen
 * starts the service, and the service runs as Android runs it while the test waits for its work.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ServiceJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val cargoDriver = "79005550011" // of a city without free orders, so no offer comes first
    private var service: ServiceController<BaseService>? = null
    private val started = ArrayList<Intent>()

    @Before
    fun freeOrdersAndLocationAllowed() {
        for (id in listOf(5001L, 5002L)) {
            val order = store.find("orders", "ID", id)
            for (key in listOf("id_dr", "offered_to", "offered_until", "declined")) order.remove(key)
            order.put("state", "free")
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    /** Waits for the service's work, running the main looper with its clock (its delayed posts too). */
    private fun waitFor(what: String, done: () -> Boolean) =
        Start.waitFor(what) { Start.tick(); done() }

    /**
     * The main screen the driver signed in to starts the service (location is allowed); it is then
     * run as Android runs it: created and started one message after the other, then the work they
     * posted to the main thread (Robolectric's controller would run that work in between).
     */
    private fun startService(): BaseService {
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == BaseService::class.java.name }
        val running = Robolectric.buildService(BaseService::class.java, intent).also { service = it }.get()
        running.onCreate()
        running.onStartCommand(intent, 0, 1)
        return running
    }

    /** The screens the app has started so far, kept as they are taken from Robolectric's list. */
    private fun startedActivity(screen: String, match: (Intent) -> Boolean = { true }): Intent? {
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { started.add(it) }
        return started.firstOrNull { it.component?.className == screen && match(it) }
    }

    private fun locate(lat: Double, lon: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
        })
    }

    private fun hotOrdersWork(): List<WorkInfo> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("ILSBackgroundWorker").get()

    /**
     * WorkManager runs the enqueued worker now, as when its first 15 minutes are over (what
     * work-testing's TestDriver.setInitialDelayMet does: the time it was enqueued moved back).
     */
    private fun runHotOrdersWork() = thread {
        val workManager = WorkManagerImpl.getInstance(app)
        val work = workManager.workDatabase.workSpecDao().getWorkSpec(hotOrdersWork().single().id.toString())!!
        workManager.workDatabase.workSpecDao().setLastEnqueuedTime(work.id, 0)
        workManager.startWork(StartStopToken(work.generationalId()))
    }.join()

    /** The text the service's notification shows. */
    private fun notificationTitle(): String {
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1251001)
        val view = notification.contentView.apply(app, FrameLayout(app))
        return view.findViewById<TextView>(R.id.notification_title).text.toString()
    }

    @Test
    fun job85_theServiceShowsTheDriversStatusAndSendsTheirPosition() {
        // The server has the driver on the line.
        val driver = store.find("drivers", "phone", cargoDriver).put("sa", DriverStatus.SELECTION_ORDER.code)
        Start.signIn(cargoDriver)
        locate(55.7601, 37.6186)
        startService()
        val status = app.getString(DriverStatus.SELECTION_ORDER.getDescriptionRes())
        waitFor("«$status» in the notification") { notificationTitle() == status }
        waitFor("the position on the server") { driver.optDouble("X") == 55.7601 && driver.optDouble("Y") == 37.6186 }
    }

    @Test
    fun job86_anOrderOfferedInTheCoordinatesReplyOpensTheOfferScreen() {
        Start.signIn()
        startService()
        waitFor("the offer screen") { startedActivity(ConfirmOrderActivity::class.java.name) != null }
        assertTrue(startedActivity(ConfirmOrderActivity::class.java.name)!!.hasExtra("EXTRA_ORDER"))
    }

    @Test
    fun job87_theHotOrdersWorkerReportsThePositionAndOffersTheHotOrdersItLoaded() {
        // The worker runs from 7 to 20 o'clock: the phone is in a time zone where it is midday.
        val utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(Math.floorMod(24 - utcHour, 24) - 12)))
        Start.signIn()
        val driver = store.find("drivers", "phone", "79001234567")
        waitFor("the hot orders menu") { FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS) }
        locate(55.7601, 37.6186)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED)) // the phone restarted: only the worker reports
        waitFor("the worker") { hotOrdersWork().any { it.state == WorkInfo.State.ENQUEUED } }
        runHotOrdersWork()
        waitFor("the worker's position on the server") { driver.optDouble("X") == 55.7601 && driver.optDouble("Y") == 37.6186 }
        Thread.sleep(30000) // it asks for the hot orders 30 s after the server took the position
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the hot orders offer") { notifications.getNotification("ILS_OFFERS", 0) != null }
        val offer = shadowOf(notifications.getNotification("ILS_OFFERS", 0).contentIntent).savedIntent
        val hot = store.where("orders", "pool", "ils").map { it.optLong("ID") }
        assertEquals(hot, offer.getParcelableArrayListExtra<OrderModel>("EXTRA_ORDERS")!!.map { it.orderId })
    }

    @Test
    fun job88_afterABootTheWorkerIsScheduledAgain() {
        Start.signIn()
        waitFor("the hot orders menu") { FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS) }
        WorkManager.getInstance(app).cancelUniqueWork("ILSBackgroundWorker").result.get()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        waitFor("the worker") { hotOrdersWork().any { it.state == WorkInfo.State.ENQUEUED } }
    }

    @Test
    fun job89_aPushIsStoredAndShownAndTheTokenReachesTheServer() {
        Start.signIn(cargoDriver)
        val driver = store.find("drivers", "phone", cargoDriver)
        val messaging = Robolectric.buildService(NotificationMessagingService::class.java).create().get()
        val text = "Завтра смена начинается в 8:00"
        messaging.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Диспетчер"); putString("gcm.n.body", text)
        }))
        assertTrue(AppDatabase.MessageDao.getAllMessages().any { it.data == text })
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertTrue(shown.any { shadowOf(it).contentText == text })
        messaging.onNewToken("push-token-1")
        waitFor("the token on the server") { driver.optString("push_token") == "push-token-1" }
    }

    @Test
    fun job90_aChatNotificationIsMarkedReadByItsButton() {
        Start.signIn(cargoDriver)
        val driver = store.find("drivers", "phone", cargoDriver)
        store.add("messages", JSONObject().put("id", 90).put("id_dr", driver.optLong("id_dr")).put("DAT", Store.now())
            .put("tp", 17).put("text", "Заберите документы в офисе"))
        startService()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the chat notification") { notifications.getNotification("CHAT_LOGIST_MESSAGES", 0) != null }
        val markRead = notifications.getNotification("CHAT_LOGIST_MESSAGES", 0).actions
            .first { it.title == app.getString(R.string.action_message_mark_read) }
        markRead.actionIntent.send()
        waitFor("the notification gone") { notifications.getNotification("CHAT_LOGIST_MESSAGES", 0) == null }
        val viewed = AppDatabase.TemporaryDao.getTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, "LOGIST")
        assertEquals(listOf("0"), viewed.map { it.second })
    }

    @Test
    fun job91_theAppBubbleFloatsWhileTheAppIsInTheBackground() {
        Start.signIn(cargoDriver)
        ShadowSettings.setCanDrawOverlays(true)
        startService()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        waitFor("the app bubble") {
            windows.views.any { (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        }
    }

    @Test
    fun job92_theBatteryOptimisationPromptOpens() {
        Start.signIn(cargoDriver)
        startService()
        waitFor("the battery prompt") {
            startedActivity(DialogWrapper::class.java.name) { it.getStringExtra("EXTRA_TYPE") == "TYPE_TURN_OFF_BATTERY_OPTIMIZATION" } != null
        }
    }

    @Test
    fun job92_onAXiaomiPhoneTheLockScreenPromptSaysWhatItAsks() {
        // A Xiaomi phone denying the app its show-when-locked op (MIUI's op 10020); the other prompts
        // have nothing to ask. Robolectric resets Build, app ops and settings after each test.
        ShadowBuild.setManufacturer("Xiaomi")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(10020, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ShadowSettings.setCanDrawOverlays(true)
        Start.signIn(cargoDriver)
        fun prompts() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { Start.texts(it.window!!.decorView) }
        Start.waitFor("the Xiaomi prompt", shown = { prompts() }) {
            prompts().any { "Экран блокировки и фон" in it && it.any { text -> text.startsWith("Разрешите показ на экране блокировки") } }
        }
    }
}
