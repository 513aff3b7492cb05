/*
 * Drives the balance and payment screens end to end under Robolectric. Each test seeds or edits
 * rows in the server's store, signs in, opens a screen from the profile tab or the balance
 * screen's menu and buttons, types into views and clicks. It then checks both the store's numbers
 * and the texts on screen. The helpers build one path: signIn sets the city's withdraw flags
 * before signing in, balance waits until the starting 1500 shows, and returnResult hands a
 * finished child screen's result back to the balance screen. Texts are matched through has, which
 * drops spaces and ignores case, so a grouped "1 800" matches "1800".
 */
package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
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
import org.robolectric.shadows.ShadowToast
import ru.seltetia.android.pult.Start.waitFor
import ru.seltetia.android.pult.ui.activity.AddBankCardActivity
import ru.seltetia.android.pult.ui.activity.BalanceActivity
import ru.seltetia.android.pult.ui.activity.BalanceTransferActivity
import ru.seltetia.android.pult.ui.activity.FuelCardsActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.PaidShiftsActivity
import ru.seltetia.android.pult.ui.activity.PartnersShopsActivity
import ru.seltetia.android.pult.ui.activity.RefillBalanceActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.activity.withdraw.WithdrawSenimActivity
import ru.seltetia.android.pult.ui.activity.withdraw.WithdrawTinkoffActivity
import unnamed.PultSettings

/**
 * Jobs 50-58 (balance and payments): the driver signs in from the app's start against the stand-in
 * server, taps the finances (or another tile) of the profile tab, and goes on from the balance screen
 * to refill, withdrawals, a transfer and fuel cards; paid shifts and partner shops open from the
 * profile's tiles. Each money job checks the server's balance and what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BalanceJobsTest {
    /**
     * Read through a getter, so every use goes to Start.server as it is when the test runs, not
     * when the class is built.
     */
    private val store get() = Start.server.store
    /**
     * Looked up on each access, so balanceOfServer reads the driver's row as the server last left
     * it.
     */
    private val driver: JSONObject get() = store.find("drivers", "phone", "79001234567")

    /** Signs in (the city's withdraw method as given) and waits for the settings the balance screen reads. */
    private fun signIn(withdraw: String = "withdraw_tinkoff"): MainActivity {
        // The city's settings row is edited before Start.signIn, so the flags are in place when
        // the sign-in runs.
        val settings = store.find("balance_settings", "city", 1)
        // Exactly one flag becomes 1, the one named by withdraw; "withdraw_senim" gives
        // withdraw_senim 1 and the other three 0. A name outside the list sets all four to 0.
        for (key in listOf("withdraw_tinkoff", "withdraw_senim", "withdraw_expay", "withdraw_manual")) settings.put(key, if (key == withdraw) 1 else 0)
        val main = Start.signIn()
        // The wait checks only that withdrawSenim matches whether Senim was chosen and that refill
        // is on; the other three flags are not checked.
        waitFor("settings") { PultSettings.withdrawSenim.value == (withdraw == "withdraw_senim") && PultSettings.balanceRefill().value }
        return main
    }

    /** The balance screen, opened by the finances tile of the profile tab. */
    private fun balance(withdraw: String = "withdraw_tinkoff"): BalanceActivity {
        // Opens through the profile tile's text, after a sign-in with the chosen withdraw method.
        Start.profileTile(signIn(withdraw), "Финансы")
        val screen = Start.started(BalanceActivity::class.java)
        // 1500 is the driver's starting balance that every money job counts from, e.g. 1500 + 300
        // = 1800 after a refill.
        waitFor("balance") { shows(screen, "1500") }
        return screen
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private fun returnResult(from: Activity, screen: Activity) {
        // The child must already be finishing, otherwise its result code and intent may still
        // change.
        assertTrue(screen.isFinishing)
        // Takes started-for-result intents from the parent's shadow queue one by one until one
        // names this screen's class. The sequence ends at the first null, so first throws if none
        // matches. Entries taken before the match are used up.
        val started = generateSequence { shadowOf(from).nextStartedActivityForResult }
            .first { it.intent.component!!.className == screen.javaClass.name }
        // Delivers the child's code and data to the parent's result callback; the callers then
        // wait for the balance screen to show the new sum.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Refills from the bound card on the refill screen of the balance's menu, back to the balance screen. */
    private fun refill(screen: BalanceActivity, sum: Int) {
        // A card must be chosen before paying; job51 shows that paying without a card is refused.
        shadowOf(screen).clickMenuItem(R.id.actionRefill)
        val refill = Start.started(RefillBalanceActivity::class.java)
        waitFor("cards") { shows(refill, "VISA 4276") }
        Start.clickText(refill.findViewById(R.id.list), "VISA 4276")
        type(refill, R.id.sum_input, "$sum")
        refill.findViewById<View>(R.id.pay_button).performClick()
        waitFor("refilled") { refill.isFinishing }
        returnResult(screen, refill)
        // With sum 300 this waits for 1800 in the balance field, whose text is compared by its
        // digits only.
        waitFor("new balance") { balanceShown(screen, 1500 + sum) }
    }

    /** Sums show grouped by (non-breaking) spaces, so texts are compared without them; case is ignored. */
    private fun has(texts: List<String>, text: String) =
        texts.any { it.replace("\u00A0", "").replace(" ", "").contains(text.replace(" ", ""), ignoreCase = true) }

    /** The balance the balance screen shows at its foot. */
    private fun balanceShown(screen: BalanceActivity, sum: Int) =
        screen.findViewById<android.widget.TextView>(R.id.balance_amount).text.filter { it.isDigit() }.toString() == "$sum"

    /**
     * Searches the whole window's view tree, so text in any view counts, not only text in one
     * list.
     */
    private fun shows(activity: Activity, text: String) = has(Start.texts(activity.window.decorView), text)

    /**
     * Looks only at the latest dialog, and only while it is showing. When no dialog exists, ?.
     * gives null and the check is false before the second getLatestDialog is reached.
     */
    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.isShowing == true && has(Start.texts(ShadowDialog.getLatestDialog().window!!.decorView), text)

    /** Whether a toast with the text was shown (the latest may be another's; Robolectric's shadow keeps each text). */
    private fun toasted(text: String) = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any {
        // ShadowToast's text field is read by reflection. A toast whose text is null is dropped by
        // listOfNotNull and matches nothing.
        has(listOfNotNull(ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(it)) as String?), text)
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private fun type(activity: Activity, field: Int, text: String) = activity.findViewById<EditText>(field).setText(text)

    /**
     * optInt gives 0 when the row has no balance.
     */
    private fun balanceOfServer() = driver.optInt("balance")

    /**
     * Adds one history row for the driver with order 0. The day is formatted in the default locale
     * and time zone, B is the balance after and B_PREV the balance before, so before 1200 and
     * after 1500 make a +300 line.
     */
    private fun line(day: Calendar, note: String, before: Int, after: Int) = store.add("balance", JSONObject().put("id_dr", driver.opt("id_dr"))
        .put("ID_ORDER", 0).put("DAT", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.time)).put("B", after).put("B_PREV", before).put("BAL_NOTE", note))

    @Test
    fun job50_historyOfAWeekShowsTheServersRowsFromItsStartToItsEnd() {
        // Half a minute into this week's Monday (as the screen counts weeks), and half a minute before it.
        val monday = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 30)
        }
        // 1200 to 1500 is a +300 line in the current week.
        line(monday, "Бонус за неделю", 1200, 1500)
        // One minute earlier falls in the previous week; 1300 to 1200 shows as -100.
        line((monday.clone() as Calendar).apply { add(Calendar.MINUTE, -1) }, "Штраф за опоздание", 1300, 1200)
        val screen = balance()
        waitFor("this week's first line") { shows(screen, "Бонус за неделю") && shows(screen, "+300") }
        assertTrue(!shows(screen, "Штраф за опоздание"))
        assertTrue("the seeded lines of 2024 are of no week shown", !shows(screen, "Заказ 4990"))
        println("Screenshot: ${Start.screenshot(screen, "job50")}")

        // Position 1 of the week spinner is expected to list last week's lines only.
        screen.findViewById<android.widget.Spinner>(R.id.balance_week_spinner).setSelection(1)
        waitFor("last week's last line") { shows(screen, "Штраф за опоздание") && shows(screen, "-100") }
        assertTrue(!shows(screen, "Бонус за неделю"))
        Start.clickText(screen.findViewById(R.id.list), "Штраф за опоздание")
        // The details dialog must show the row's note and its balance after the change, 1200.
        waitFor("line details") { dialogShows("Штраф за опоздание") && dialogShows("1200") }
    }

    @Test
    fun job51_refillFromABoundCardRaisesTheBalance() {
        // Starts at 1500, so a refill of 300 should leave 1800.
        val screen = balance()
        shadowOf(screen).clickMenuItem(R.id.actionRefill)
        val refill = Start.started(RefillBalanceActivity::class.java)
        waitFor("cards") { shows(refill, "VISA 4276") && shows(refill, "Добавить карту") }
        println("Screenshot: ${Start.screenshot(refill, "job51")}")

        type(refill, R.id.sum_input, "300")
        refill.findViewById<View>(R.id.pay_button).performClick()
        // Paying with a sum but no chosen card must end in a toast about the card, and nothing is
        // charged.
        waitFor("no card chosen") { toasted("карт") }
        Start.clickText(refill.findViewById(R.id.list), "VISA 4276")
        refill.findViewById<View>(R.id.pay_button).performClick()
        waitFor("refilled") { refill.isFinishing }
        // The server is checked before the result goes back; the screen is checked after.
        assertEquals(1800, balanceOfServer())
        returnResult(screen, refill)
        waitFor("new balance") { balanceShown(screen, 1800) }

        // Adding a card binds it at the bank's page; the list has it when the page closes.
        shadowOf(screen).clickMenuItem(R.id.actionRefill)
        val again = Start.started(RefillBalanceActivity::class.java)
        waitFor("cards") { shows(again, "Добавить карту") }
        Start.clickText(again.findViewById(R.id.list), "Добавить карту")
        // Set inside the wait's condition once a started intent targets the bank page. An intent
        // taken for another class is dropped.
        lateinit var page: Intent
        waitFor("bank page") { shadowOf(again).nextStartedActivityForResult?.intent
            ?.takeIf { it.component!!.className == AddBankCardActivity::class.java.name }?.also { page = it } != null }
        // Even a canceled result with no data is expected to make the list show a new "MIR " card.
        shadowOf(again).receiveResult(page, Activity.RESULT_CANCELED, null)
        waitFor("new card") { shows(again, "MIR ") }
    }

    @Test
    fun job52_withdrawToTinkoffCardAfterARefillChecksTheNewBalance() {
        // Checks that a sum refused at 1500 passes after the refill.
        val screen = balance("withdraw_tinkoff")
        refill(screen, 300)
        screen.findViewById<View>(R.id.balance_withdraw_button).performClick()
        val withdraw = Start.started(WithdrawTinkoffActivity::class.java)
        waitFor("cards") { shows(withdraw, "MIR 2200") }
        Start.clickText(withdraw.findViewById(R.id.list), "MIR 2200")
        type(withdraw, R.id.sum_input, "2000")
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        // 2000 is over 1800, so the refusal leaves the server at 1800.
        waitFor("refused") { toasted("Недостаточно средств") }
        assertEquals(1800, balanceOfServer())

        // More than before the refill, within the balance after it.
        type(withdraw, R.id.sum_input, "1700")
        // 1700 would be over 1500 but fits 1800, leaving 1800 - 1700 = 100.
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        waitFor("withdrawn") { withdraw.isFinishing }
        assertEquals(100, balanceOfServer())
        returnResult(screen, withdraw)
        waitFor("new balance") { balanceShown(screen, 100) }
    }

    @Test
    fun job53_withdrawThroughSenimToTheDriversPhone() {
        // The Senim flag brings its own withdraw button, separate from the common one.
        val screen = balance("withdraw_senim")
        screen.findViewById<View>(R.id.balance_withdraw_senim_button).performClick()
        val withdraw = Start.started(WithdrawSenimActivity::class.java)
        // The phone field must come filled with the driver's number.
        waitFor("phone") { withdraw.findViewById<EditText>(R.id.phone_input).text.contains("9001234567") }
        println("Screenshot: ${Start.screenshot(withdraw, "job53")}")
        type(withdraw, R.id.sum_input, "500")
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        waitFor("withdrawn") { withdraw.isFinishing }
        // No refill here: 1500 - 500 = 1000.
        assertEquals(1000, balanceOfServer())
        // last() takes the newest withdrawal row of this driver.
        assertEquals("PAYMENTS_WITHDRAW_SENIM", store.where("withdrawals", "id_dr", driver.opt("id_dr")).last().optString("type"))
    }

    @Test
    fun job54_withdrawThroughExpayRefusesASumOverTheBalance() {
        // Expay withdraws through a dialog on the balance screen instead of a separate screen.
        val screen = balance("withdraw_expay")
        screen.findViewById<View>(R.id.balance_withdraw_button).performClick()
        waitFor("sum dialog") { dialogShows("Сумма вывода") }
        // The sum is typed into the dialog's field with id passwordInputText.
        val sum = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.passwordInputText)
        sum.setText("2000")
        Start.clickDialog("Вывести")
        waitFor("refused") { toasted("Недостаточно средств") }
        // The refused 2000 leaves the balance at 1500.
        assertEquals(1500, balanceOfServer())

        // The same dialog is reused after the refusal; 1500 - 250 = 1250.
        sum.setText("250")
        Start.clickDialog("Вывести")
        waitFor("request accepted") { dialogShows("Заявка на вывод средств принята") }
        assertEquals(1250, balanceOfServer())
    }

    @Test
    fun withdrawByAManualRequestGoesToTheSupportsForm() {
        // A manual withdrawal moves no money; it only opens the support form with a request type.
        val screen = balance("withdraw_manual")
        screen.findViewById<View>(R.id.balance_withdraw_button).performClick()
        val support = Start.started(SupportDialogActivity::class.java)
        assertEquals("TYPE_REQUEST_MONEY", support.intent.getStringExtra("EXTRA_TYPE"))
    }

    @Test
    fun job55_transferToAClientAfterARefillChecksTheNewBalance() {
        val screen = balance()
        refill(screen, 300)
        shadowOf(screen).clickMenuItem(R.id.actionTransfer)
        val transfer = Start.started(BalanceTransferActivity::class.java)
        // Checked at once without a wait, so the transfer screen must show the 1800 as soon as it
        // starts.
        assertTrue(shows(transfer, "1800"))
        type(transfer, R.id.sum_input, "2000")
        type(transfer, R.id.phone_input, "79161234567")
        transfer.findViewById<View>(R.id.transfer_button).performClick()
        waitFor("refused") { toasted("Недостаточно средств") }

        type(transfer, R.id.sum_input, "1700")
        transfer.findViewById<View>(R.id.transfer_button).performClick()
        // The transfer needs a second confirmation in a dialog before it is sent.
        Start.clickDialog("Перевести")
        waitFor("sent") { transfer.isFinishing }
        // 1800 - 1700 = 100.
        assertEquals(100, balanceOfServer())
        // find takes a transfer row of this driver, which must hold the phone that was typed.
        assertEquals("79161234567", store.find("client_transfers", "id_dr", driver.opt("id_dr")).optString("phone"))
        returnResult(screen, transfer)
        waitFor("new balance") { balanceShown(screen, 100) }
    }

    @Test
    fun job56_fuelCardsShowTheirBalanceAndTheDiscountCodeAndAreRefilled() {
        val screen = balance()
        shadowOf(screen).clickMenuItem(R.id.actionFuelCard)
        val cards = Start.started(FuelCardsActivity::class.java)
        // The card and its 250 must show together.
        waitFor("card balance") { shows(cards, "7001 0042") && shows(cards, "250") }
        // Only the code's length of 6 is checked, not its value.
        waitFor("PTK code") { cards.findViewById<android.widget.TextView>(R.id.ptk_code).text.length == 6 }
        println("Screenshot: ${Start.screenshot(cards, "job56")}")

        Start.clickText(cards.findViewById(R.id.list), "Пополнить")
        waitFor("sum dialog") { dialogShows("Пополнение топливной карты") }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text).setText("100")
        Start.clickDialog("Пополнить")
        waitFor("refilled") { toasted("Топливная карта пополнена") }
        // 100 moves from the balance, 1500 to 1400, onto the card, 250 to 350.
        assertEquals(1400, balanceOfServer())
        assertEquals(350, store.find("fuel_cards", "card_id", "fc-7001").optInt("balance"))
    }

    @Test
    fun job57_paidShiftIsBoughtFromTheBalance() {
        Start.profileTile(signIn(), "Платные смены")
        val shifts = Start.started(PaidShiftsActivity::class.java)
        // The offers tab is opened by its text.
        Start.clickText(shifts.window.decorView, "Предложения")
        waitFor("offers") { shows(shifts, "Смена на неделю") }
        println("Screenshot: ${Start.screenshot(shifts, "job57")}")

        val pages = shifts.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        // The ViewPager keeps several pages as children, so the list is chosen by its content, not
        // by its position.
        val offers = (0 until pages.childCount).mapNotNull { pages.getChildAt(it).findViewById<RecyclerView>(R.id.list) }.first { has(Start.texts(it), "Смена на неделю") }
        // "Купить" is clicked inside the row of this shift, so another row's button is never hit.
        Start.clickText((0 until offers.childCount).map(offers::getChildAt).first { has(Start.texts(it), "Смена на неделю") }, "Купить")
        Start.clickDialog("Купить")
        waitFor("bought") { dialogShows("Смена куплена") }
        // The shift costs the balance 500: 1500 to 1000.
        assertEquals(1000, balanceOfServer())
        assertEquals(11, store.find("bought_shifts", "id_dr", driver.opt("id_dr")).optInt("id_sh"))
    }

    @Test
    fun job57_eachRefusedPurchaseShowsItsOwnReason() {
        // Over the balance of 1500; the driver has no points for the seeded shift bought with them.
        store.add("paid_shifts", JSONObject().put("city", 1).put("id", 14).put("n", "Смена на месяц").put("t", 0)
            .put("df", "2024-01-01").put("dt", "2030-12-31").put("p", 5000).put("pr", 5).put("srate", 0))
        // The month shift is added to the store before signing in.
        Start.profileTile(signIn(), "Платные смены")
        val shifts = Start.started(PaidShiftsActivity::class.java)
        Start.clickText(shifts.window.decorView, "Предложения")
        waitFor("offers") { shows(shifts, "Смена за баллы") && shows(shifts, "Смена на месяц") }

        val pages = shifts.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        val offers = (0 until pages.childCount).mapNotNull { pages.getChildAt(it).findViewById<RecyclerView>(R.id.list) }.first { has(Start.texts(it), "Смена на месяц") }
        // Gives null while no dialog is showing, so the wait below keeps failing until the message
        // appears.
        fun message() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<android.widget.TextView>(R.id.ui_text_message)?.text?.toString()
        for ((name, reason) in listOf("Смена за баллы" to "Недостаточно баллов", "Смена на месяц" to "Недостаточно средств на балансе")) {
            // Each pair is tried in turn; "ОК" closes the message before the next shift is tried.
            Start.clickText((0 until offers.childCount).map(offers::getChildAt).first { has(Start.texts(it), name) }, "Купить")
            Start.clickDialog("Купить")
            // The second lambda gives the text shown when the wait fails.
            waitFor("message \"$reason\"", { "but \"${message()}\"" }) { message() == reason }
            Start.clickDialog("ОК")
        }
        // Neither refused purchase changes the balance.
        assertEquals(1500, balanceOfServer())
    }

    @Test
    fun job57_shiftAcrossMidnightIsOfferedWithItsCarTypes() {
        // Every day from 20:00 to 19:59 the next day, for economy and comfort cars.
        store.add("paid_shifts", JSONObject().put("city", 1).put("id", 13).put("n", "Суточная смена").put("t", 2)
            .put("days", 127).put("tf", "20:00").put("tt", "19:59").put("tao", "1,2").put("p", 300).put("pr", 5).put("srate", 0))
        Start.profileTile(signIn(), "Платные смены")
        val shifts = Start.started(PaidShiftsActivity::class.java)
        Start.clickText(shifts.window.decorView, "Предложения")
        waitFor("offers") { shows(shifts, "Суточная смена") }

        val pages = shifts.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        val offers = (0 until pages.childCount).mapNotNull { pages.getChildAt(it).findViewById<RecyclerView>(R.id.list) }.first { has(Start.texts(it), "Суточная смена") }
        // The texts of the row holding this shift are collected.
        val row = Start.texts((0 until offers.childCount).map(offers::getChildAt).first { has(Start.texts(it), "Суточная смена") })
        // The car types must show by their names, without a raw bracketed list.
        assertTrue(row.toString(), has(row, "Эконом, Комфорт") && row.none { it.contains("[") })
        assertTrue(row.toString(), has(row, "Купить"))
    }

    @Test
    fun job58_partnerShopProductIsPaidFromTheBalanceAndShowsItsCode() {
        Start.profileTile(signIn(), "Партнёры")
        val shops = Start.started(PartnersShopsActivity::class.java)
        // Both products must be listed before any purchase.
        waitFor("products") { shows(shops, "Топливо АИ-95") && shows(shops, "Мойка кузова") }
        println("Screenshot: ${Start.screenshot(shops, "job58")}")

        Start.clickText(shops.findViewById<RecyclerView>(R.id.list), "Топливо АИ-95")
        waitFor("sum dialog") { dialogShows("Покупка с баланса") }
        val input = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input)
        // The balance keeps the city's minimum of 100: 1450 is over what may be spent.
        input.setText("1450")
        // The over-limit sum does not close the dialog; it sets an error on block_amount.
        Start.clickDialog("Применить")
        val amount = ShadowDialog.getLatestDialog().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.block_amount)
        assertTrue(amount.error.toString().startsWith("Можно не больше"))
        // The refused sum leaves the balance at 1500.
        assertEquals(1500, balanceOfServer())

        input.setText("500")
        Start.clickDialog("Применить")
        // 500 fits the limit, so the dialog goes on to show a code.
        waitFor("code") { dialogShows("Ваш код") }
        // The code is read from the server's row for the driver and must appear in the dialog.
        val code = store.find("shop_codes", "id_dr", driver.opt("id_dr")).optString("code")
        assertTrue(dialogShows(code))
        // 1500 - 500 = 1000.
        assertEquals(1000, balanceOfServer())
    }
}
