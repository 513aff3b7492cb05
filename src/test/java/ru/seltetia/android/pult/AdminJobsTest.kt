/*
 * Robolectric tests that use the admin screen and DialogWrapper's dialogs through the real views,
 * then check the results in the server's store tables, AdminModeManager and toasts. publish builds
 * the realtime snapshot that lists this device under one role. adminScreen signs in, waits for the
 * driver's card and long-presses the status bar to get the AdminActivity it starts, and it also
 * sets main for tests that go back to the main screen. noRoles runs after every test and can also
 * be called mid-test: it republishes with no role and syncs before clearing the snapshot.
 */
package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.viewpager.widget.ViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import unnamed.AdminModeManager
import unnamed.AppSettings
import unnamed.DeviceIdProvider
import unnamed.DriverStatus
import unnamed.RealtimeSettingsManager
import unnamed.RemoteDatabase
import unnamed.RemoteSnapshot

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
    /**
     * These are getters that read on every use instead of once at construction, so they see
     * whatever server and application the current test has set up.
     */
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    /** Lists this device under [role] ("admin", "tester") in the realtime database's testers. */
    private fun publish(role: String, device: String = DeviceIdProvider.getDeviceId()) {
        // Builds root → "testers" → one node per role → one entry whose key is a device id and
        // whose value is "1". The requested role gets this device and the other role gets "-". For
        // example, publish("tester") lists the device only under tester, and publish("none") lists
        // it under neither.
        RemoteDatabase.published = RemoteSnapshot(null, null, listOf(RemoteSnapshot("testers", null,
            listOf("admin", "tester").map { RemoteSnapshot(it, null, listOf(RemoteSnapshot(if (it == role) device else "-", "1", emptyList()))) })))
    }

    @After
    fun noRoles() {
        publish("none")
        // The app syncs against a snapshot that lists no one before the snapshot is cleared, so a
        // role taken in this test does not carry into the next one.
        RealtimeSettingsManager.sync(app, true)
        RemoteDatabase.published = null
    }

    /**
     * Checks whether any text of the latest dialog contains the given text; if no dialog has been
     * shown, the result is false.
     */
    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.let { Start.texts(it.window!!.decorView) }?.any { it.contains(text) } == true

    private lateinit var main: MainActivity

    /**
     * Signs in with the shift closed and long-presses the map's status bar, listed under [role] in the
     * realtime database; gives the admin screen the app then started.
     */
    private fun adminScreen(role: String): AdminActivity {
        publish(role)
        // The driver row starts with a closed shift, so sign-in reaches the main screen off shift.
        store.find("drivers", "phone", "79001234567").put("sa", DriverStatus.SHIFT_CLOSED.statusId())
        main = Start.signIn()
        // The profile loads the driver's card (its photo code names the device's logs).
        Start.tab(main, R.id.page_profile)
        // The empty default makes an unset value count as not loaded, so the long press waits for
        // the card.
        Start.waitFor("driver's card") { AppSettings.getString("DRIVER_IMG_CODE", "")!!.isNotEmpty() }
        Start.statusBar(main).findViewById<View>(R.id.clickable_layout).performLongClick()
        return Start.started(AdminActivity::class.java)
    }

    /**
     * Creates the screen and runs it to resumed directly, outside the app's own navigation; the
     * intent may be null.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    @Test
    fun job93_anAdminSetsTheServerNumberAndUploadsTodaysLogsToTheServer() {
        val admin = adminScreen("admin")
        Start.waitFor("connection page") { admin.findViewById<View>(R.id.server_num_input)?.isShown == true }
        println("Screenshot: ${Start.screenshot(admin, "job93")}")
        // Typing 3 and applying must change the number AdminModeManager returns straight away.
        admin.findViewById<EditText>(R.id.server_num_input).setText("3")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        assertEquals(3, AdminModeManager.getServerNum())

        Start.clickText(admin.findViewById(R.id.tab_layout), "Data")
        Start.waitFor("data page") { admin.findViewById<View>(R.id.logFileButon)?.isShown == true }
        admin.findViewById<View>(R.id.logFileButon).performClick()
        // The upload must add a device_logs row for driver 101 whose text contains ENTER, the
        // sign-in's request, which shows that the upload carried that session's log.
        Start.waitFor("logs on the server") { store.where("device_logs", "id_dr", 101).any { it.optString("text").contains("ENTER") } }
        Start.waitFor("sent") { ShadowToast.getTextOfLatestToast() == "Logs sent" }
    }

    @Test
    fun aTesterGetsOnlyTheDataPageAndADriverNoAdminScreen() {
        val tester = adminScreen("tester")
        // A tester's pager has exactly one page and no visible tab strip.
        assertEquals(1, tester.findViewById<ViewPager>(R.id.view_pager).adapter!!.count)
        assertFalse(tester.findViewById<View>(R.id.tab_layout).isShown)
        Start.waitFor("data page") { tester.findViewById<View>(R.id.logFileButon)?.isShown == true }

        // The role is dropped mid-test, so the same long press on the main screen must no longer
        // open the admin screen.
        noRoles()
        main.findViewById<View>(R.id.clickable_layout).performLongClick()
        // Drains every started activity; the result is null only when none of them is
        // AdminActivity.
        assertNull(generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component?.className == AdminActivity::class.java.name })
    }

    @Test
    fun aServerNumberThatIsNoNumberIsRefusedAndResetReturnsToTheServersOwn() {
        val admin = adminScreen("admin")
        Start.waitFor("connection page") { admin.findViewById<View>(R.id.server_num_input)?.isShown == true }
        val servers = AdminModeManager.getServerNum()
        // Input that is not digits must be refused with a toast and leave the number unchanged.
        admin.findViewById<EditText>(R.id.server_num_input).setText("три")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        Start.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Не верно указано число" }
        assertEquals(servers, AdminModeManager.getServerNum())

        admin.findViewById<EditText>(R.id.server_num_input).setText("7")
        admin.findViewById<View>(R.id.apply_server_num_button).performClick()
        // After 7 is applied, reset must bring back servers, the value read before the test
        // changed anything, both in AdminModeManager and in the input field.
        admin.findViewById<View>(R.id.reset_server_num_button).performClick()
        assertEquals(servers, AdminModeManager.getServerNum())
        assertEquals("$servers", admin.findViewById<EditText>(R.id.server_num_input).text.toString())
    }

    @Test
    fun job94_dialogsWithNoSenderShowTheirTextsAndALowRatingWithANoteReachesSupport() {
        Start.signIn()
        // Each pair is an EXTRA_TYPE value and the string its dialog must show; each one opens a
        // new DialogWrapper.
        for ((type, text) in listOf("TYPE_PULT_DISABLED" to R.string.pult_disabled_message,
                "TYPE_PAY_WITH_TERMINAL_AUTH_DATA_NOTICE" to R.string.auth_data_notice)) {
            open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", type))
            Start.waitFor(type) { dialogShows(app.getString(text)) }
        }
        val rate = open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", "TYPE_RATE_APP"))
        val dialog = ShadowDialog.getLatestDialog()
        // A rating of 3 with a note must create a support row that holds the rating written as 3.0
        // followed by the note, and a thank-you toast must appear.
        dialog.findViewById<RatingBar>(R.id.rate_app_rating).rating = 3f
        dialog.findViewById<EditText>(R.id.rate_app_note).setText("Карта долго грузится")
        println("Screenshot: ${Start.screenshot(rate, "job94")}")
        Start.clickText(dialog.window!!.decorView, app.getString(R.string.rate_app_submit))
        Start.waitFor("feedback") { store.rows("support").any { it.toString().contains("Оценка приложения: 3.0. Карта долго грузится") } }
        Start.waitFor("thanks") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.rate_app_sent) }
    }

    @Test
    fun aLowRatingWithoutANoteClosesAndSendsNothing() {
        Start.signIn()
        val before = store.rows("support").size
        val rate = open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", "TYPE_RATE_APP"))
        val dialog = ShadowDialog.getLatestDialog()
        // A rating of 2 with no note must close the screen and add no support row; the row count
        // taken before is compared afterwards.
        dialog.findViewById<RatingBar>(R.id.rate_app_rating).rating = 2f
        Start.clickText(dialog.window!!.decorView, app.getString(R.string.rate_app_submit))
        Start.waitFor("closed") { rate.isFinishing }
        assertEquals(before, store.rows("support").size)
    }
}
