/*
 * Robolectric tests that sign a driver in, open the profile tab of the main screen and follow its
 * card, tiles and dialogs to the screens they start, checking both what is shown and what reaches
 * the server's store. Most tests first put values into store rows, so the server's replies carry
 * that state, then sign in, navigate and act. They then poll with waitFor until the screen or a
 * store row changes. The helpers profile, row, lists and rate locate views by their text or id,
 * and rate taps them with synthetic touches. The store rows the helpers return are the objects the
 * server reads, so a put before sign-in changes what the app receives.
 */
package ru.seltetia.android.pult

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.Start.waitFor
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
import unnamed.FeatureToggle
import unnamed.DriverStatus
import unnamed.WorkStatusManager
import unnamed.ProfileMenuAdapter

/**
 * Jobs 59-70 (profile, ratings, league, motivation, statistics, surveys): the driver signs in from
 * the app's start against the stand-in server, opens the profile tab of the main screen, and goes
 * on to the screens its card and tiles open. What the server raises by itself (the partner survey,
 * SOS) comes with the driver service's coordinates replies.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileJobsTest {
    /**
     * A getter, so Start.server.store is read on each access rather than once when the test
     * instance is built.
     */
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The default phone is also the default of profile(), so driver() with no argument is the row
     * of the driver that profile() signs in. find returns the row itself, which is why tests can
     * change it with put before signing in.
     */
    private fun driver(phone: String = "79001234567") = store.find("drivers", "phone", phone)

    /**
     * The profile row is matched on the driver's id_dr, so it is looked up again on each call
     * rather than kept.
     */
    private fun profileRow(driver: JSONObject) = store.find("profiles", "id_dr", driver.opt("id_dr"))

    /** Signs in and taps the profile tab. */
    private fun profile(phone: String = "79001234567"): MainActivity {
        val main = Start.signIn(phone)
        Start.tab(main, R.id.page_profile)
        // Tapping the tab is not enough: this waits until the MainProfileFragment in the fragment
        // manager has created its view, since the tests then look up views by id in the activity.
        waitFor("profile tab") { (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment })?.view != null }
        return main
    }

    private fun getString(res: Int) = app.getString(res)

    /** The row of the list that shows the text. */
    private fun row(list: RecyclerView, text: String): View {
        // Only children the RecyclerView has already laid out are searched, so this waits for
        // binding, and a row scrolled out of the list never matches.
        waitFor(text) { (0 until list.childCount).any { Start.texts(list.getChildAt(it)).any { t -> t.contains(text) } } }
        // Substring match, and the first matching row wins, so a prefix such as "Насколько вы
        // довольны" finds the full question.
        return (0 until list.childCount).map(list::getChildAt).first { Start.texts(it).any { t -> t.contains(text) } }
    }

    /**
     * Depth-first collection of every RecyclerView under the view; it does not look inside a
     * RecyclerView it has found, so a list nested in a list is not returned.
     */
    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun job59_profileTabShowsTheDriverHisPhotoAndItsMenuGrid() {
        val main = profile()
        waitFor("driver card") { Start.shows(main, "Иван (ID") && Start.shows(main, "1500") }
        waitFor("menu grid") { Start.shows(main, "Статистика") && Start.shows(main, "Лига чемпионов") }
        // The photo the server keeps for the driver (a green disc).
        waitFor("photo") { (main.findViewById<ImageView>(R.id.avatarImage).drawable as? BitmapDrawable)?.bitmap?.getPixel(32, 32) == 0xff2e7d32.toInt() }
        println("Screenshot: ${Start.screenshot(main, "job59")}")

        Start.profileTile(main, "Настройки")
        // The settings tile starts its screen from the main activity, so that activity's shadow
        // holds the intent.
        assertEquals(AppSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun job59_eachTileOpensItsOwnScreen() {
        // Creating an order is allowed on the line with no order: the server's line status for the driver.
        driver().put("sa", DriverStatus.SELECTION_ORDER.code)
        store.find("orders", "ID", 5001).put("declined", JSONArray().put(101)) // and no order to offer him
        // The driver service's coordinates loop brings the line status.
        val main = Start.signInWithService()
        // Tiles are tapped only after the coordinates loop has set this status, since the order
        // tile depends on it.
        waitFor("line status") { WorkStatusManager.status == DriverStatus.SELECTION_ORDER }
        // mapOf keeps insertion order, so the tiles are tapped in the order listed.
        val screens = mapOf(
            "Платные смены" to PaidShiftsActivity::class.java,
            "Геозона" to GeozoneActivity::class.java,
            "Опросы" to InterviewActivity::class.java,
            "Создать заказ" to CreateOrderActivity::class.java,
            "Настройки" to AppSettingsActivity::class.java,
            "Автопилот" to SelectionSettingsActivity::class.java,
            "Статистика" to StatisticsActivity::class.java,
            "Мотивация" to NewMotivationActivity::class.java,
            "Лига чемпионов" to LeagueActivity::class.java)
        for ((tile, screen) in screens) {
            Start.profileTile(main, tile)
            // Drains the app's queue of started activities, skipping any ConfirmOrderActivity the
            // running service may start in between. Each call consumes intents, and it gives null
            // if the tile started nothing.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className != "ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity" }
            // The tile text is the assertion message, so a failure names the tile that opened the
            // wrong screen.
            assertEquals(tile, screen.name, started?.component?.className)
        }
    }

    @Test
    fun job60_driverProfileShowsTheDriverAndSavesTheSecondPhone() {
        val main = profile()
        val driver = driver()
        main.findViewById<View>(R.id.avatarImage).performClick()
        val screen = Start.started(DriverProfileActivity::class.java)
        waitFor("driver rows") { Start.shows(screen, "Иванов Иван Петрович") && Start.shows(screen, "Такси Лидер") }
        println("Screenshot: ${Start.screenshot(screen, "job60")}")

        // The button is found by its resource text, searched from the window's decor view.
        Start.clickText(screen.window.decorView, getString(R.string.profile_change_phone))
        waitFor("phone dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.dlg_profile_phone).setText("79161234567")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        // Only the suffix is compared: the typed "79161234567" passes whether the server stores it
        // as "79161234567", "89161234567" or "+79161234567".
        waitFor("second phone") { profileRow(driver).optString("phone2").endsWith("9161234567") }
    }

    @Test
    fun job61_changePartnerFindsAPartnerAndAsksForIt() {
        val main = profile()
        val driver = driver()
        main.findViewById<View>(R.id.avatarImage).performClick()
        val profile = Start.started(DriverProfileActivity::class.java)
        waitFor("driver rows") { Start.shows(profile, "Такси Лидер") }
        Start.clickText(profile.window.decorView, getString(R.string.change_partner_title))
        val screen = Start.started(ChangePartnerActivity::class.java)
        waitFor("search") { screen.findViewById<View>(R.id.search_block).isShown }
        screen.findViewById<EditText>(R.id.search_input).setText("Старт")
        // The search starts a second after the typing stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("results") { Start.shows(screen, "Такси Старт") }
        Start.clickText(screen.findViewById(R.id.results_list), "Такси Старт")
        // The request row is found by id_dr, and the test waits for its id to become 2.
        waitFor("request") { store.find("franch_requests", "id_dr", driver.opt("id_dr"))?.optInt("id") == 2 }
        waitFor("request shown") { Start.shows(screen, "Заявка на переход к партнёру: Такси Старт") }

        screen.findViewById<View>(R.id.cancel_request_button).performClick()
        // Withdrawing removes the row, so find gives null.
        waitFor("withdrawn") { store.find("franch_requests", "id_dr", driver.opt("id_dr")) == null }
    }

    /** Taps the star of the rate bar in the question's row (five stars across the bar). */
    private fun rate(list: RecyclerView, question: String, stars: Int) {
        val bar = row(list, question).findViewById<View>(R.id.rate_bar)
        // Aims at the middle of the chosen star. For stars = 3 on a 500 px bar, x = 500 * 2.5 / 5
        // = 250.
        val x = bar.width * (stars - 0.5f) / 5
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // DOWN and then UP at the same point, at the bar's vertical centre, with meta state 0,
            // which a rating bar takes as a tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, bar.height / 2f, 0))
        }
    }

    @Test
    fun job62_partnerSurveyOfferComesFromTheServerAndTheRatingsAreSent() {
        // The server asks the cargo driver for the survey of his partner, for a day.
        val driver = driver("79005550011")
        profileRow(driver).put("rate_franch", 1440)
        Start.signInWithService("79005550011")
        // Waits for the dialog screen whose EXTRA_TYPE marks the survey offer; the flag checked
        // next is set by the same reply.
        Start.started(DialogWrapper::class.java) { it.getStringExtra("EXTRA_TYPE") == "TYPE_RATE_FRANCH_OFFER" }
        assertTrue(AppSettings.rateFranchRequired.value)
        Start.clickDialog(getString(R.string.btn_open))
        val screen = Start.started(RateFranchActivity::class.java)
        waitFor("questions") { Start.shows(screen, "Как вы оцениваете выплаты?") }
        val list = screen.findViewById<RecyclerView>(R.id.list)
        rate(list, "Насколько вы довольны", 5)
        rate(list, "Как вы оцениваете выплаты?", 3)
        Start.clickText(screen.window.decorView, getString(R.string.rate_franch_send))
        // Each answer is sent as ten times its stars: 5 stars give q_service:50 and 3 give
        // q_payments:30, joined by a bar.
        waitFor("ratings") { store.find("franch_rates", "id_dr", driver.opt("id_dr"))?.optString("a") == "q_service:50|q_payments:30" }
    }

    @Test
    fun job63_ratingAndAutopilotRatingHistoriesComeFromTheServer() {
        val main = profile()
        // Tapping actionText on the profile card opens the rating history, and tapping statusText
        // opens the autopilot one.
        main.findViewById<View>(R.id.actionText).performClick()
        val history = Start.started(RatingHistoryActivity::class.java)
        waitFor("rating history") { Start.shows(history, "Вежливый водитель") }
        println("Screenshot: ${Start.screenshot(history, "job63")}")

        main.findViewById<View>(R.id.statusText).performClick()
        val apHistory = Start.started(RatingAPHistoryActivity::class.java)
        waitFor("AP history") { Start.shows(apHistory, "Принят заказ автопилота") }
    }

    @Test
    fun job64_leagueShowsThePointsAndBuysABonus() {
        val main = profile()
        val driver = driver()
        Start.profileTile(main, "Лига чемпионов")
        val league = Start.started(LeagueActivity::class.java)
        waitFor("league") { Start.shows(league, "120") && Start.shows(league, "Заказы без комиссии на день") }
        println("Screenshot: ${Start.screenshot(league, "job64")}")

        // The league screen holds several lists; the one whose laid-out rows show the feature is
        // taken.
        val features = lists(league.window.decorView).first { list -> (0 until list.childCount).any { Start.texts(list.getChildAt(it)).any { t -> t.contains("Заказы без комиссии на день") } } }
        row(features, "Заказы без комиссии на день").findViewById<View>(R.id.league_feature_buy).performClick()
        Start.clickDialog(getString(R.string.go_to_shop))
        waitFor("bought") { store.find("league_current", "id_dr", driver.opt("id_dr")) != null }
        // Shown with 120 points before the purchase, the profile row holds 20 after it.
        assertEquals(20, profileRow(driver).optInt("srate_scores"))
    }

    @Test
    fun job65_motivationShowsTheRunningCampaignsWithTheirProgressAndThenTheOthers() {
        Start.profileTile(profile(), "Мотивация")
        val screen = Start.started(NewMotivationActivity::class.java)
        waitFor("campaigns") { Start.shows(screen, "Вечерние заказы") && Start.shows(screen, "Выходные") }
        println("Screenshot: ${Start.screenshot(screen, "job65")}")
        val texts = Start.texts(screen.window.decorView)
        // at gives the index of the first text containing the string, or -1 if none does.
        val at = { text: String -> texts.indexOfFirst { it.contains(text) } }
        // The range 0 until at(...) also fails when the header is missing (-1), not only when it
        // comes after the campaign.
        assertTrue(texts.toString(), at("Действует сейчас") in 0 until at("Вечерние заказы"))
        // Running campaigns come before the "Все мотивации" header and the other campaigns after
        // it.
        assertTrue(texts.toString(), at("Вечерние заказы") < at("Все мотивации") && at("Все мотивации") < at("Выходные"))
        // The running campaign's trips of its next step.
        assertTrue(texts.toString(), texts.any { Regex("""\d+ / \d+""").matches(it) })
        // No "%%" may be left in any text, so a percent sign that was escaped for formatting must
        // show as a single %.
        assertTrue(texts.toString(), texts.any { it.contains("Комиссия 10%") } && texts.none { it.contains("%%") })
    }

    @Test
    fun job66_cargoMotivationShowsThePointsOfEachCriterion() {
        Start.profileTile(profile("79005550011"), "Мотивация грузовых")
        val screen = Start.started(GFMotivationActivity::class.java)
        waitFor("criteria") { Start.shows(screen, "Время на линии") && Start.shows(screen, "Уровень") }
        println("Screenshot: ${Start.screenshot(screen, "job66")}")
    }

    @Test
    fun job67_statisticsShowTheWeekPlanAndTheOrdersByDay() {
        Start.profileTile(profile(), "Статистика")
        val screen = Start.started(StatisticsActivity::class.java)
        // The week plan shows its target as "из 10".
        waitFor("plan") { Start.shows(screen, "из 10") }
        screen.findViewById<View>(R.id.orders_button).performClick()
        val orders = Start.started(StatisticsOrdersActivity::class.java)
        waitFor("chart") { Start.shows(orders, "за неделю") }
        println("Screenshot: ${Start.screenshot(orders, "job67")}")
    }

    @Test
    fun job68_surveyQuestionIsAnsweredAndSent() {
        Start.profileTile(profile(), "Опросы")
        val driver = driver()
        val list = Start.started(InterviewActivity::class.java)
        waitFor("questions") { Start.shows(list, "Удобно ли вам пользоваться приложением?") }
        // The answer button is searched only inside the question's row, so another row's
        // "Ответить" is never tapped.
        Start.clickText(row(list.findViewById(R.id.list), "Удобно ли вам пользоваться приложением?"), "Ответить")
        val question = Start.started(PassInterviewActivity::class.java)
        Start.clickText(question.window.decorView, "Да")
        question.findViewById<View>(R.id.send_button).performClick()
        waitFor("answer") { store.find("interview_answers", "id_dr", driver.opt("id_dr"))?.optString("t") == "Да" }
        // The question screen finishes after the answer is stored, and sets RESULT_OK for the list
        // that started it.
        waitFor("closed") { question.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(question).resultCode)
    }

    @Test
    fun job69_sosTheServerRaisedIsSwitchedOffAndTheExperienceLevelsAreShown() {
        val driver = driver()
        profileRow(driver).put("sos", 1)
        // The driver service's coordinates loop brings what the server raised.
        val main = Start.signInWithService()
        Start.tab(main, R.id.page_profile)
        // The switch-on comes only from the server's reply, so this waits on the toggle itself.
        waitFor("SOS from the server") { FeatureToggle.state == FeatureToggle.ToggleState.ENABLED }
        main.findViewById<View>(R.id.cancelButton).performClick()
        // The default of 1 keeps the wait going if the key is absent; only a stored 0 passes.
        waitFor("SOS off") { profileRow(driver).optInt("sos", 1) == 0 }
        assertEquals(FeatureToggle.ToggleState.DISABLED, FeatureToggle.state)

        // Level 2 and its 4 trips come with the settings at sign-in; the next level needs 300.
        main.findViewById<View>(R.id.experienceText).performClick()
        // The dialog is read from its window's decor view, since its texts are not in the
        // activity.
        waitFor("experience") { ShadowDialog.getLatestDialog()?.isShowing == true &&
            Start.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("Заказов: 4 из 300") } }
    }

    @Test
    fun job70_helpOpensTheInductionVideoAndTheDriverBook() {
        // A Brest driver's help offers its pages in a chooser.
        store.add("cities", JSONObject(store.find("cities", "id", 1).toString()).put("id", 105))
        driver().put("city", 105)
        val main = profile()
        Start.profileTile(main, "Помощь")
        Start.clickDialog(getString(R.string.help_title_induction))
        Start.clickDialog(getString(R.string.button_choose))
        // The induction choice starts a view intent whose data is a video link, not a screen of
        // the app.
        assertTrue(shadowOf(main).nextStartedActivity.data.toString().startsWith("https://www.youtube.com/watch?v="))

        Start.profileTile(main, "Помощь")
        Start.clickDialog(getString(R.string.help_title_driver_book_short))
        Start.clickDialog(getString(R.string.button_choose))
        val book = shadowOf(main).nextStartedActivity
        assertEquals(URLViewerActivity::class.java.name, book.component!!.className)
        // The driver book URL is built from the driver's city id, 105.
        assertEquals("https://portal.example/driver_book/web/viewer.html?fn=105_full_book.pdf", book.getStringExtra("EXTRA_FULL_URL"))
    }

    @Test
    fun menuGridKeepsTheDraggedOrderAndGathersThePoolsIntoAGroup() {
        val main = profile()
        val grid = main.findViewById<RecyclerView>(R.id.messageList)
        val menu = grid.adapter as ProfileMenuAdapter
        // single() also asserts that the grid holds exactly one group.
        val group = (0 until menu.itemCount).map { menu.getItem(it) }.filterIsInstance<ProfileMenuAdapter.FilterGroup>().single()
        assertEquals("Пулы заказов", group.name)
        // A grid item is either a FilterGroup, named directly, or a FilterEntry, named by its
        // option.
        val name = { at: Int -> menu.getItem(at).let { if (it is ProfileMenuAdapter.FilterGroup) it.name else (it as ProfileMenuAdapter.FilterEntry).option.name } }
        val first = name(0)
        // The first item is moved one place down and the drag is finished. The item is still
        // expected at position 1 after clearItems.
        menu.moveItem(0, 1)
        menu.onDragFinished()
        menu.clearItems()
        assertEquals(first, name(1))
    }
}
