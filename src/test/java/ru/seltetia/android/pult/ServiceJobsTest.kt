package ru.seltetia.android.pult

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import ru.seltetia.android.pult.notifications.notif_button_broadcast.NotificationsButtonsClickReceiver
import ru.seltetia.android.pult.service.BaseService
import ru.seltetia.android.pult.service.NotificationMessagingService
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import stubserver.Store
import unnamed.AppDatabase
import unnamed.AppSettings
import unnamed.FeatureFlags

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
    fun online() {
        val network = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        for (id in listOf(5001L, 5002L)) {
            val order = store.find("orders", "ID", id)
            for (key in listOf("id_dr", "offered_to", "offered_until", "declined")) order.remove(key)
            order.put("state", "free")
        }
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    /** Runs the main looper with its clock, so the service's posted and delayed work runs too. */
    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 30000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone and the SMS code, as a driver does (see SignInTest). */
    private fun signIn(phone: String = "79001234567"): JSONObject {
        val driver = store.find("drivers", "phone", phone)
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        val activity = Start.launch()
        val sent = store.where("sms", "phone", phone).size
        activity.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        activity.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("SMS") { store.where("sms", "phone", phone).size > sent }
        val code = store.where("sms", "phone", phone).last().optString("text").filter { it.isDigit() }
        waitFor("code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text).setText(code)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        return driver
    }

    /** The main screen starts the service once location is allowed; it is then run as Android runs it. */
    private fun startService(): BaseService {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == BaseService::class.java.name }
        return Robolectric.buildService(BaseService::class.java, intent).create().startCommand(0, 1)
            .also { service = it }.get()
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

    @Test
    fun job85_theServiceSendsTheDriversPositionAndShowsItsNotification() {
        val driver = signIn()
        locate(55.7601, 37.6186)
        val running = startService()
        assertNotNull(shadowOf(running).lastForegroundNotification)
        waitFor("the position on the server") { driver.optDouble("X") == 55.7601 && driver.optDouble("Y") == 37.6186 }
    }

    @Test
    fun job86_anOrderOfferedInTheCoordinatesReplyOpensTheOfferScreen() {
        signIn()
        startService()
        waitFor("the offer screen") { startedActivity(ConfirmOrderActivity::class.java.name) != null }
        assertTrue(startedActivity(ConfirmOrderActivity::class.java.name)!!.hasExtra("EXTRA_ORDER"))
    }

    @Test
    fun job87_theServiceSchedulesTheHotOrdersWorker() {
        signIn()
        waitFor("the hot orders menu") { FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS) }
        startService()
        waitFor("the worker") { hotOrdersWork().any { it.state == WorkInfo.State.ENQUEUED } }
    }

    @Test
    fun job88_afterABootTheWorkerIsScheduledAgain() {
        signIn()
        waitFor("the hot orders menu") { FeatureFlags.isEnabled(FeatureFlags.Feature.MENU_ILS_ORDERS) }
        WorkManager.getInstance(app).cancelUniqueWork("ILSBackgroundWorker").result.get()
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        val receiver = app.packageManager.queryBroadcastReceivers(boot, 0).single()
        Class.forName(receiver.activityInfo.name).asSubclass(android.content.BroadcastReceiver::class.java)
            .getDeclaredConstructor().newInstance().onReceive(app, boot)
        waitFor("the worker") { hotOrdersWork().any { it.state == WorkInfo.State.ENQUEUED } }
    }

    @Test
    fun job89_aPushIsStoredAndShownAndTheTokenReachesTheServer() {
        val driver = signIn(cargoDriver)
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
        val driver = signIn(cargoDriver)
        store.add("messages", JSONObject().put("id", 90).put("id_dr", driver.optLong("id_dr")).put("DAT", Store.now())
            .put("tp", 17).put("text", "Заберите документы в офисе"))
        startService()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the chat notification") { notifications.getNotification("CHAT_LOGIST_MESSAGES", 0) != null }
        val markRead = notifications.getNotification("CHAT_LOGIST_MESSAGES", 0).actions
            .first { it.title == app.getString(R.string.action_message_mark_read) }
        NotificationsButtonsClickReceiver().onReceive(app, shadowOf(markRead.actionIntent).savedIntent)
        assertNull(notifications.getNotification("CHAT_LOGIST_MESSAGES", 0))
        val viewed = AppDatabase.TemporaryDao.getTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, "LOGIST")
        assertEquals(listOf("0"), viewed.map { it.second })
    }

    @Test
    fun job91_theAppBubbleFloatsWhileTheAppIsInTheBackground() {
        signIn(cargoDriver)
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
        signIn(cargoDriver)
        startService()
        waitFor("the battery prompt") {
            startedActivity(DialogWrapper::class.java.name) { it.getStringExtra("EXTRA_TYPE") == "TYPE_TURN_OFF_BATTERY_OPTIMIZATION" } != null
        }
    }
}
