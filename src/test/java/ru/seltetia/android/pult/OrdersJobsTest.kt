package ru.seltetia.android.pult

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tap2go.softpos.PaymentTerminalActivity
import java.io.File
import java.time.Duration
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
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.activity.ConfirmOrderActivity
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import ru.seltetia.android.pult.ui.activity.FindAddressOnMapActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.OrderParkingsActivity
import ru.seltetia.android.pult.ui.activity.create_order.CreateOrderActivity
import ru.seltetia.android.pult.ui.dialog.BookOrderDialog
import ru.seltetia.android.pult.ui.dialog.CloseOrderDialog
import ru.seltetia.android.pult.ui.dialog.ConfirmOrderF2Dialog
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.dialog.SendTicketDialog
import ru.seltetia.android.pult.ui.view.RateBarView
import unnamed.NotificationHelper
import unnamed.DriverStatus

/**
 * Jobs 20-36, the order's life: the driver signs in from the app's start against the stand-in
 * server, and the driver service the main screen starts runs as Android runs it. An order comes as
 * the server gives it (an offer in the coordinates reply, the driver's order lists, the reply to a
 * status change) and its screens open as the app opens them: from the service, the orders tab's
 * rows and pages, the status notification's buttons and the screens' own buttons.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class OrdersJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val cargoDriver = "79005550011"

    private fun order(id: Long) = store.find("orders", "ID", id)

    /** Order [id] is the driver's ([state]) and the server has the driver on line status [sa]. */
    private fun give(id: Long, state: String, sa: DriverStatus, phone: String = "79001234567") {
        val driver = store.find("drivers", "phone", phone)
        order(id).put("state", state).put("id_dr", driver.opt("id_dr"))
        driver.put("sa", sa.code)
    }

    /** The server's menu and option settings of the driver's city ("plt_sett") switch [keys] on. */
    private fun cityAllows(city: Int, vararg keys: String) {
        for (key in keys) store.find("cities", "id", city).getJSONObject("plt_sett").put(key, 1)
    }

    /**
     * Signs in from the launcher on a phone with GPS on; the main screen starts the driver service
     * once location is allowed, and it runs as Android runs it. The server has the driver on the
     * line unless a test set the status, and the test goes on once the status notification shows
     * that status (but for an offer, whose reply carries no status).
     */
    private fun driver(phone: String = "79001234567", offer: Boolean = false): MainActivity {
        val row = store.find("drivers", "phone", phone)
        if (!row.has("sa")) row.put("sa", DriverStatus.SELECTION_ORDER.code)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = Start.signInWithService(phone)
        val status = app.getString(DriverStatus.fromCode(row.optInt("sa")).getDescriptionRes())
        if (!offer) Start.waitFor("«$status» in the notification", { labels(notification()).map { it.text } }) {
            labels(notification()).any { it.text.toString() == status }
        }
        return main
    }

    private var fixAt = SystemClock.elapsedRealtimeNanos()

    /** The phone's GPS reports the position (a fix every 10 s) until the app has it. */
    private fun locate(lat: Double, lon: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Start.waitFor("the position in the app") {
            LocationHelper.recentLocation?.latitude == lat || false.also {
                shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                    latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
                    elapsedRealtimeNanos = (fixAt + 10_000_000_000).also { fixAt = it }
                })
            }
        }
    }

    /** The service's status notification as the notification shade shows it (its views). */
    private fun notification(): View = FrameLayout(app).apply {
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NotificationHelper.NOTIF_ID)
            ?.bigContentView?.let { addView(it.apply(app, this)) }
    }

    private fun labels(v: View): List<TextView> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { labels(v.getChildAt(it)) }
        v is TextView -> listOf(v)
        else -> emptyList()
    }

    /** Taps the status notification's button that reads [text]. */
    private fun tapNotification(text: String) {
        lateinit var button: TextView
        Start.waitFor("«$text» in the notification", { labels(notification()).map { it.text } }) {
            labels(notification()).firstOrNull { it.text.toString() == text }?.also { button = it } != null
        }
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drops the screens started so far, so that [Start.started] gives the one a tap starts next. */
    private fun forgetStarted() {
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    /** The orders tab's page titled [page] (its tab tapped), showing [text]. */
    private fun ordersPage(main: MainActivity, page: String?, text: String): View {
        Start.tab(main, R.id.page_orders)
        if (page != null) Start.clickText(main.findViewById(R.id.tabs), page)
        val pager = main.findViewById<View>(R.id.pager)
        Start.waitFor("«$text» on the orders tab", { Start.texts(pager) }) { Start.texts(pager).any { it.contains(text) } }
        return pager
    }

    /** The details the tap on the orders tab's row showing [text] (on its page [page]) opens. */
    private fun details(main: MainActivity, text: String, page: String? = null): DetailsOrderActivity {
        val pager = ordersPage(main, page, text)
        forgetStarted()
        Start.clickText(pager, text)
        return Start.started(DetailsOrderActivity::class.java)
    }

    /** The text [view] draws (the offer screen's button draws its label itself, it is no TextView). */
    private fun drawnText(view: View): String {
        val drawn = StringBuilder()
        view.draw(object : Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: CharSequence, start: Int, end: Int, x: Float, y: Float, paint: Paint) { drawn.append(text, start, end) }
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.append(text) }
            override fun drawText(text: CharArray, index: Int, count: Int, x: Float, y: Float, paint: Paint) { drawn.append(text, index, count) }
            override fun drawTextRun(text: CharSequence, start: Int, end: Int, contextStart: Int, contextEnd: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { drawn.append(text, start, end) }
            override fun drawTextRun(text: CharArray, index: Int, count: Int, contextIndex: Int, contextCount: Int, x: Float, y: Float, isRtl: Boolean, paint: Paint) { drawn.append(text, index, count) }
        })
        return drawn.toString()
    }

    @Test
    fun job20_anOfferIsAcceptedOnTheOfferScreen() {
        // The offer screen asks to lift the lock screen; on a locked phone that waits for the driver.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        driver(offer = true)
        val screen = Start.started(ConfirmOrderActivity::class.java)
        assertTrue(Start.shows(screen, "Тверская"))
        println("Screenshot: ${Start.screenshot(screen, "job20")}")

        Thread.sleep(1100) // a tap in the screen's first second is taken for an accident
        val button = screen.findViewById<View>(R.id.confirm_button)
        button.performClick()
        // The server's reply is posted to the main thread, so until it runs the request is in flight.
        assertEquals(screen.getString(R.string.wait_dots), drawnText(button))

        Start.waitFor("accepted") { order(5001).optLong("id_dr") == 101L }
        assertEquals(DriverStatus.NOT_ARRIVED.code, store.find("drivers", "id_dr", 101).optInt("sa"))
        Start.waitFor("the accept label after the reply", { drawnText(button) }) { drawnText(button) == "ПРИНЯТЬ" }
    }

    @Test
    fun job20_aTapInTheOffersFirstSecondIsNotTaken() {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        driver(offer = true)
        val screen = Start.started(ConfirmOrderActivity::class.java)

        screen.findViewById<View>(R.id.confirm_button).performClick()
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("free", order(5001).optString("state"))
    }

    @Test
    fun job20_anOrderForTomorrowIsTakenForTomorrow() {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        order(5001).put("on_tomorrow", true)
        driver(offer = true)
        val screen = Start.started(ConfirmOrderActivity::class.java)

        Thread.sleep(1100)
        screen.findViewById<View>(R.id.confirm_button).performClick()

        Start.waitFor("taken for tomorrow") { order(5001).optBoolean("tomorrow") && order(5001).optLong("id_dr") == 101L }
    }

    @Test
    fun job21_anF2OfferIsAccepted() {
        order(5001).put("f2", true)
        driver(offer = true)
        val screen = Start.started(ConfirmOrderF2Dialog::class.java)

        screen.findViewById<View>(R.id.accept_button).performClick()

        Start.waitFor("accepted") { order(5001).optString("state") == "taken" && order(5001).optLong("id_dr") == 101L }
    }

    @Test
    fun job22_aBookedOrderIsConfirmed() {
        // The dispatcher asks to confirm the driver's booked order in the coordinates reply (sts 83).
        give(5002, "booked", DriverStatus.SELECTION_ORDER)
        order(5002).put("ask_confirm", true)
        driver(offer = true)
        val screen = Start.started(BookOrderDialog::class.java)

        // The dialog's confirm_button closes it ("Отмена"); cancel_button reads "Подтвердить".
        screen.findViewById<View>(R.id.cancel_button).performClick()

        Start.waitFor("booking confirmed") { order(5002).optBoolean("book_confirmed") }
    }

    @Test
    fun job23_theDetailsMakeAnOrderTheExecutingOne() {
        give(5001, "taken", DriverStatus.NOT_ARRIVED)
        give(5002, "taken", DriverStatus.NOT_ARRIVED)
        val screen = details(driver(), "Курский вокзал")
        println("Screenshot: ${Start.screenshot(screen, "job23")}")

        assertTrue(screen.findViewById<View>(R.id.set_executing_button).isShown)
        screen.findViewById<View>(R.id.set_executing_button).performClick()
        Start.clickDialog(screen.getString(R.string.global_yes))

        Start.waitFor("executing") { order(5002).optString("state") == "executing" }
    }

    @Test
    fun job23_checkingACargoOrdersPaymentSaysThePaymentCame() {
        // The cargo order is paid by QR code and carries option 98 ("o": the option bits, "1b97" is
        // option 98 alone); the client has paid it.
        give(6001, "executing", DriverStatus.CLIENT_IN_CAR, cargoDriver)
        order(6001).put("pay_type", 11).put("o", "1b97").put("paid", true)
        val screen = details(driver(cargoDriver), "Невский")

        val button = screen.findViewById<View>(R.id.check_payment_button)
        assertTrue("the check-payment button is shown", button.isShown)
        button.performClick()

        val done = app.getString(R.string.global_payment_done)
        Start.waitFor("«$done» toast", { ShadowToast.getTextOfLatestToast() ?: "no toast" }) { ShadowToast.getTextOfLatestToast() == done }
    }

    @Test
    fun job24_theOrdersTabListsTheActiveOrdersAndOpensTheirDetails() {
        give(5001, "taken", DriverStatus.NOT_ARRIVED)
        val main = driver()
        val screen = details(main, "Тверская")
        println("Screenshot: ${Start.screenshot(main, "job24")}")

        assertTrue(Start.shows(screen, "5001"))
    }

    @Test
    fun job25_theOrdersTabsListTheCompletedAndTheCancelledOrders() {
        declined()
        val main = driver()
        ordersPage(main, "Выполненные", "Арбат")
        ordersPage(main, "Отменённые", "Варварка")
    }

    @Test
    fun job26_arrivingIsReportedFromTheNotificationOnceThePhoneKnowsWhereItIs() {
        give(5001, "taken", DriverStatus.NOT_ARRIVED)
        driver()
        val arrived = app.getString(R.string.f_orders_status__arrived_short)

        tapNotification(arrived) // no position fix yet: the app refuses before asking the server
        Thread.sleep(1500)
        assertEquals(DriverStatus.NOT_ARRIVED.code, store.find("drivers", "id_dr", 101).optInt("sa"))

        locate(55.7601, 37.6098)
        tapNotification(arrived)
        Start.waitFor("arrived") { store.find("drivers", "id_dr", 101).optInt("sa") == DriverStatus.ARRIVED.code }
    }

    /** The driver taps «Закрыть заказ» in the notification; the server's close reply opens the close screen. */
    private fun closeFromNotification(): CloseOrderDialog {
        tapNotification(app.getString(R.string.btn_close_order))
        return Start.started(CloseOrderDialog::class.java)
    }

    @Test
    fun job27_theOrderIsClosedAsPaidFromTheNotification() {
        give(5001, "executing", DriverStatus.CLIENT_IN_CAR)
        driver()
        val screen = closeFromNotification()
        println("Screenshot: ${Start.screenshot(screen, "job27")}")

        screen.findViewById<View>(R.id.order_paid_confirmation_parent).performClick()
        screen.findViewById<View>(R.id.button_close_order).performClick()

        Start.waitFor("closed") { order(5001).optString("state") == "closed" && order(5001).optBoolean("paid") }
    }

    @Test
    fun job27_aParkingIsAddedToTheOrder() {
        cityAllows(1, "pltopre")
        give(5001, "executing", DriverStatus.CLIENT_IN_CAR)
        val details = details(driver(), "Тверская")
        Start.clickText(details.findViewById(R.id.data_list), details.getString(R.string.details_additional_services))
        val screen = Start.started(OrderParkingsActivity::class.java)
        Start.waitFor("parking types") { screen.findViewById<View>(R.id.content_layout).isShown }

        screen.findViewById<EditText>(R.id.price_input).setText("120")
        screen.findViewById<View>(R.id.add_button).performClick()
        screen.findViewById<View>(R.id.save_button).performClick()

        Start.waitFor("parking saved") { order(5001).optInt("parking_total") == 120 }
    }

    @Test
    fun job28_cardPaymentInTheCarGoesToTheTerminalAppAndItsReceiptIsSent() {
        order(5001).put("pay_type", 5)
        give(5001, "executing", DriverStatus.CLIENT_IN_CAR)
        driver()
        val screen = closeFromNotification()

        screen.findViewById<View>(R.id.button_lifepay).performClick()

        val terminal = shadowOf(screen).nextStartedActivity
        assertEquals("lifepay", terminal.data!!.scheme)
        assertEquals(PaymentTerminalActivity::class.java.name, app.packageManager.resolveActivity(terminal, 0)!!.activityInfo.name)
        // The terminal app tells that the payment is done; the service sends the order's receipt.
        app.sendBroadcast(Intent("com.tap2go.softpos.payment.NOTIFICATION").putExtra("Notification", "FINISHED"))
        Start.waitFor("receipt sent") { order(5001).has("ticket_sent") }
    }

    @Test
    fun job28_theReceiptIsSentToTheClient() {
        cityAllows(1, "pltast2")
        declined()
        val screen = details(driver(), "Арбат", "Выполненные")
        screen.findViewById<View>(R.id.send_ticket_button).performClick()
        val ticket = Start.started(SendTicketDialog::class.java)

        ticket.findViewById<EditText>(R.id.view_phone_number).setText("79165556677")
        ticket.findViewById<View>(R.id.submit_button).performClick()

        Start.waitFor("receipt sent") { order(4990).optString("ticket_to") == "79165556677" }
    }

    @Test
    fun job29_theDocumentsAskedForBeforeTheCloseAreUploaded() {
        give(6001, "executing", DriverStatus.CLIENT_IN_CAR, cargoDriver)
        val main = driver(cargoDriver)
        forgetStarted()
        tapNotification(app.getString(R.string.btn_close_order))
        Start.started(DialogWrapper::class.java)
        Start.clickDialog(app.getString(R.string.btn_documents))
        val screen = Start.started(OrderDocumentsActivity::class.java)
        val photo = File(app.cacheDir, "doc.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }

        val slot = screen.findViewById<RecyclerView>(R.id.documents_list).getChildAt(0)
        slot.findViewById<View>(R.id.document_gallery).performClick()
        val gallery = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        Start.waitFor("photo taken") { slot.findViewById<View>(R.id.document_remove).isShown }
        screen.findViewById<View>(R.id.send_button).performClick()

        // The first document (TTN 1) is bit 0 of what the order's data then say was sent: the
        // details, refreshed, offer only the other three.
        Start.waitFor("uploaded") { order(6001).optInt("sent_docs") == 1 }
        val details = details(main, "Невский")
        shadowOf(details).clickMenuItem(R.id.menu_refresh)
        Start.waitFor("refreshed") { !details.findViewById<View>(R.id.loading_progress).isShown }
        forgetStarted()
        details.findViewById<View>(R.id.documents_button).performClick()
        assertEquals(listOf(2, 3, 4), Start.started(OrderDocumentsActivity::class.java).intent.getIntArrayExtra("EXTRA_DOCS_IDS")!!.toList())
    }

    @Test
    fun job30_theRouteOfferedWhenTheClientGetsInGoesToTheNavigator() {
        cityAllows(1, "pltbra")
        give(5001, "executing", DriverStatus.ARRIVED)
        driver()
        locate(55.7601, 37.6098)
        forgetStarted()
        tapNotification(app.getString(R.string.f_orders_status__client_in_car_short))
        locate(55.7606, 37.6098) // the car moves off
        // The app hears its new status in the reply to the car's next report (within 25 s while it stands).
        Start.waitForTick("the car's next report") { store.find("drivers", "id_dr", 101).optDouble("X") == 55.7606 }
        Start.started(DialogWrapper::class.java)

        Start.clickDialog(app.getString(R.string.btn_route))

        Start.waitFor("navigator") { shadowOf(app).peekNextStartedActivity()?.data?.toString()?.contains("55.7905") == true }
    }

    @Test
    fun job31_theClientIsCalledFromTheDetails() {
        give(5001, "taken", DriverStatus.NOT_ARRIVED)
        val screen = details(driver(), "Тверская")
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        forgetStarted()

        screen.findViewById<View>(R.id.call_button).performClick()

        Start.waitFor("dialer") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("tel:79161112233", shadowOf(app).nextStartedActivity.data.toString())
    }

    @Test
    fun job32_paidWaitingOnTheWayIsStartedAndStopped() {
        cityAllows(1, "pltopwait")
        give(5001, "executing", DriverStatus.CLIENT_IN_CAR)
        val screen = details(driver(), "Тверская")

        val button = screen.findViewById<View>(R.id.waiting_button)
        assertTrue(button.isShown)
        button.performClick()
        Start.waitFor("waiting started") { order(5001).has("pw_start") && button.isEnabled }
        button.performClick()
        Start.waitFor("waiting stopped") { !order(5001).has("pw_start") }
    }

    @Test
    fun job33_theCargoTimerRunsFromTheLoadingsStart() {
        cityAllows(2, "pltgot")
        give(6001, "executing", DriverStatus.ARRIVED, cargoDriver)
        driver(cargoDriver)
        locate(59.9357, 30.3256)

        tapNotification(app.getString(R.string.f_orders_status__client_in_car_short))

        Start.waitFor("timer running") { order(6001).optInt("timer_state", -1) == 0 }
        // The notification counts from the start the server gave ("Осталось: 00:05", not hours since 1970).
        val left = Regex(app.getString(R.string.notification_order_timer_left) + " \\d\\d:\\d\\d\n")
        Start.waitFor("the time left", { labels(notification()).map { it.text } }) {
            labels(notification()).any { left.containsMatchIn(it.text) }
        }
    }

    @Test
    fun job34_theClientOfACancelledOrderIsRated() {
        cityAllows(1, "pltaco2")
        order(5001).put("can_rate", true)
        give(5001, "executing", DriverStatus.CLIENT_IN_CAR)
        val main = driver()
        val details = details(main, "Тверская")
        details.findViewById<View>(R.id.actions_button).performClick()
        Start.clickDialog(app.getString(R.string.order_action_cancel))
        Start.clickDialog(app.getString(R.string.choose))
        Start.waitFor("cancel reasons") { Start.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Клиент не вышел") }
        Start.clickDialog("Клиент не вышел")
        Start.clickDialog(app.getString(R.string.choose))
        Start.waitFor("cancelled") { order(5001).optString("state") == "canceled" }

        // The cancelled order's row offers the client's rating: the driver taps the fourth of five stars.
        val page = ordersPage(main, "Отменённые", "Тверская")
        lateinit var bar: RateBarView
        Start.waitFor("rating stars") {
            fun find(v: View): RateBarView? = (v as? RateBarView)?.takeIf { it.isShown }
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(page)?.also { bar = it } != null
        }
        // Each of the five stars is drawn in its own fifth of the bar.
        val drawn = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888).also { bar.draw(android.graphics.Canvas(it)) }
        assertTrue((0 until 5).all { drawn.getPixel(bar.width / 10 * (2 * it + 1), drawn.height / 2) ushr 24 != 0 })
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.width * 0.7f, bar.height / 2f, 0))
        }
        Start.clickDialog(app.getString(R.string.rate_client_send))

        Start.waitFor("rated") { order(5001).optInt("client_rating") == 4 }
    }

    /**
     * The create screen's «add address»: the search screen it opens, [query] typed, the row showing
     * [place] tapped, then the row of [house] if the place has houses (or, [typed], [house] typed in
     * the house field and searched); the search's result goes back.
     */
    private fun addAddress(create: CreateOrderActivity, query: String, place: String, house: String? = null, typed: Boolean = false) {
        create.findViewById<View>(R.id.add_address_button).performClick()
        val asked = shadowOf(create).nextStartedActivityForResult
        val search = Start.started(FindAddressManuallyActivity::class.java)
        search.findViewById<EditText>(R.id.view_ed_street).setText(query)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the search waits for the typing to stop
        val list = search.findViewById<RecyclerView>(R.id.suggestion_list)
        for (row in listOfNotNull(place, house)) {
            Start.waitFor("«$row» found", { Start.texts(list) }) { Start.texts(list).contains(row) }
            if (typed && row == house) {
                search.findViewById<EditText>(R.id.view_ed_house).setText(house)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) // the houses are filtered after 10 ms
                search.findViewById<View>(R.id.search_button).performClick()
            } else Start.clickText(list, row)
        }
        shadowOf(create).receiveResult(asked.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }

    /** Orders 5001 and 5002 were turned down by the driver: nothing is offered while the driver creates one. */
    private fun declined() {
        for (id in listOf(5001L, 5002L)) order(id).put("declined", org.json.JSONArray().put(101))
    }

    @Test
    fun job35_theDriverCreatesAnOrder() {
        createOrder(typed = false)
    }

    @Test
    fun job35_aHouseTypedInTheHouseFieldIsKept() {
        createOrder(typed = true)
    }

    /** The driver creates an order from ул. Тверская, 7 (the house's row tapped, or [typed] and searched) to Курский вокзал. */
    private fun createOrder(typed: Boolean) {
        declined()
        val main = driver()
        Start.profileTile(main, app.getString(R.string.menu_create_order))
        val screen = Start.started(CreateOrderActivity::class.java)
        addAddress(screen, "Тверская", "ул. Тверская", "7", typed)
        addAddress(screen, "Курский", "Курский вокзал")
        Start.waitFor("price") { screen.findViewById<View>(R.id.price_text).isShown }
        println("Screenshot: ${Start.screenshot(screen, "job35")}")

        screen.findViewById<EditText>(R.id.phone_input).setText("79167770000")
        screen.findViewById<View>(R.id.send_button).performClick()

        Start.waitFor("created") { store.where("orders", "client_phone", "79167770000").any { it.optLong("id_dr") == 101L } }
        // The pickup as the driver chose it, house number and all.
        assertEquals("ул. Тверская, 7", store.where("orders", "client_phone", "79167770000").single().optString("A_IN"))
    }

    @Test
    fun job36_anAddressIsFoundByNameAndOnTheMap() {
        declined()
        val main = driver()
        Start.profileTile(main, app.getString(R.string.menu_create_order))
        val create = Start.started(CreateOrderActivity::class.java)
        create.findViewById<View>(R.id.add_address_button).performClick()
        val manual = Start.started(FindAddressManuallyActivity::class.java)
        manual.findViewById<EditText>(R.id.view_ed_street).setText("вокзал")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = manual.findViewById<RecyclerView>(R.id.suggestion_list)
        Start.waitFor("places") { Start.texts(list).contains("Павелецкий вокзал") }

        shadowOf(manual).clickMenuItem(R.id.menu_item_find_address_manually_map)
        val onMap = Start.started(FindAddressOnMapActivity::class.java)
        onMap.findViewById<View>(R.id.my_location_button).performClick()
        Start.waitFor("closest place") { onMap.findViewById<TextView>(R.id.address_text).text.isNotEmpty() }
    }
}
