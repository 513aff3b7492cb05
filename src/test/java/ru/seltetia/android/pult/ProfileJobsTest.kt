package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.mvp.presenter.ProfilePresenter
import ru.seltetia.android.pult.ui.activity.AppSettingsActivity
import ru.seltetia.android.pult.ui.activity.ChangePartnerActivity
import ru.seltetia.android.pult.ui.activity.DriverProfileActivity
import ru.seltetia.android.pult.ui.activity.GFMotivationActivity
import ru.seltetia.android.pult.ui.activity.GeozoneActivity
import ru.seltetia.android.pult.ui.activity.InterviewActivity
import ru.seltetia.android.pult.ui.activity.LeagueActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.NewMotivationActivity
import ru.seltetia.android.pult.ui.activity.PaidShiftsActivity
import ru.seltetia.android.pult.ui.activity.PassInterviewActivity
import ru.seltetia.android.pult.ui.activity.RateFranchActivity
import ru.seltetia.android.pult.ui.activity.RatingAPHistoryActivity
import ru.seltetia.android.pult.ui.activity.RatingHistoryActivity
import ru.seltetia.android.pult.ui.activity.URLViewerActivity
import ru.seltetia.android.pult.ui.activity.create_order.CreateOrderActivity
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsActivity
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsOrdersActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import unnamed.AppSettings
import unnamed.BadgeItem
import unnamed.FeatureToggle
import unnamed.filter

/**
 * Jobs 59-70 (profile, ratings, league, motivation, statistics, surveys): the driver signs in from
 * the app's start against the stand-in server, opens the profile tab of the main screen, and goes
 * on to the screens its card and menu open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileJobsTest {
    private val store get() = Start.server.store

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private lateinit var enter: Activity

    /** Signs in on the start screen by phone and the SMS code, as a driver does (see SignInTest). */
    private fun signIn(phone: String = "79001234567"): JSONObject {
        val driver = store.find("drivers", "phone", phone)
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        val activity = Start.launch().also { enter = it }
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

    private fun profile(phone: String = "79001234567"): Pair<MainActivity, MainProfileFragment> {
        signIn(phone)
        lateinit var started: Intent
        waitFor("main screen") { shadowOf(enter).nextStartedActivity?.also { started = it } != null }
        val main = open(MainActivity::class.java, started)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        lateinit var fragment: MainProfileFragment
        waitFor("profile tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment } as? MainProfileFragment)
                ?.also { fragment = it }?.view != null
        }
        return main to fragment
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).setup().get()

    /** The screen the activity started last, built from its intent. */
    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(screen.name, intent.component!!.className)
        return open(screen, intent)
    }

    private fun shows(activity: Activity, text: String) = Start.texts(activity.window.decorView).any { it.contains(text) }

    /** Clicks the innermost clickable view showing the text (dialog buttons show it in capitals). */
    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v.isClickable && v.isShown && Start.texts(v).any { it.contains(text, ignoreCase = true) } && (v !is ViewGroup ||
                (0 until v.childCount).none { find(v.getChildAt(it)) != null }) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        (find(root) ?: throw AssertionError("no $text in ${Start.texts(root)}")).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clickDialog(text: String) {
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, text)
    }

    private fun profileRow(driver: JSONObject) = store.find("profiles", "id_dr", driver.opt("id_dr"))

    @Test
    fun job59_profileTabShowsTheDriverAndItsMenuGrid() {
        val (main, _) = profile()
        waitFor("driver card") { shows(main, "Иван (ID") && shows(main, "1500") }
        waitFor("menu grid") { shows(main, "Статистика") && shows(main, "Лига чемпионов") }
        println("Screenshot: ${Start.screenshot(main, "job59")}")

        clickText(main.findViewById(R.id.messageList), "Настройки")
        assertEquals(AppSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun job59_eachMenuItemOpensItsOwnScreen() {
        val (main, fragment) = profile()
        val screens = mapOf(
            BadgeItem.PAID_SHIFTS to PaidShiftsActivity::class.java,
            BadgeItem.GEOZONE to GeozoneActivity::class.java,
            BadgeItem.INTERVIEWS to InterviewActivity::class.java,
            BadgeItem.CREATE_ORDER to CreateOrderActivity::class.java,
            BadgeItem.SETTINGS to AppSettingsActivity::class.java,
            BadgeItem.SELECTION_SETTINGS to SelectionSettingsActivity::class.java,
            BadgeItem.GF_MOTIVATION to GFMotivationActivity::class.java,
            BadgeItem.STATISTIC to StatisticsActivity::class.java,
            BadgeItem.MOTIVATION to NewMotivationActivity::class.java,
            BadgeItem.CHAMPIONS_LEAGUE to LeagueActivity::class.java)
        // Creating an order is allowed on the line with no order, as the presenter checks.
        unnamed.WorkStatusManager.status = unnamed.OrderStatus3.SELECTION_ORDER
        for ((item, screen) in screens) {
            fragment.presenter.handleMenuItem(item)
            assertEquals(item.name, screen.name, shadowOf(main).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun job60_driverProfileShowsTheDriverAndSavesTheSecondPhone() {
        val (main, _) = profile()
        val driver = store.find("drivers", "phone", "79001234567")
        main.findViewById<View>(R.id.avatarImage).performClick()
        val screen = next(main, DriverProfileActivity::class.java)
        waitFor("driver rows") { shows(screen, "Иванов Иван Петрович") && shows(screen, "Такси Лидер") }
        println("Screenshot: ${Start.screenshot(screen, "job60")}")

        clickText(screen.window.decorView, getString(R.string.profile_change_phone))
        waitFor("phone dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dlg_profile_phone).setText("79161234567")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        waitFor("second phone") { profileRow(driver).optString("phone2").endsWith("9161234567") }
    }

    private fun getString(res: Int) = org.robolectric.RuntimeEnvironment.getApplication().getString(res)

    @Test
    fun job61_changePartnerFindsAPartnerAndAsksForIt() {
        val driver = signIn()
        val screen = open(ChangePartnerActivity::class.java)
        waitFor("search") { screen.findViewById<View>(R.id.search_block).isShown }
        screen.findViewById<EditText>(R.id.search_input).setText("Старт")
        waitFor("results") { shows(screen, "Такси Старт") }
        clickText(screen.findViewById(R.id.results_list), "Такси Старт")
        waitFor("request") { store.find("franch_requests", "id_dr", driver.opt("id_dr"))?.optInt("id") == 2 }
        waitFor("request shown") { shows(screen, "Заявка на переход к партнёру: Такси Старт") }

        screen.findViewById<View>(R.id.cancel_request_button).performClick()
        waitFor("withdrawn") { store.find("franch_requests", "id_dr", driver.opt("id_dr")) == null }
    }

    @Test
    fun job62_partnerSurveyOfferOpensTheSurveyAndSendsTheRatings() {
        val driver = signIn()
        val offer = open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", "TYPE_RATE_FRANCH_OFFER"))
        clickDialog(getString(R.string.btn_open))
        val screen = next(offer, RateFranchActivity::class.java)
        waitFor("questions") { shows(screen, "Как вы оцениваете выплаты?") }
        screen.presenter.setRate(0, 5)
        screen.presenter.setRate(1, 3)
        clickText(screen.window.decorView, getString(R.string.rate_franch_send))
        waitFor("ratings") { store.find("franch_rates", "id_dr", driver.opt("id_dr"))?.optString("a") == "q_service:50|q_payments:30" }
    }

    @Test
    fun job63_ratingAndAutopilotRatingHistoriesComeFromTheServer() {
        val (main, _) = profile()
        main.findViewById<View>(R.id.actionText).performClick()
        val history = next(main, RatingHistoryActivity::class.java)
        waitFor("rating history") { shows(history, "Вежливый водитель") }
        println("Screenshot: ${Start.screenshot(history, "job63")}")

        main.findViewById<View>(R.id.statusText).performClick()
        val apHistory = next(main, RatingAPHistoryActivity::class.java)
        waitFor("AP history") { shows(apHistory, "Принят заказ автопилота") }
    }

    @Test
    fun job64_leagueShowsThePointsAndBuysABonus() {
        val driver = signIn()
        val league = open(LeagueActivity::class.java)
        waitFor("league") { shows(league, "120") && shows(league, "Заказы без комиссии на день") }
        println("Screenshot: ${Start.screenshot(league, "job64")}")

        league.onFeatureOn("commission_free")
        clickDialog(getString(R.string.go_to_shop))
        waitFor("bought") { store.find("league_current", "id_dr", driver.opt("id_dr")) != null }
        assertEquals(20, profileRow(driver).optInt("srate_scores"))
    }

    @Test
    fun job65_motivationShowsTheCampaigns() {
        signIn()
        val screen = open(NewMotivationActivity::class.java)
        waitFor("campaigns") { shows(screen, "Вечерние заказы") && shows(screen, "Выходные") }
        println("Screenshot: ${Start.screenshot(screen, "job65")}")
    }

    @Test
    fun job66_cargoMotivationShowsThePointsOfEachCriterion() {
        signIn("79005550011")
        val screen = open(GFMotivationActivity::class.java)
        waitFor("criteria") { shows(screen, "Время на линии") && shows(screen, "Уровень") }
        println("Screenshot: ${Start.screenshot(screen, "job66")}")
    }

    @Test
    fun job67_statisticsShowTheWeekPlanAndTheOrdersByDay() {
        signIn()
        val screen = open(StatisticsActivity::class.java)
        waitFor("plan") { shows(screen, "из 10") }
        screen.findViewById<View>(R.id.orders_button).performClick()
        val orders = next(screen, StatisticsOrdersActivity::class.java)
        waitFor("chart") { shows(orders, "за неделю") }
        println("Screenshot: ${Start.screenshot(orders, "job67")}")
    }

    @Test
    fun job68_surveyQuestionIsAnsweredAndSent() {
        val driver = signIn()
        val list = open(InterviewActivity::class.java)
        waitFor("questions") { shows(list, "Удобно ли вам пользоваться приложением?") }
        list.presenter.openQuestion(0)
        val question = next(list, PassInterviewActivity::class.java)
        clickText(question.window.decorView, "Да")
        question.findViewById<View>(R.id.send_button).performClick()
        waitFor("answer") { store.find("interview_answers", "id_dr", driver.opt("id_dr"))?.optString("t") == "Да" }
        waitFor("closed") { question.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(question).resultCode)
    }

    @Test
    fun job69_sosIsSwitchedOffAndTheExperienceLevelsAreShown() {
        val (main, _) = profile()
        val driver = store.find("drivers", "phone", "79001234567")
        FeatureToggle.state = FeatureToggle.ToggleState.ENABLED
        main.findViewById<View>(R.id.cancelButton).performClick()
        waitFor("SOS off") { profileRow(driver).optInt("sos", 1) == 0 }
        assertEquals(FeatureToggle.ToggleState.DISABLED, FeatureToggle.state)

        // Level 2 and its 4 trips come with the settings at sign-in; the next level needs 300.
        main.findViewById<View>(R.id.experienceText).performClick()
        waitFor("experience") { ShadowDialog.getLatestDialog()?.isShowing == true &&
            Start.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("Заказов: 4 из 300") } }
    }

    @Test
    fun job70_helpOpensTheInductionVideoAndTheDriverBook() {
        val (main, fragment) = profile()
        fragment.presenter.handleMenuItem(BadgeItem.HELP)
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().startsWith("https://www.youtube.com/watch?v="))

        fragment.presenter.openHelpPage(ProfilePresenter.HelpItem.DRIVER_BOOK_FULL)
        val book = shadowOf(main).nextStartedActivity
        assertEquals(URLViewerActivity::class.java.name, book.component!!.className)
        assertEquals("https://portal.example/driver_book/web/viewer.html", book.getStringExtra("EXTRA_FULL_URL"))
    }

    @Test
    fun menuGridKeepsTheDraggedOrderAndGathersThePoolsIntoAGroup() {
        val (main, _) = profile()
        val grid = main.findViewById<RecyclerView>(R.id.messageList)
        val menu = grid.adapter as filter
        val group = (0 until menu.itemCount).map { menu.getItem(it) }.filterIsInstance<filter.FilterGroup>().single()
        assertEquals("Пулы заказов", group.name)
        val name = { at: Int -> menu.getItem(at).let { if (it is filter.FilterGroup) it.name else (it as filter.FilterEntry).option.name } }
        val first = name(0)
        menu.moveItem(0, 1)
        menu.onDragFinished()
        menu.clearItems()
        assertEquals(first, name(1))
    }
}
