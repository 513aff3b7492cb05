package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.seltetia.android.pult.ui.activity.AdminActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment
import unnamed.AdminModeManager
import unnamed.AppSettings
import unnamed.DeviceIdProvider
import unnamed.LineStatusKey
import unnamed.MapLayer
import unnamed.PultRequests
import unnamed.RealtimeSettingsManager
import unnamed.RemoteDatabase
import unnamed.RemoteSnapshot
import unnamed.RequestSender
import unnamed.WorkStatusManager

/**
 * Jobs 93-94 from the app's start against the stand-in server: the admin and tester tools, opened
 * by a long press on the main screen's work status for a device the realtime database lists (the
 * test plays that Firebase host: RemoteDatabase.published, which the main screen syncs), and the
 * dialogs that no code of the app sends (the test sends them to DialogWrapper).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AdminJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lists this device under [role] ("admin", "tester") in the realtime database's testers. */
    private fun publish(role: String, device: String = DeviceIdProvider.getDeviceId()) {
        RemoteDatabase.published = RemoteSnapshot(null, null, listOf(RemoteSnapshot("testers", null,
            listOf("admin", "tester").map { RemoteSnapshot(it, null, listOf(RemoteSnapshot(if (it == role) device else "-", "1", emptyList()))) })))
    }

    @After
    fun noRoles() {
        publish("none")
        RealtimeSettingsManager.sync(app, true)
        RemoteDatabase.published = null
    }

    @After
    fun seededDriver() {
        store.find("drivers", "phone", "79001234567").remove("sa")
        for (order in store.where("orders", "offered_to", 101L)) order.remove("offered_to")
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun signIn(phone: String = "79001234567") {
        for (row in store.where("devices", "id_dr", store.find("drivers", "phone", phone).opt("id_dr"))) store.remove("devices", row)
        val enter = Start.launch()
        val sent = store.where("sms", "phone", phone).size
        enter.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        enter.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("SMS") { store.where("sms", "phone", phone).size > sent }
        waitFor("code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text)
            .setText(store.where("sms", "phone", phone).last().optString("text").filter { it.isDigit() })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
    }

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v.isClickable && v.isShown && Start.texts(v).any { it.contains(text, true) } && (v !is ViewGroup ||
                (0 until v.childCount).none { find(v.getChildAt(it)) != null }) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: throw AssertionError("no $text in ${Start.texts(root)}")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.let { Start.texts(it.window!!.decorView) }?.any { it.contains(text) } == true

    /**
     * Signs in with the shift closed, visits the profile (which loads the driver's card) and
     * long-presses the map's work status, which shows once the service's coordinates tick (played
     * here) brings the line status.
     */
    private fun longPressStatus(): MainActivity {
        store.find("drivers", "phone", "79001234567").put("sa", LineStatusKey.SHIFT_CLOSED.statusId())
        signIn()
        // The app's objects outlive a Robolectric test: a fresh start knows no line status yet.
        WorkStatusManager.reset()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        tabs.selectedItemId = R.id.page_profile
        waitFor("driver's card") { AppSettings.getString("DRIVER_IMG_CODE", "")!!.isNotEmpty() }
        tabs.selectedItemId = R.id.page_map
        waitFor("map") { main.supportFragmentManager.fragments.any { it is MainMapFragment && it.view != null } }
        // The status bar shows over the map with no layer chosen (the layers overlay's choice).
        main.setMapLayer(MapLayer.NONE)
        var tick = 0L
        waitFor("work status") {
            if (System.currentTimeMillis() - tick > 500) {
                tick = System.currentTimeMillis()
                RequestSender.send(PultRequests.sendCoordinates(null))
            }
            main.findViewById<View>(R.id.clickable_layout)?.isShown == true
        }
        main.findViewById<View>(R.id.clickable_layout).performLongClick()
        return main
    }

    private lateinit var main: MainActivity

    private fun adminScreen(role: String): AdminActivity {
        publish(role)
        main = longPressStatus()
        var intent: Intent? = null
        waitFor("admin screen") {
            generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == AdminActivity::class.java.name }
                ?.also { intent = it } != null
        }
        return Robolectric.buildActivity(AdminActivity::class.java, intent).setup().get()
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    @Test
    fun job93_anAdminSetsTheServerNumberAndUploadsTodaysLogsToTheServer() {
        val admin = adminScreen("admin")
        waitFor("connection page") { admin.findViewById<View>(R.id.server_num_input)?.isShown == true }
        println("Screenshot: ${Start.screenshot(admin, "job93")}")
        admin.findViewById<EditText>(R.id.server_num_input).setText("3")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        assertEquals(3, AdminModeManager.getServerNum())

        admin.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitFor("data page") { admin.findViewById<View>(R.id.logFileButon)?.isShown == true }
        admin.findViewById<View>(R.id.logFileButon).performClick()
        waitFor("logs on the server") { store.where("device_logs", "id_dr", 101).any { it.optString("text").contains("ENTER") } }
        waitFor("sent") { ShadowToast.getTextOfLatestToast() == "Logs sent" }
    }

    @Test
    fun aTesterGetsOnlyTheDataPageAndADriverNoAdminScreen() {
        val tester = adminScreen("tester")
        assertEquals(1, tester.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertFalse(tester.findViewById<View>(R.id.tab_layout).isShown)
        waitFor("data page") { tester.findViewById<View>(R.id.logFileButon)?.isShown == true }

        noRoles()
        main.findViewById<View>(R.id.clickable_layout).performLongClick()
        assertNull(generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == AdminActivity::class.java.name })
    }

    @Test
    fun aServerNumberThatIsNoNumberIsRefusedAndResetReturnsToTheServersOwn() {
        val admin = adminScreen("admin")
        waitFor("connection page") { admin.findViewById<View>(R.id.server_num_input)?.isShown == true }
        val servers = AdminModeManager.getServerNum()
        admin.findViewById<EditText>(R.id.server_num_input).setText("три")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Не верно указано число" }
        assertEquals(servers, AdminModeManager.getServerNum())

        admin.findViewById<EditText>(R.id.server_num_input).setText("7")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        admin.findViewById<View>(R.id.reset_server_num_button).performClick()
        assertEquals(servers, AdminModeManager.getServerNum())
        assertEquals("$servers", admin.findViewById<EditText>(R.id.server_num_input).text.toString())
    }

    @Test
    fun job94_dialogsWithNoSenderShowTheirTextsAndALowRatingWithANoteReachesSupport() {
        signIn()
        for ((type, text) in listOf("TYPE_PULT_DISABLED" to R.string.pult_disabled_message,
                "TYPE_PAY_WITH_TERMINAL_AUTH_DATA_NOTICE" to R.string.auth_data_notice)) {
            open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", type))
            waitFor(type) { dialogShows(app.getString(text)) }
        }
        val rate = open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", "TYPE_RATE_APP"))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rate_app_rating).rating = 3f
        dialog.findViewById<EditText>(R.id.rate_app_note).setText("Карта долго грузится")
        println("Screenshot: ${Start.screenshot(rate, "job94")}")
        clickText(dialog.window!!.decorView, app.getString(R.string.rate_app_submit))
        waitFor("feedback") { store.rows("support").any { it.toString().contains("Оценка приложения: 3.0. Карта долго грузится") } }
        waitFor("thanks") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.rate_app_sent) }
    }

    @Test
    fun aLowRatingWithoutANoteClosesAndSendsNothing() {
        signIn()
        val before = store.rows("support").size
        val rate = open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", "TYPE_RATE_APP"))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RatingBar>(R.id.rate_app_rating).rating = 2f
        clickText(dialog.window!!.decorView, app.getString(R.string.rate_app_submit))
        waitFor("closed") { rate.isFinishing }
        assertEquals(before, store.rows("support").size)
    }
}
