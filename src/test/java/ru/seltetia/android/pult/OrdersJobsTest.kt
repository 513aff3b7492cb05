package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tap2go.softpos.PaymentTerminalActivity
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter
import ru.seltetia.android.pult.notifications.notif_button_broadcast.MainNotifReceiver
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import ru.seltetia.android.pult.ui.activity.FindAddressOnMapActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.OrderParkingsActivity
import ru.seltetia.android.pult.ui.activity.create_order.CreateOrderActivity
import ru.seltetia.android.pult.ui.dialog.CloseOrderDialog
import ru.seltetia.android.pult.ui.dialog.BookOrderDialog
import ru.seltetia.android.pult.ui.dialog.ConfirmOrderF2Dialog
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.view.RateBarView
import ru.seltetia.android.pult.ui.dialog.SendTicketDialog
import unnamed.AppSettings
import unnamed.DriverHome
import unnamed.EncryptedRequest
import unnamed.ExecutingOrders
import unnamed.GeoPoint
import unnamed.OrderAction
import unnamed.OrderModel
import unnamed.OrderStatus3
import unnamed.OrderTimerHelper
import unnamed.OrderType
import unnamed.PaymentLauncher
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.OrderToConfirmModel
import unnamed.ResponseParser
import unnamed.ResponseProcessor
import unnamed.StatusGuard
import unnamed.WorkStatusManager

/**
 * Jobs 20-36, the order's life: the driver signs in from the app's start against the stand-in
 * server; an order comes as the server gives it (an offer in the coordinates reply, the driver's
 * order lists), and its screen is opened with the intent the app's service or list gives it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrdersJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79001234567"

    @Before
    fun ordersAsSeeded() {
        for (id in listOf(5001L, 5002L)) {
            val order = store.find("orders", "ID", id)
            for (key in listOf("id_dr", "offered_to", "offered_until", "declined", "paid", "parkings", "parking_total", "f2", "timer_state", "pay_type", "ask_confirm", "book_confirmed")) order.remove(key)
            order.put("state", "free")
        }
        for (order in store.where("orders", "state", "taken").toList()) store.remove("orders", order)
        ExecutingOrders.setActiveOrderId(-1)
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            // The app's own delays (search debounce, countdowns) run on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone and the SMS code, as a driver does (see SignInTest). */
    private fun signIn(): JSONObject {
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
        waitFor("main screen") { shadowOf(app).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        driver.put("sa", OrderStatus3.SELECTION_ORDER.code)
        return driver
    }

    private fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get()

    private fun reply(request: EncryptedRequest): JSONObject {
        var answer: JSONObject? = null
        RequestSender.send(request, { answer = it }, { _, _ -> })
        waitFor("reply to ${request.type}") { answer != null }
        return answer!!
    }

    /** The order offered in the coordinates reply: the app takes it in and hands it to the offer screens. */
    private fun offer(): OrderToConfirmModel {
        val answer = reply(PultRequests.sendCoordinates(null))
        ResponseProcessor.receiveOrderForConfirm(answer.optInt("sts"), answer)
        return ResponseParser.parseOrder(answer, answer.optInt("sts"))!!
    }

    /** The app sends its position; the reply gives the driver's line status and executing order. */
    private fun coordinates(driver: JSONObject) {
        RequestSender.send(PultRequests.sendCoordinates(null))
        waitFor("status ${driver.optInt("sa")}") { WorkStatusManager.getStatus().code == driver.optInt("sa") }
    }

    /** Order [id] is the driver's ([state]); the app's order list is loaded and gives it. */
    private fun driversOrder(driver: JSONObject, id: Long = 5001, state: String = "taken"): OrderModel {
        store.find("orders", "ID", id).put("state", state).put("id_dr", driver.opt("id_dr"))
        driver.put("sa", OrderStatus3.NOT_ARRIVED.code)
        coordinates(driver)
        ExecutingOrders.clearOrders()
        ExecutingOrders.loadOrders(true)
        waitFor("order $id loaded") { ExecutingOrders.findOrderById(id) != null }
        return ExecutingOrders.findOrderById(id)!!
    }

    private fun details(order: OrderModel) = open(DetailsOrderActivity::class.java, Intent().putExtra("EXTRA_ORDER", order))

    /** Taps the button of the dialog on screen that reads [text]. */
    private fun clickDialogButton(text: String) {
        waitFor("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun labels(v: View): List<View> = when (v) {
            is TextView -> if (v.text.toString().equals(text, ignoreCase = true)) listOf(v) else emptyList()
            is android.view.ViewGroup -> (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun clickable(v: View?): View? = if (v == null || v.isClickable) v else clickable(v.parent as? View)
        val button = labels(ShadowDialog.getLatestDialog().window!!.decorView).firstNotNullOfOrNull { clickable(it) }
            ?: throw AssertionError("no button $text")
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun order(id: Long) = store.find("orders", "ID", id)

    @Test
    fun job20_anOfferIsAcceptedOnTheOfferScreen() {
        val driver = signIn()
        val offered = offer()
        // The offer screen asks to lift the lock screen; on a locked phone that waits for the driver.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = open(ConfirmOrderActivity::class.java, Intent().putExtra("EXTRA_ORDER", offered).putExtra("EXTRA_ORDER_FROM_POOL", true))
        assertTrue(Start.texts(screen.window.decorView).any { it.contains("Тверская") })
        println("Screenshot: ${Start.screenshot(screen, "job20")}")

        Thread.sleep(1100) // a tap in the screen's first second is taken for an accident
        screen.findViewById<View>(R.id.confirm_button).performClick()

        waitFor("accepted") { order(offered.id).optLong("id_dr") == driver.optLong("id_dr") }
        assertEquals(OrderStatus3.NOT_ARRIVED.code, driver.optInt("sa"))
    }

    @Test
    fun job20_aTapInTheOffersFirstSecondIsNotTaken() {
        signIn()
        val offered = offer()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val screen = open(ConfirmOrderActivity::class.java, Intent().putExtra("EXTRA_ORDER", offered))

        screen.findViewById<View>(R.id.confirm_button).performClick()
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("free", order(offered.id).optString("state"))
    }

    @Test
    fun job21_anF2OfferIsAccepted() {
        val driver = signIn()
        order(5001).put("f2", true)
        val offered = offer()
        val screen = open(ConfirmOrderF2Dialog::class.java, Intent().putExtra("EXTRA_ORDER", offered))

        screen.findViewById<View>(R.id.accept_button).performClick()

        waitFor("accepted") { order(offered.id).optString("state") == "taken" && order(offered.id).optLong("id_dr") == driver.optLong("id_dr") }
    }

    @Test
    fun job22_aBookedOrderIsConfirmed() {
        val driver = signIn()
        // The dispatcher asks to confirm the driver's booked order in the coordinates reply (sts 83).
        order(5002).put("state", "booked").put("id_dr", driver.opt("id_dr")).put("ask_confirm", true)
        val booked = ResponseParser.parseOrders(reply(PultRequests.sendCoordinates(null)), OrderType.BOOK)
        val screen = open(BookOrderDialog::class.java, Intent().putParcelableArrayListExtra("EXTRA_ORDERS", booked).putExtra("EXTRA_TYPE", "TYPE_CONFIRM"))

        // The dialog's confirm_button closes it ("Отмена"); cancel_button reads "Подтвердить".
        screen.findViewById<View>(R.id.cancel_button).performClick()

        waitFor("booking confirmed") { order(5002).optBoolean("book_confirmed") }
    }

    @Test
    fun job23_theDetailsMakeAnOrderTheExecutingOne() {
        val driver = signIn()
        driversOrder(driver)
        val screen = details(driversOrder(driver, id = 5002))
        println("Screenshot: ${Start.screenshot(screen, "job23")}")

        assertTrue(screen.findViewById<View>(R.id.set_executing_button).isShown)
        screen.findViewById<View>(R.id.set_executing_button).performClick()
        clickDialogButton(screen.getString(R.string.global_yes))

        waitFor("executing") { order(5002).optString("state") == "executing" }
    }

    @Test
    fun job24_theOrdersTabListsTheActiveOrdersAndOpensTheirDetails() {
        val driver = signIn()
        driversOrder(driver)
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_orders
        waitFor("active order") { Start.texts(main.window.decorView).any { it.contains("Тверская") } }
        println("Screenshot: ${Start.screenshot(main, "job24")}")

        val list = main.findViewById<RecyclerView>(R.id.list)
        list.getChildAt(list.childCount - 1).performClick()
        assertEquals(DetailsOrderActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun job25_theOrdersTabListsTheCompletedOrders() {
        signIn()
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_orders
        waitFor("orders tab") { main.findViewById<ViewPager>(R.id.pager) != null }
        main.findViewById<ViewPager>(R.id.pager).currentItem = 1
        waitFor("completed order") { Start.texts(main.window.decorView).any { it.contains("Арбат") } }
    }

    @Test
    fun job26_theNotificationsStatusButtonChangesTheDriversStatus() {
        val driver = signIn()
        MainNotifReceiver().onReceive(app, Intent(MainNotifReceiver.ACTION_CHANGE_STATUS)
            .putExtra(MainNotifReceiver.EXTRA_NEXT_STATUS_STR, OrderAction.OPEN_BREAK.name))
        waitFor("break") { driver.optInt("sa") == OrderStatus3.BREAK.code }
    }

    @Test
    fun job26_arrivingNeedsALocationFix() {
        val driver = signIn()
        driversOrder(driver)
        var refused = false
        StatusGuard.handleAction(app, OrderAction.ARRIVED) { success, error -> refused = !success && error != null }
        waitFor("refusal") { refused }
        assertEquals(OrderStatus3.NOT_ARRIVED.code, driver.optInt("sa"))
    }

    @Test
    fun job27_theOrderIsClosedAsPaid() {
        val driver = signIn()
        val taken = driversOrder(driver, state = "executing")
        val screen = open(CloseOrderDialog::class.java, Intent().putParcelableArrayListExtra("EXTRA_ORDERS", arrayListOf(taken)))
        println("Screenshot: ${Start.screenshot(screen, "job27")}")

        screen.findViewById<View>(R.id.order_paid_confirmation_parent).performClick()
        screen.findViewById<View>(R.id.button_close_order).performClick()

        waitFor("closed") { order(5001).optString("state") == "closed" && order(5001).optBoolean("paid") }
    }

    @Test
    fun job27_aParkingIsAddedToTheOrder() {
        val driver = signIn()
        driversOrder(driver, state = "executing")
        val screen = open(OrderParkingsActivity::class.java, Intent().putExtra("EXTRA_ORDER_ID", 5001L).putExtra("EXTRA_ORDER_CITY_ID", 1))
        waitFor("parking types") { screen.findViewById<View>(R.id.content_layout).isShown }

        screen.findViewById<EditText>(R.id.price_input).setText("120")
        screen.findViewById<View>(R.id.add_button).performClick()
        screen.findViewById<View>(R.id.save_button).performClick()

        waitFor("parking saved") { order(5001).optInt("parking_total") == 120 }
    }

    @Test
    fun job28_cardPaymentInTheCarGoesToTheTerminalApp() {
        val driver = signIn()
        order(5001).put("pay_type", 5)
        val taken = driversOrder(driver, state = "executing")
        val screen = open(CloseOrderDialog::class.java, Intent().putParcelableArrayListExtra("EXTRA_ORDERS", arrayListOf(taken)))

        screen.findViewById<View>(R.id.button_lifepay).performClick()

        val terminal = shadowOf(screen).nextStartedActivity
        assertEquals("lifepay", terminal.data!!.scheme)
        assertEquals(PaymentTerminalActivity::class.java.name, app.packageManager.resolveActivity(terminal, 0)!!.activityInfo.name)
    }

    @Test
    fun job28_theReceiptIsSentToTheClient() {
        signIn()
        AppSettings.OptionSettings.allowSendTicket().setValue(true)
        val completed = ResponseParser.parseOrders(reply(PultRequests.OrderApi.getOrders(OrderType.COMPLETED)), false)
        val screen = details(completed.first { it.orderId == 4990L })
        screen.findViewById<View>(R.id.send_ticket_button).performClick()
        val ticket = open(SendTicketDialog::class.java, shadowOf(screen).nextStartedActivity)

        ticket.findViewById<EditText>(R.id.view_phone_number).setText("79165556677")
        ticket.findViewById<View>(R.id.submit_button).performClick()

        waitFor("receipt sent") { order(4990).optString("ticket_to") == "79165556677" }
    }

    @Test
    fun job29_theOrdersDocumentsAreUploaded() {
        val driver = signIn()
        driversOrder(driver, state = "executing")
        OrderDocumentsActivity.start(app, 5001, listOf(OrderDocumentsPresenter.DocType.values().first()))
        val screen = open(OrderDocumentsActivity::class.java, shadowOf(app).nextStartedActivity)
        val photo = File(app.cacheDir, "doc.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val slot = screen.findViewById<RecyclerView>(R.id.documents_list).getChildAt(0)
        slot.findViewById<View>(R.id.document_gallery).performClick()
        val gallery = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("photo taken") { slot.findViewById<View>(R.id.document_remove).isShown }
        screen.findViewById<View>(R.id.send_button).performClick()

        waitFor("uploaded") { order(5001).optInt("sent_docs") != 0 }
    }

    private fun dialogWrapper(type: String, extras: Intent.() -> Unit = {}) =
        open(DialogWrapper::class.java, Intent().putExtra("EXTRA_TYPE", type).apply(extras))

    @Test
    fun job30_theRouteToTheOrdersPointsGoesToTheNavigator() {
        val driver = signIn()
        driversOrder(driver, state = "executing")
        val screen = dialogWrapper("TYPE_ORDER_BUILD_ROUTE")

        clickDialogButton(screen.getString(R.string.btn_route))

        val navigator = shadowOf(app).nextStartedActivity
        assertTrue(navigator.data.toString().contains("55.7905"))
    }

    @Test
    fun job31_theClientIsCalledFromTheDetails() {
        val driver = signIn()
        val screen = details(driversOrder(driver))
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)

        screen.findViewById<View>(R.id.call_button).performClick()

        waitFor("dialer") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("tel:79161112233", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun job32_paidWaitingOnTheWayIsStartedAndStopped() {
        val driver = signIn()
        AppSettings.OptionSettings.paidWaitingAvailable().setValue(true)
        // The waiting tariffs, as the app's service loads them.
        PultSettings.PayWaitingTariffs.setTariffs(reply(PultRequests.PaidWaiting.getTariffs()))
        driversOrder(driver, state = "executing")
        driver.put("sa", OrderStatus3.CLIENT_IN_CAR.code)
        coordinates(driver)
        val screen = details(ExecutingOrders.findOrderById(5001)!!)

        val button = screen.findViewById<View>(R.id.waiting_button)
        assertTrue(button.isShown)
        button.performClick()
        waitFor("waiting started") { order(5001).has("pw_start") && button.isEnabled }
        button.performClick()
        waitFor("waiting stopped") { !order(5001).has("pw_start") }
    }

    @Test
    fun job33_theCargoTimerIsStartedByHand() {
        val driver = signIn()
        AppSettings.OptionSettings.gruzOrderTimer().setValue(true)
        driversOrder(driver, state = "executing")
        val screen = dialogWrapper("TYPE_START_GF_TIMER_MANUALLY")

        clickDialogButton(screen.getString(R.string.start_waiting))

        waitFor("timer running") { order(5001).optInt("timer_state", -1) == OrderTimerHelper.TimerState.RUNNING.state }
    }

    @Test
    fun job34_theClientOfAFinishedOrderIsRated() {
        signIn()
        dialogWrapper("TYPE_RATE_ORDER") { putExtra("EXTRA_ORDER_ID_LONG", 4990L) }
        waitFor("rating dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        fun bar(v: View): RateBarView? = v as? RateBarView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bar(g.getChildAt(it)) } }
        val stars = bar(ShadowDialog.getLatestDialog().window!!.decorView)!!
        stars.set_rating(4f)
        // Each of the five stars is drawn in its own fifth of the bar.
        val drawn = Bitmap.createBitmap(stars.width, stars.height, Bitmap.Config.ARGB_8888).also { stars.draw(android.graphics.Canvas(it)) }
        assertTrue((0 until 5).all { drawn.getPixel(stars.width / 10 * (2 * it + 1), drawn.height / 2) ushr 24 != 0 })

        clickDialogButton(app.getString(R.string.rate_client_send))

        waitFor("rated") { order(4990).optInt("client_rating") == 4 }
    }

    @Test
    fun job35_theDriverCreatesAnOrder() {
        val driver = signIn()
        for (id in listOf(5001L, 5002L)) order(id).put("declined", org.json.JSONArray().put(driver.opt("id_dr")))
        coordinates(driver) // no order of the driver's any more, and none offered
        val screen = open(CreateOrderActivity::class.java)
        for ((name, lat, lng) in listOf(Triple("ул. Тверская, 7", 55.7601, 37.6098), Triple("Курский вокзал", 55.757, 37.6611))) {
            screen.findViewById<View>(R.id.add_address_button).performClick()
            val search = shadowOf(screen).nextStartedActivityForResult
            val place = DriverHome(GeoPoint(lat, lng), "poi", null, "0", name, null, "Москва", null)
            shadowOf(screen).receiveResult(search.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_OBJECT", place))
        }
        waitFor("price") { screen.findViewById<View>(R.id.price_text).isShown }
        println("Screenshot: ${Start.screenshot(screen, "job35")}")

        screen.findViewById<EditText>(R.id.phone_input).setText("79167778899")
        screen.findViewById<View>(R.id.send_button).performClick()

        waitFor("created") { store.where("orders", "client_phone", "79167778899").any { it.optLong("id_dr") == driver.optLong("id_dr") } }
    }

    @Test
    fun job36_anAddressIsFoundByNameAndOnTheMap() {
        signIn()
        val manual = open(FindAddressManuallyActivity::class.java)
        manual.findViewById<EditText>(R.id.view_ed_street).setText("вокзал")
        val list = manual.findViewById<RecyclerView>(R.id.suggestion_list)
        waitFor("places") { Start.texts(list).contains("Павелецкий вокзал") }

        val onMap = open(FindAddressOnMapActivity::class.java)
        onMap.findViewById<View>(R.id.my_location_button).performClick()
        waitFor("closest place") { onMap.findViewById<TextView>(R.id.address_text).text.isNotEmpty() }
    }
}
