package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.text.SimpleDateFormat
import java.util.Calendar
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
import org.robolectric.shadows.ShadowToast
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
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import unnamed.AppSettings
import unnamed.BadgeItem
import unnamed.PultSettings

/**
 * Jobs 50-58 (balance and payments): the driver signs in from the app's start against the stand-in
 * server, opens the finances (or another item) of the profile tab, and goes on from the balance screen
 * to refill, withdrawals, a transfer and fuel cards; paid shifts and partner shops open from the
 * profile menu. Each money job checks the server's balance and what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class BalanceJobsTest {
    private val store get() = Start.server.store
    private val driver: JSONObject get() = store.find("drivers", "phone", "79001234567")

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Signs in by phone and the SMS code (see SignInTest) with the city's withdraw method, and opens the profile tab. */
    private fun profile(withdraw: String = "withdraw_tinkoff"): Pair<MainActivity, MainProfileFragment> {
        // The driver's money as seeded, whatever an earlier test spent.
        driver.put("balance", 1500)
        store.find("fuel_cards", "card_id", "fc-7001").put("balance", 250)
        for (table in listOf("bought_shifts", "shop_codes")) for (row in store.where(table, "id_dr", driver.opt("id_dr"))) store.remove(table, row)
        val settings = store.find("balance_settings", "city", 1)
        for (key in listOf("withdraw_tinkoff", "withdraw_senim", "withdraw_expay", "withdraw_manual")) settings.put(key, if (key == withdraw) 1 else 0)
        val phone = "79001234567"
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        val enter = Start.launch()
        val sent = store.where("sms", "phone", phone).size
        enter.findViewById<EditText>(R.id.view_phone_number).setText(phone)
        enter.findViewById<View>(R.id.send_code_button).performClick()
        waitFor("SMS") { store.where("sms", "phone", phone).size > sent }
        val code = store.where("sms", "phone", phone).last().optString("text").filter { it.isDigit() }
        waitFor("code dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text).setText(code)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()
        waitFor("sign-in") { AppSettings.getBoolean("IS_REGISTERED", false) }
        val main = waitForNext(enter, MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        lateinit var fragment: MainProfileFragment
        waitFor("profile tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment } as? MainProfileFragment)
                ?.also { fragment = it }?.view != null
        }
        waitFor("settings") { PultSettings.withdrawSenim.value == (withdraw == "withdraw_senim") && PultSettings.balanceRefill().value }
        return main to fragment
    }

    /** The balance screen, opened from the profile's finances. */
    private fun balance(withdraw: String = "withdraw_tinkoff"): BalanceActivity {
        val (main, fragment) = profile(withdraw)
        fragment.presenter.handleMenuItem(BadgeItem.FINANCE)
        val screen = waitForNext(main, BalanceActivity::class.java)
        waitFor("balance") { shows(screen, "1500") }
        return screen
    }

    private fun <T : Activity> waitForNext(from: Activity, screen: Class<T>): T {
        lateinit var intent: Intent
        waitFor(screen.simpleName) { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private fun returnResult(from: Activity, screen: Activity) {
        assertTrue(screen.isFinishing)
        val started = generateSequence { shadowOf(from).nextStartedActivityForResult }
            .first { it.intent.component!!.className == screen.javaClass.name }
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Sums show grouped by (non-breaking) spaces, so texts are compared without them; case is ignored. */
    private fun has(texts: List<String>, text: String) =
        texts.any { it.replace("\u00A0", "").replace(" ", "").contains(text.replace(" ", ""), ignoreCase = true) }

    private fun shows(activity: Activity, text: String) = has(Start.texts(activity.window.decorView), text)

    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.isShowing == true && has(Start.texts(ShadowDialog.getLatestDialog().window!!.decorView), text)

    /** Whether a toast with the text was shown (the latest may be another's; Robolectric's shadow keeps each text). */
    private fun toasted(text: String) = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any {
        has(listOfNotNull(ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(shadowOf(it)) as String?), text)
    }

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            v.isClickable && v.isShown && has(Start.texts(v), text) && (v !is ViewGroup ||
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

    private fun type(activity: Activity, field: Int, text: String) = activity.findViewById<EditText>(field).setText(text)

    private fun balanceOfServer() = driver.optInt("balance")

    @Test
    fun job50_historyOfAWeekShowsTheServersRowsAndTheirDetails() {
        // A line of the week before this one (four days before this week's Monday, as the screen counts weeks).
        val day = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, Calendar.MONDAY); add(Calendar.DAY_OF_MONTH, -4) }
        store.add("balance", JSONObject().put("id_dr", driver.opt("id_dr")).put("ID_ORDER", 0)
            .put("DAT", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.time)).put("B", 1500).put("B_PREV", 1200).put("BAL_NOTE", "Бонус за неделю"))
        val screen = balance()
        waitFor("this week") { screen.findViewById<View>(R.id.progress_view).visibility == View.GONE }
        assertTrue(!shows(screen, "Бонус за неделю"))

        screen.findViewById<android.widget.Spinner>(R.id.balance_week_spinner).setSelection(1)
        waitFor("last week's line") { shows(screen, "Бонус за неделю") && shows(screen, "+300") }
        assertTrue("the seeded lines of 2024 are of no week shown", !shows(screen, "Заказ 4990"))
        println("Screenshot: ${Start.screenshot(screen, "job50")}")

        clickText(screen.findViewById(R.id.list), "Бонус за неделю")
        waitFor("line details") { dialogShows("Бонус за неделю") && dialogShows("1500") }
    }

    @Test
    fun job51_refillFromABoundCardRaisesTheBalance() {
        val screen = balance()
        shadowOf(screen).clickMenuItem(R.id.actionRefill)
        val refill = waitForNext(screen, RefillBalanceActivity::class.java)
        waitFor("cards") { shows(refill, "VISA 4276") && shows(refill, "Добавить карту") }
        println("Screenshot: ${Start.screenshot(refill, "job51")}")

        type(refill, R.id.sum_input, "300")
        refill.findViewById<View>(R.id.pay_button).performClick()
        waitFor("no card chosen") { toasted("карт") }
        clickText(refill.findViewById(R.id.list), "VISA 4276")
        refill.findViewById<View>(R.id.pay_button).performClick()
        waitFor("refilled") { refill.isFinishing }
        assertEquals(1800, balanceOfServer())
        returnResult(screen, refill)
        waitFor("new balance") { shows(screen, "1800") }

        // Adding a card binds it at the bank's page; the list has it when the page closes.
        val again = Robolectric.buildActivity(RefillBalanceActivity::class.java).setup().get()
        waitFor("cards") { shows(again, "Добавить карту") }
        clickText(again.findViewById(R.id.list), "Добавить карту")
        lateinit var page: Intent
        waitFor("bank page") { shadowOf(again).nextStartedActivityForResult?.intent
            ?.takeIf { it.component!!.className == AddBankCardActivity::class.java.name }?.also { page = it } != null }
        shadowOf(again).receiveResult(page, Activity.RESULT_CANCELED, null)
        waitFor("new card") { shows(again, "MIR ") }
    }

    @Test
    fun job52_withdrawToTinkoffCardRefusesASumOverTheBalance() {
        val screen = balance("withdraw_tinkoff")
        screen.findViewById<View>(R.id.balance_withdraw_button).performClick()
        val withdraw = waitForNext(screen, WithdrawTinkoffActivity::class.java)
        waitFor("cards") { shows(withdraw, "MIR 2200") }
        clickText(withdraw.findViewById(R.id.list), "MIR 2200")
        type(withdraw, R.id.sum_input, "2000")
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        waitFor("refused") { toasted("Недостаточно средств") }
        assertEquals(1500, balanceOfServer())

        type(withdraw, R.id.sum_input, "400")
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        waitFor("withdrawn") { withdraw.isFinishing }
        assertEquals(1100, balanceOfServer())
        returnResult(screen, withdraw)
        waitFor("new balance") { shows(screen, "1100") }
    }

    @Test
    fun job53_withdrawThroughSenimToTheDriversPhone() {
        val screen = balance("withdraw_senim")
        screen.findViewById<View>(R.id.balance_withdraw_senim_button).performClick()
        val withdraw = waitForNext(screen, WithdrawSenimActivity::class.java)
        waitFor("phone") { withdraw.findViewById<EditText>(R.id.phone_input).text.contains("9001234567") }
        println("Screenshot: ${Start.screenshot(withdraw, "job53")}")
        type(withdraw, R.id.sum_input, "500")
        withdraw.findViewById<View>(R.id.withdraw_button).performClick()
        waitFor("withdrawn") { withdraw.isFinishing }
        assertEquals(1000, balanceOfServer())
        assertEquals("PAYMENTS_WITHDRAW_SENIM", store.where("withdrawals", "id_dr", driver.opt("id_dr")).last().optString("type"))
    }

    @Test
    fun job54_withdrawThroughExpayOrByAManualRequest() {
        val screen = balance("withdraw_expay")
        screen.findViewById<View>(R.id.balance_withdraw_button).performClick()
        waitFor("sum dialog") { dialogShows("Сумма вывода") }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.passwordInputText).setText("250")
        clickDialog("Вывести")
        waitFor("request accepted") { dialogShows("Заявка на вывод средств принята") }
        assertEquals(1250, balanceOfServer())

        // The manual request goes to the support's form.
        PultSettings.withdrawExpay.value = false
        PultSettings.withdrawManual.value = true
        val manual = Robolectric.buildActivity(BalanceActivity::class.java).setup().get()
        manual.findViewById<View>(R.id.balance_withdraw_button).performClick()
        val support = shadowOf(manual).nextStartedActivity
        assertEquals(SupportDialogActivity::class.java.name, support.component!!.className)
        assertEquals("TYPE_REQUEST_MONEY", support.getStringExtra("EXTRA_TYPE"))
    }

    @Test
    fun job55_transferToAClient() {
        val screen = balance()
        shadowOf(screen).clickMenuItem(R.id.actionTransfer)
        val transfer = waitForNext(screen, BalanceTransferActivity::class.java)
        assertTrue(shows(transfer, "1500"))
        type(transfer, R.id.sum_input, "2000")
        type(transfer, R.id.phone_input, "79161234567")
        transfer.findViewById<View>(R.id.transfer_button).performClick()
        waitFor("refused") { toasted("Недостаточно средств") }

        type(transfer, R.id.sum_input, "200")
        transfer.findViewById<View>(R.id.transfer_button).performClick()
        clickDialog("Перевести")
        waitFor("sent") { transfer.isFinishing }
        assertEquals(1300, balanceOfServer())
        assertEquals("79161234567", store.find("client_transfers", "id_dr", driver.opt("id_dr")).optString("phone"))
        returnResult(screen, transfer)
        waitFor("new balance") { shows(screen, "1300") }
    }

    @Test
    fun job56_fuelCardsShowTheirBalanceAndTheDiscountCodeAndAreRefilled() {
        val screen = balance()
        shadowOf(screen).clickMenuItem(R.id.actionFuelCard)
        val cards = waitForNext(screen, FuelCardsActivity::class.java)
        waitFor("card balance") { shows(cards, "7001 0042") && shows(cards, "250") }
        waitFor("PTK code") { cards.findViewById<android.widget.TextView>(R.id.ptk_code).text.length == 6 }
        println("Screenshot: ${Start.screenshot(cards, "job56")}")

        clickText(cards.findViewById(R.id.list), "Пополнить")
        waitFor("sum dialog") { dialogShows("Пополнение топливной карты") }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.ui_input_text).setText("100")
        clickDialog("Пополнить")
        waitFor("refilled") { toasted("Топливная карта пополнена") }
        assertEquals(1400, balanceOfServer())
        assertEquals(350, store.find("fuel_cards", "card_id", "fc-7001").optInt("balance"))
    }

    @Test
    fun job57_paidShiftIsBoughtFromTheBalance() {
        val (main, fragment) = profile()
        fragment.presenter.handleMenuItem(BadgeItem.PAID_SHIFTS)
        val shifts = waitForNext(main, PaidShiftsActivity::class.java)
        shifts.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        waitFor("offers") { shows(shifts, "Смена на неделю") }
        println("Screenshot: ${Start.screenshot(shifts, "job57")}")

        val offers = shifts.findViewById<ViewPager>(R.id.view_pager).getChildAt(1).findViewById<RecyclerView>(R.id.list)
        clickText((0 until offers.childCount).map(offers::getChildAt).first { has(Start.texts(it), "Смена на неделю") }, "Купить")
        clickDialog("Купить")
        waitFor("bought") { dialogShows("Смена куплена") }
        assertEquals(1000, balanceOfServer())
        assertEquals(11, store.find("bought_shifts", "id_dr", driver.opt("id_dr")).optInt("id_sh"))
    }

    @Test
    fun job58_partnerShopProductIsPaidFromTheBalanceAndShowsItsCode() {
        val (main, fragment) = profile()
        fragment.presenter.handleMenuItem(BadgeItem.PARTNERS)
        val shops = waitForNext(main, PartnersShopsActivity::class.java)
        waitFor("products") { shows(shops, "Топливо АИ-95") && shows(shops, "Мойка кузова") }
        println("Screenshot: ${Start.screenshot(shops, "job58")}")

        clickText(shops.findViewById<RecyclerView>(R.id.list), "Топливо АИ-95")
        waitFor("sum dialog") { dialogShows("Покупка с баланса") }
        val input = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.input)
        // The balance keeps the city's minimum of 100: 1450 is over what may be spent.
        input.setText("1450")
        clickDialog("Применить")
        val amount = ShadowDialog.getLatestDialog().findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.block_amount)
        assertTrue(amount.error.toString().startsWith("Можно не больше"))
        assertEquals(1500, balanceOfServer())

        input.setText("500")
        clickDialog("Применить")
        waitFor("code") { dialogShows("Ваш код") }
        val code = store.find("shop_codes", "id_dr", driver.opt("id_dr")).optString("code")
        assertTrue(dialogShows(code))
        assertEquals(1000, balanceOfServer())
    }
}
