package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import ru.seltetia.android.pult.ui.activity.AboutAppActivity
import ru.seltetia.android.pult.ui.activity.AppSettingsActivity
import ru.seltetia.android.pult.ui.activity.GeozoneActivity
import ru.seltetia.android.pult.ui.activity.OfertaActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import unnamed.AppSettings
import unnamed.SelectionSettingsChecker
import unnamed.ThemeHelper
import unnamed.ThemeHelper.ThemeSettings.ThemeMode

/**
 * Jobs 71-78 (settings, shift, geozone, app settings, about): the driver signs in from the app's
 * start against the stand-in server, then opens the screen by the intent its profile menu item
 * starts (ProfileJobsTest follows the menu to each screen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SettingsJobsTest {
    private val store get() = Start.server.store

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone and the SMS code, as a driver does (see SignInTest). */
    private fun signIn(phone: String): JSONObject {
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

    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    private fun rowWithText(list: RecyclerView, text: String): View {
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            if (Start.texts(row).any { it.startsWith(text) }) return row
        }
        throw AssertionError("no row $text in ${Start.texts(list)}")
    }

    private fun selection(driver: JSONObject) = store.find("selection", "id_dr", driver.opt("id_dr"))

    @Test
    fun job71_taxiAutoAssignSettingsLoadFromAndSaveToTheServer() {
        val driver = signIn("79001234567")
        val screen = open(SelectionSettingsActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("tariffs") { Start.texts(list).contains("Комфорт") }
        println("Screenshot: ${Start.screenshot(screen, "job71")}")

        rowWithText(list, "Комфорт").performClick()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)

        waitFor("saved") { selection(driver).optString("ap_en") == "1,2" }
    }

    @Test
    fun job72_cargoAutoAssignSettingsLoadFromAndSaveToTheServer() {
        val driver = signIn("79005550011")
        val screen = open(SelectionSettingsActivity::class.java)
        waitFor("cargo settings") { screen.findViewById<View>(R.id.content_view).isShown }

        screen.findViewById<View>(R.id.option_one_toggle).performClick()
        screen.findViewById<Spinner>(R.id.loaders_count_spinner).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)

        waitFor("saved") { selection(driver).optInt("shift_dh") == 1 && selection(driver).optInt("shift_cp") == 2 }
    }

    @Test
    fun job73_taxiReservationForTomorrowIsLoadedAndSent() {
        val driver = signIn("79001234567")
        store.add("bookings", JSONObject().put("id_dr", driver.opt("id_dr")).put("dt", System.currentTimeMillis() / 1000 + 24 * 3600)
            .put("acc", 20).put("r", 1000).put("X", 55.7601).put("Y", 37.6098))
        val screen = open(SelectionSettingsActivity::class.java)
        screen.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        waitFor("booking form") { screen.findViewById<View>(R.id.contentView)?.isShown == true }

        screen.findViewById<View>(R.id.notifyWrapper).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)

        waitFor("booking saved") { store.find("bookings", "id_dr", driver.opt("id_dr")).has("nf") }
    }

    @Test
    fun job74_cargoOrderForTomorrowIsLoadedAndSent() {
        val driver = signIn("79005550011")
        store.add("tomorrow", JSONObject().put("id_dr", driver.opt("id_dr")).put("r", 9000).put("opt", 0).put("cnt", 0)
            .put("X", 59.93).put("Y", 30.31))
        val screen = open(SelectionSettingsActivity::class.java)
        screen.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        waitFor("tomorrow form") { screen.findViewById<View>(R.id.content)?.isShown == true }

        screen.findViewById<View>(R.id.auto_call).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)
        waitFor("confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_negative).performClick()

        waitFor("order saved") { store.find("tomorrow", "id_dr", driver.opt("id_dr")).optInt("opt") == 1 }
    }

    @Test
    fun job75_theShiftOpensAndCloses() {
        val driver = signIn("79001234567")
        // What the status bar's switch and the notification's "open shift" run (the main screen's
        // status bar stays hidden under Robolectric for now: the map part's header).
        assertTrue(SelectionSettingsChecker.checkSelectionSettings(RuntimeEnvironment.getApplication()))
        waitFor("shift open") { driver.optInt("sa", -1) == 0 }
        SelectionSettingsChecker.loadSelectionSettings(null, null)
        waitFor("shift closed") { driver.optInt("sa") == -2 }
    }

    @Test
    fun job76_theGeozoneModeIsSet() {
        val driver = signIn("79001234567")
        store.add("geozones", JSONObject().put("id_dr", driver.opt("id_dr")).put("geozone", "55.70:37.50;55.80:37.50;55.75:37.70").put("zm", 0))
        val screen = open(GeozoneActivity::class.java)
        val spinner = screen.findViewById<Spinner>(R.id.geozone_spinner)
        waitFor("geozone") { !screen.findViewById<View>(R.id.fullscreen_progress).isShown }

        spinner.setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()

        waitFor("mode saved") { store.find("geozones", "id_dr", driver.opt("id_dr")).optInt("zm") == 2 }
    }

    @Test
    fun job77_aChangedLanguageAndThemeTakeEffectAfterARestart() {
        val locale = Locale.getDefault()
        signIn("79001234567")
        val screen = open(AppSettingsActivity::class.java)
        println("Screenshot: ${Start.screenshot(screen, "job77")}")

        // Each choice restarts the screen (the theme through AppCompat, the language itself), so each is made on a new one.
        choose(screen, "Тема оформления", screen.getString(ThemeMode.DARK.nameRes))
        choose(open(AppSettingsActivity::class.java), "Язык", "English")

        val again = open(AppSettingsActivity::class.java)
        assertEquals("en", again.resources.configuration.locales[0].language)
        assertEquals(ThemeMode.DARK, ThemeHelper.ThemeSettings.getSavedMode())
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(Start.texts(again.findViewById(R.id.recycler_view)).contains("English"))
        // The process-wide mode and locale go back for the tests after.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        Locale.setDefault(locale)
    }

    private fun choose(screen: Activity, setting: String, item: String) {
        rowWithText(screen.findViewById(R.id.recycler_view), setting).performClick()
        chooseInDialog(item)
    }

    private fun chooseInDialog(item: String) {
        val rows = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor("choice $item") { rows()?.let { Start.texts(it).contains(item) } == true }
        rowWithText(rows()!!, item).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun job78_aboutShowsTheVersionAndOpensTheLicencesAndTheOferta() {
        signIn("79001234567")
        AppSettings.putBoolean("TEMP_OFERTA_EXISTS", true)
        val screen = open(AboutAppActivity::class.java)
        assertTrue(screen.findViewById<TextView>(R.id.about_text).text.contains("2.43 beta"))

        screen.findViewById<View>(R.id.license_button).performClick()
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("EXTRA_FULL_URL")!!.endsWith("license_gms.html"))
        screen.findViewById<View>(R.id.oferta_button).performClick()
        waitFor("oferta") { shadowOf(screen).peekNextStartedActivity()?.component?.className == OfertaActivity::class.java.name }
        val oferta = shadowOf(screen).nextStartedActivity
        assertEquals("http://localhost/oferta/1", oferta.getStringExtra("EXTRA_URL"))
    }
}
