/*
 * Robolectric tests that sign a taxi or a cargo driver in through Start and then work the
 * settings, shift, geozone, app-settings and about screens by taps, the way a user would. Most
 * checks read the server's store rows, such as drivers, selection, geozones, tomorrow and cities,
 * which are keyed by the driver's id_dr, so a test passes only once the app has really sent the
 * change. A row changed before signIn is what the app loads at sign-in. Waits go through
 * Start.waitFor or Start.waitTicking, which run the main looper until a condition holds or time
 * runs out.
 */
package ru.seltetia.android.pult

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import ru.seltetia.android.pult.ui.activity.AboutAppActivity
import ru.seltetia.android.pult.ui.activity.AppSettingsActivity
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import ru.seltetia.android.pult.ui.activity.GeozoneActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.OfertaActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.dialog.GruzOpenShiftDialog
import unnamed.AccountManager
import unnamed.DriverStatus
import unnamed.ThemeHelper
import unnamed.ThemeHelper.ThemeSettings.ThemeMode
import unnamed.WorkStatusManager

/**
 * Jobs 71-78 (settings, shift, geozone, app settings, about): the driver signs in from the app's
 * start against the stand-in server and reaches each screen as the app leads there (the profile's
 * tiles, the pager's tabs, the map's status bar).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone set to Russian (the language chosen in job 77 is then told apart).
@Config(qualifiers = "ru-w360dp-h640dp-xhdpi")
class SettingsJobsTest {
    /**
     * A getter rather than a stored value, so the server is reached only when a test touches the
     * store, and each access gets the store Start holds at that moment.
     */
    private val store get() = Start.server.store
    private val taxi = "79001234567"
    private val cargo = "79005550011"

    /**
     * The tests treat the returned JSONObject as the live row: they put fields on it before
     * sign-in and later read what the app changed through the same object.
     */
    private fun driver(phone: String) = store.find("drivers", "phone", phone)

    /**
     * opt passes id_dr as the drivers row stores it, without converting it to a string or a
     * number.
     */
    private fun selection(phone: String) = store.find("selection", "id_dr", driver(phone).opt("id_dr"))

    /** The profile's «Автопилот» tile, then the pager's tab that shows [tab] (none: the first page). */
    private fun autopilot(main: MainActivity, tab: String? = null): SelectionSettingsActivity {
        Start.profileTile(main, "Автопилот")
        // started takes the queued SelectionSettingsActivity intent and builds that screen; the
        // tab tap is looked up only inside tab_layout, so a text elsewhere on the page cannot
        // match.
        return Start.started(SelectionSettingsActivity::class.java).also { if (tab != null) Start.clickText(it.findViewById(R.id.tab_layout), tab) }
    }

    /** The address search the screen started for its result: the driver types, taps the place, the screen gets it back. */
    private fun pickPlace(screen: Activity, name: String) {
        // Takes the intent the screen started for a result; the same intent is used again below,
        // so the result reaches the request that asked for it.
        val search = shadowOf(screen).nextStartedActivityForResult
        val find = Robolectric.buildActivity(FindAddressManuallyActivity::class.java, search.intent).setup().get()
        // Only the first five characters are typed, so the suggestion list must offer the whole
        // name itself; «Павелецкий вокзал» is typed as «Павел».
        find.findViewById<EditText>(R.id.view_ed_street).setText(name.take(5))
        // The search starts once the typing has stopped for a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = find.findViewById<RecyclerView>(R.id.suggestion_list)
        // On a timeout the failure message shows the list's current texts.
        Start.waitFor("places", { Start.texts(list) }) { Start.texts(list).contains(name) }
        Start.clickText(list, name)
        // Tapping a place finishes the search screen; its result code and intent are complete only
        // after that.
        Start.waitFor("place chosen") { find.isFinishing }
        // Hands the result back to the screen's onActivityResult as Android would, and the idle
        // below runs what that posts.
        shadowOf(screen).receiveResult(search.intent, shadowOf(find).resultCode, shadowOf(find).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Compares the latest toast with the string resource in the current locale; a timeout reports
     * the toast actually shown.
     */
    private fun toast(text: Int) = Start.waitFor("toast", { ShadowToast.getTextOfLatestToast() }) {
        ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(text)
    }

    @Test
    fun job71_taxiAutoAssignSettingsLoadFromAndSaveToTheServer() {
        val screen = autopilot(Start.signIn(taxi))
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // The tariff list loads from the server, so the test waits for a known row before tapping.
        Start.waitFor("tariffs") { Start.texts(list).contains("Комфорт") }
        println("Screenshot: ${Start.screenshot(screen, "job71")}")

        Start.clickText(list, "Комфорт")
        // The menu action saves; the check then waits for the selection row's ap_en to read
        // exactly "1,2".
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)

        Start.waitFor("saved") { selection(taxi).optString("ap_en") == "1,2" }
    }

    @Test
    fun job72_cargoAutoAssignSettingsOfferTheCarsLoadersAndSaveToTheServer() {
        val main = Start.signIn(cargo)
        // The settings screen is opened only once AccountManager.autoType reads 3; the coordinates
        // requests sent meanwhile bring that value.
        Start.waitTicking("the driver's car") { AccountManager.autoType == 3 }
        val screen = autopilot(main)
        Start.waitFor("cargo settings") { screen.findViewById<View>(R.id.content_view).isShown }
        val loaders = screen.findViewById<Spinner>(R.id.loaders_count_spinner)
        // The car class «Минивэн» carries 6 loaders: 0 to 6 are offered.
        assertEquals(7, loaders.adapter.count)

        // Each control's listener runs on the main looper, so idle comes before the save action;
        // loader position 2 is expected back as shift_cp 2, because the list starts at 0.
        screen.findViewById<View>(R.id.option_one_toggle).performClick()
        loaders.setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)

        Start.waitFor("saved") { selection(cargo).optInt("shift_dh") == 1 && selection(cargo).optInt("shift_cp") == 2 }
    }

    @Test
    fun job73_aTaxiBookingForTomorrowIsSavedAndShownAgain() {
        val main = Start.signIn(taxi)
        val screen = autopilot(main, "На завтра")
        // The safe call covers the tab's form not being in the tree yet.
        Start.waitFor("booking form") { screen.findViewById<View>(R.id.contentView)?.isShown == true }

        screen.findViewById<View>(R.id.changeAddressButton).performClick()
        pickPlace(screen, "Павелецкий вокзал")
        // Calendar.add carries over the month and year, so the last day of a month still gives a
        // valid next day.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        screen.findViewById<View>(R.id.dateTextView).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog and Calendar both count months from 0, so Calendar.MONTH is passed
            // unchanged.
            updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // A single argument formatted three times gives day.month.year with two-digit day and
        // month, as the form shows it.
        val date = "%1\$td.%1\$tm.%1\$tY".format(tomorrow)
        Start.waitFor("the date chosen", { Start.texts(screen.findViewById(R.id.contentView)) }) { Start.shows(screen, date) }
        screen.findViewById<View>(R.id.timeTextView).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        Start.waitFor("the time chosen", { Start.texts(screen.findViewById(R.id.contentView)) }) { Start.shows(screen, date) && Start.shows(screen, "09:30") }
        screen.findViewById<View>(R.id.notifyWrapper).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)
        // This toast is the only sign here that the booking was accepted.
        toast(R.string.button_book_request_title_ok_short)

        // The booking is shown again on a new screen built from the server's data, not from the
        // old screen's state.
        screen.finish()
        val again = autopilot(main, "На завтра")
        Start.waitFor("booking shown", { Start.texts(again.findViewById(R.id.contentView)) }) {
            Start.shows(again, "Павелецкий вокзал") && Start.shows(again, date) && Start.shows(again, "09:30")
        }
        // The no-notify window as given (the form's defaults, 02:00 to 06:00).
        assertTrue(Start.shows(again, "02:00") && Start.shows(again, "06:00"))
        // «с» (from) on the left field, «до» (to) on the right one.
        assertEquals("с 02:00", again.findViewById<TextView>(R.id.startTimeTextView).text.toString())
        assertEquals("до 06:00", again.findViewById<TextView>(R.id.endTimeTextView).text.toString())
    }

    @Test
    fun job74_aCargoOrderForTomorrowIsSavedAndShownAgain() {
        val main = Start.signIn(cargo)
        val screen = autopilot(main, "Заказ на завтра")
        Start.waitFor("tomorrow form") { screen.findViewById<View>(R.id.content)?.isShown == true }

        // gps_button starts the same address search that pickPlace completes.
        screen.findViewById<View>(R.id.gps_button).performClick()
        pickPlace(screen, "Павелецкий вокзал")
        screen.findViewById<View>(R.id.auto_call).performClick()
        shadowOf(screen).clickMenuItem(R.id.action_menu_action)
        Start.waitFor("confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The test goes on through the negative button and then expects the wait toast and a
        // stored tomorrow row.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_negative).performClick()
        toast(R.string.message_wait_data)
        // auto_call was tapped once above, so the row's opt is expected to be 1.
        assertEquals(1, store.find("tomorrow", "id_dr", driver(cargo).opt("id_dr")).optInt("opt"))

        screen.finish()
        val again = autopilot(main, "Заказ на завтра")
        Start.waitFor("order shown") { again.findViewById<TextView>(R.id.address)?.text?.toString() == "Павелецкий вокзал" }
    }

    /** A tap on the status bar's shift switch (it takes taps only, no swipes). */
    private fun tap(view: View) {
        // A down and an up at the same point and time, with no movement in between, dispatched as
        // touches rather than performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun job75_theShiftOpensAndClosesWithTheStatusBarsSwitch() {
        // JSONObject.put returns the same object, so driver is the store row that the app later
        // changes.
        val driver = driver(taxi).put("sa", DriverStatus.SHIFT_CLOSED.statusId())
        val switch = Start.statusBar(Start.signIn(taxi)).findViewById<CompoundButton>(R.id.toggle_switch)

        tap(switch)
        // The switch's state and sa change only with the coordinates replies, hence waitTicking.
        // sa reads 0 after the first tap and -2 after the second.
        Start.waitTicking("shift open") { driver.optInt("sa") == 0 && switch.isChecked }
        tap(switch)
        Start.waitTicking("shift closed") { driver.optInt("sa") == -2 && !switch.isChecked }
    }

    @Test
    fun job75_aCargoDriverOpensTheShiftWithYesInTheConfirmation() {
        // The city asks to confirm the selection settings before the shift (for a cargo driver, GruzOpenShiftDialog).
        store.find("cities", "id", 2).getJSONObject("plt_sett").put("pltcsbs", 1)
        // The closed status is set before sign-in, so the first line status the app receives shows
        // the shift closed.
        val driver = driver(cargo).put("sa", DriverStatus.SHIFT_CLOSED.statusId())
        val switch = Start.statusBar(Start.signIn(cargo)).findViewById<CompoundButton>(R.id.toggle_switch)

        tap(switch)
        // With pltcsbs set, the switch opens GruzOpenShiftDialog as a screen, and its confirm
        // button leads on to a second dialog.
        Start.started(GruzOpenShiftDialog::class.java).findViewById<View>(R.id.confirm_button).performClick()
        Start.waitFor("confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        Start.waitTicking("shift open") { driver.optInt("sa") == 0 && switch.isChecked }
    }

    @Test
    fun job76_theGeozoneModeIsSet() {
        val main = Start.signIn(taxi)
        // Added after sign-in but before the geozone screen opens, so the screen loads it; the
        // zone is three "lat:lon" points joined by ";".
        store.add("geozones", JSONObject().put("id_dr", driver(taxi).opt("id_dr")).put("geozone", "55.70:37.50;55.80:37.50;55.75:37.70").put("zm", 0))
        Start.profileTile(main, "Геозона")
        val screen = Start.started(GeozoneActivity::class.java)
        Start.waitFor("geozone") { !screen.findViewById<View>(R.id.fullscreen_progress).isShown }

        // Only the spinner's selection is changed, with no save tap; spinner position 3 must reach
        // the store as zm 2.
        screen.findViewById<Spinner>(R.id.geozone_spinner).setSelection(3)
        shadowOf(Looper.getMainLooper()).idle()

        Start.waitFor("mode saved") { store.find("geozones", "id_dr", driver(taxi).opt("id_dr")).optInt("zm") == 2 }
    }

    @Test
    fun aCargoDriverOnShiftGoesHomeFromTheProfile() {
        // The city offers going home; the server has the driver's shift open.
        store.find("cities", "id", 2).getJSONObject("plt_sett").put("pltgooth", 1)
        // The open-shift status is set on the row before sign-in, so the app starts with the shift
        // open.
        driver(cargo).put("sa", DriverStatus.SELECTION_ORDER.statusId())
        val main = Start.signIn(cargo)
        val settings = autopilot(main)
        // The home address button appears only when the city allows going home, which pltgooth
        // above sets.
        Start.waitFor("home address") { settings.findViewById<View>(R.id.edit_address_button)?.isShown == true }
        settings.findViewById<View>(R.id.edit_address_button).performClick()
        pickPlace(settings, "Павелецкий вокзал")
        settings.finish()
        // The app's own shift status has to read as selection before the «Домой» tile can act.
        Start.waitTicking("shift open") { WorkStatusManager.StatusChecks.isSelectionStatus() }

        Start.profileTile(main, "Домой")
        Start.clickDialog("Поехать домой")

        // A lambda rather than a value, because the row may not exist until the server writes it;
        // each check looks it up again.
        val zone = { store.find("geozones", "id_dr", driver(cargo).opt("id_dr")) }
        // The home zone written must have more than three ";"-separated points, and zm must read
        // 5.
        Start.waitFor("gone home") { zone()?.optInt("zm") == 5 && zone()!!.optString("geozone").split(";").size > 3 }
        Start.tab(main, R.id.page_map)
        Start.waitFor("go-home mode shown") { main.findViewById<View>(R.id.mode_view)?.isShown == true }
    }

    @Test
    fun aSavedGeozoneIsNotTakenForHome() {
        // The city offers going home; the driver's shift is open and the server has their current zone.
        store.find("cities", "id", 1).getJSONObject("plt_sett").put("pltgooth", 1)
        driver(taxi).put("sa", DriverStatus.SELECTION_ORDER.statusId())
        // store.add gives back the row, kept to check at the end that its zm is left unchanged.
        val zone = store.add("geozones", JSONObject().put("id_dr", driver(taxi).opt("id_dr")).put("geozone", "55.70:37.50;55.80:37.50;55.75:37.70").put("zm", 0))
        val main = Start.signIn(taxi)
        Start.profileTile(main, "Геозона")
        val screen = Start.started(GeozoneActivity::class.java)
        Start.waitFor("geozone") { !screen.findViewById<View>(R.id.fullscreen_progress).isShown }
        // The driver keeps the zone under a name: «Нарисовать», «Сохранить текущую», the name, «Сохранить».
        screen.findViewById<View>(R.id.draw_view).performClick()
        // clickDialog waits for a shown dialog that contains the text before tapping it.
        Start.clickDialog("Сохранить текущую")
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.ui_input_text).setText("Работа")
            findViewById<View>(R.id.ui_dialog_bt_negative).performClick()
        }
        // The geozone screen is finished, so the next GeozoneActivity found must be a new start.
        screen.finish()

        // The status bar's switch offers going home; «Маршрут» with no home zone set opens the zone setup.
        tap(Start.statusBar(main).findViewById(R.id.toggle_switch))
        // With no home zone set, «Маршрут» must start GeozoneActivity again, and the match below
        // accepts only the start carrying the home-setup extra.
        Start.clickDialog("Маршрут")
        Start.started(GeozoneActivity::class.java) { it.getBooleanExtra("EXTRA_SHOW_SETUP_HOME_MESSAGE", false) }
        // Naming and keeping the current zone must not turn its row into a home zone.
        assertEquals(0, zone.optInt("zm"))
    }

    @Test
    fun job77_aChangedThemeAndLanguageTakeEffect() {
        // Kept so that the locale can be restored at the end, since the language change below
        // alters it for the whole process.
        val locale = Locale.getDefault()
        Start.profileTile(Start.signIn(taxi), "Настройки")
        val screen = Start.started(AppSettingsActivity::class.java)
        println("Screenshot: ${Start.screenshot(screen, "job77")}")

        // Each choice recreates the screens (the theme through AppCompat, the language itself): the next is made on the new one.
        choose(screen, "Тема оформления", screen.getString(ThemeMode.DARK.nameRes))
        // Start.shown takes the last screen of that class that is not destroyed, so after the
        // theme recreates the screen the new one is used.
        choose(Start.shown(AppSettingsActivity::class.java), "Язык", "English")

        val again = Start.shown(AppSettingsActivity::class.java)
        // locales[0] is the locale the recreated screen's resources were built with.
        assertEquals("en", again.resources.configuration.locales[0].language)
        assertEquals(ThemeMode.DARK, ThemeHelper.ThemeSettings.getSavedMode())
        // The mask keeps only the night bits of uiMode.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertTrue(Start.texts(again.findViewById(R.id.recycler_view)).contains("English"))
        // The main screen behind is checked too: the theme reaches every screen, not only the
        // settings.
        assertTrue(Start.shown(MainActivity::class.java).resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
        // The process-wide mode and locale go back for the tests after.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        Locale.setDefault(locale)
    }

    /**
     * Opens the setting's choice dialog, taps the item and confirms; the idle runs the recreation
     * that the choice posts.
     */
    private fun choose(screen: Activity, setting: String, item: String) {
        Start.clickText(screen.findViewById(R.id.recycler_view), setting)
        // Gives the list only while the latest dialog is showing, so a closed dialog from an
        // earlier choice is not used.
        val rows = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<RecyclerView>(R.id.recyclerView) }
        Start.waitFor("choice $item") { rows()?.let { Start.texts(it).contains(item) } == true }
        Start.clickText(rows()!!, item)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun job78_aboutShowsTheVersionAndOpensTheLicencesAndTheOferta() {
        // The server has the driver's acceptance of the city's offer (current offer 1, accepted 1).
        driver(taxi).put("d_oferta", "1:1")
        // The about screen is reached through the settings list, as a user would reach it.
        Start.profileTile(Start.signIn(taxi), "Настройки")
        Start.clickText(Start.started(AppSettingsActivity::class.java).findViewById(R.id.recycler_view), "О приложении")
        val screen = Start.started(AboutAppActivity::class.java)
        // The about text must include the version name.
        assertTrue(screen.findViewById<TextView>(R.id.about_text).text.contains("2.43 beta"))

        screen.findViewById<View>(R.id.license_button).performClick()
        // The licence screen starts at once, so it is taken straight from the queue; only its
        // URL's ending is checked.
        assertTrue(shadowOf(screen).nextStartedActivity.getStringExtra("EXTRA_FULL_URL")!!.endsWith("license_gms.html"))
        screen.findViewById<View>(R.id.oferta_button).performClick()
        // The offer screen starts after a server reply, so the wait peeks at the queue without
        // taking the intent.
        Start.waitFor("oferta") { shadowOf(screen).peekNextStartedActivity()?.component?.className == OfertaActivity::class.java.name }
        val oferta = shadowOf(screen).nextStartedActivity
        // The offer URL must end with the current offer number, 1, set in d_oferta above.
        assertEquals("http://localhost/oferta/1", oferta.getStringExtra("EXTRA_URL"))
    }
}
