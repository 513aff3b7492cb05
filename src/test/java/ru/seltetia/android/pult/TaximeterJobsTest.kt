package ru.seltetia.android.pult

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.activity.TaximeterTicketActivity
import ru.seltetia.android.pult.ui.activity.create_order.OrderPaymentMethodActivity
import unnamed.ExecutingOrders
import unnamed.GeoPoint
import unnamed.OrderParams
import unnamed.ResponseParser
import unnamed.TaximeterHelper
import unnamed.TaximeterTariffHelper
import unnamed.TrackPoint
import unnamed.TrackRecorder
import unnamed.TariffType

/**
 * Jobs 43-44, the taximeter: the driver signs in from the app's start against the stand-in server,
 * the order they execute counts by the taximeter, the main screen starts the driver service, and
 * once the client is in the car the service opens the taximeter, which counts the route Robolectric's
 * location feed drives by the city's tariffs from the server, and closes the order through the
 * ticket with its payments.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TaximeterJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val orderId = 5901L

    /** The time of the last fix: each fix is 10 s after the last, so the location updates (7 s apart at most often) hand it on. */
    private var fixTime = System.currentTimeMillis()

    private fun locate(lat: Double, lon: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fixTime += 10_000
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; accuracy = 5f; time = fixTime; elapsedRealtimeNanos = fixTime * 1_000_000
        })
    }

    /**
     * Order [orderId] (Tverskaya 7 to Leningradsky 37, by the taximeter: "tw" 1) is executed by the
     * driver on the server, which the service's coordinates replies tell the app; then the client
     * gets in and the service opens the taximeter, the car drives [steps] stretches of 350 m north
     * from the pickup, and the trip is counted by the server: the ticket opens.
     */
    private fun taximeterTrip(steps: Int, order: JSONObject.() -> Unit = {}): Pair<TaximeterActivity, TaximeterTicketActivity> {
        val driver = store.find("drivers", "phone", "79001234567")
        store.add("orders", JSONObject().put("ID", orderId).put("city", 1).put("state", "executing").put("id_dr", driver.opt("id_dr"))
            .put("car_class", 1).put("A_IN", "ул. Тверская, 7").put("a_in_city", "Москва").put("A_OUT_1", "Ленинградский пр., 37")
            .put("a_out_city", "Москва").put("X", 55.7601).put("Y", 37.6098).put("X2", 55.7905).put("Y2", 37.5396)
            .put("client_phone", "79161112233").put("price", 100).put("up_v", 1).put("tw", 1).apply(order))
        driver.put("sa", 4)
        Start.signInWithService()
        Start.waitFor("the executing order") { Start.tick(); ExecutingOrders.getExecutingOrder()?.orderId == orderId }
        locate(55.7601, 37.6098)
        driver.put("sa", 22)

        val taximeter = Start.started(TaximeterActivity::class.java)
        Start.waitFor("the city's tariff") { Start.tick(); taximeter.findViewById<TextView>(R.id.tariff_text).text.contains("15") }
        for (i in 1..steps) {
            val counted = TaximeterHelper.routeSummary?.distanceKm ?: 0.0
            locate(55.7601 + i * 0.00315, 37.6098)
            Start.waitFor("stretch $i counted") { Start.tick(); (TaximeterHelper.routeSummary?.distanceKm ?: 0.0) > counted + 0.3 }
        }
        // The screen shows the totals each second; the close stops the count.
        Start.waitFor("the count shown") { Start.tick(); (text(taximeter, R.id.distance_text).substringBefore(" ").replace(',', '.').toDoubleOrNull() ?: 0.0) > steps * 0.35 - 0.05 }
        taximeter.findViewById<View>(R.id.order_button).performClick()
        return taximeter to Start.started(TaximeterTicketActivity::class.java)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun job43_theTaximeterCountsTheRouteByTheServersTariffAndClosesTheOrder() {
        val (taximeter, ticket) = taximeterTrip(steps = 20)
        // 20 stretches of 350 m: 7 km at 15 a km is over the tariff's minimum of 100.
        assertTrue(text(taximeter, R.id.distance_text), text(taximeter, R.id.distance_text).startsWith("7"))
        println("Screenshot: ${Start.screenshot(taximeter, "job43")}")
        val counted = store.find("orders", "ID", orderId).getInt("tx_total")
        assertTrue(counted in 105..115)
        assertTrue(text(ticket, R.id.total_text), text(ticket, R.id.total_text).contains("$counted"))

        ticket.findViewById<View>(R.id.pay_button).performClick()

        Start.waitFor("order closed") { Start.tick(); store.find("orders", "ID", orderId).optString("state") == "closed" }
        assertEquals(counted, store.find("orders", "ID", orderId).getInt("price"))
        Start.waitFor("the taximeter stopped") { Start.tick(); taximeter.isFinishing && !TaximeterHelper.isRunning }
    }

    @Test
    fun job44_theTicketSplitsThePaymentAndTakesTheQrPayment() {
        // The city lets the ticket's payments be edited (the server's option "plttcobr").
        store.find("cities", "id", 1).getJSONObject("plt_sett").put("plttcobr", 1)
        val (_, ticket) = taximeterTrip(steps = 12)
        println("Screenshot: ${Start.screenshot(ticket, "job44")}")

        // The second payment: 30 in Kaspi, chosen on the payment method screen.
        chooseKaspi30(ticket, cashOff = false)
        assertTrue(text(ticket, R.id.payment2_text), text(ticket, R.id.payment2_text).contains("30"))

        // The first payment goes over to QR: the client is shown the server's payment page and pays.
        ticket.findViewById<View>(R.id.pay_qr_button).performClick()
        Start.waitFor("the QR payment page") {
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.data?.toString()?.contains("/qr/qr$orderId") == true }
        }
        assertEquals(11, store.find("orders", "ID", orderId).optInt("pay_type"))
        store.find("orders", "ID", orderId).put("paid", true)

        ticket.findViewById<View>(R.id.pay_button).performClick()

        Start.waitFor("order closed") { Start.tick(); store.find("orders", "ID", orderId).optString("state") == "closed" }
        val closed = store.find("orders", "ID", orderId)
        assertEquals("KASPI", closed.optString("pay_type_2"))
        assertEquals(30, closed.optInt("price_b"))
    }

    /** On the ticket's payment method screen: Kaspi (row 2) with 30, then cash (row 0) tapped off if [cashOff]; the choice goes back. */
    private fun chooseKaspi30(ticket: Activity, cashOff: Boolean) {
        ticket.findViewById<View>(R.id.edit_payment_button).performClick()
        val request = shadowOf(ticket).nextStartedActivityForResult
        val methods = Robolectric.buildActivity(OrderPaymentMethodActivity::class.java, request.intent).setup().get()
        val list = methods.findViewById<RecyclerView>(R.id.list)
        list.getChildAt(2).performClick()
        methods.findViewById<EditText>(R.id.activity_edit_page_text_edit).setText("30")
        if (cashOff) list.getChildAt(0).performClick()
        shadowOf(methods).clickMenuItem(R.id.action_done)
        shadowOf(ticket).receiveResult(request.intent, shadowOf(methods).resultCode, shadowOf(methods).resultIntent)
    }

    @Test
    fun job44_aSecondMethodLeftAloneBecomesTheTicketsPayment() {
        store.find("cities", "id", 1).getJSONObject("plt_sett").put("plttcobr", 1)
        val (_, ticket) = taximeterTrip(steps = 12)

        // Kaspi with 30 as the second payment, then cash, the first, is tapped off: Kaspi alone is left.
        chooseKaspi30(ticket, cashOff = true)

        assertTrue(text(ticket, R.id.payment1_text), text(ticket, R.id.payment1_text).startsWith("Kaspi"))
    }

    @Test
    fun aTripOverTheClientsLimitIsNotClosed() {
        val (_, ticket) = taximeterTrip(steps = 4) { put("trip_limit", 50) }
        Start.waitFor("the limit notice") { Start.tick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()

        ticket.findViewById<View>(R.id.pay_button).performClick()

        Start.waitFor("the limit notice again") { Start.tick(); ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("executing", store.find("orders", "ID", orderId).optString("state"))
    }

    @Test
    fun job43_tariffsTheServerChangesAreLoadedAgain() {
        Start.signIn()
        val loaded = java.util.concurrent.atomic.AtomicInteger()
        val tariffs = TaximeterTariffHelper(object : TaximeterTariffHelper.TariffListener {
            override fun onLoadStart() {}
            override fun onLoadError() {}
            override fun onTariffsLoaded(hasChanges: Boolean) { loaded.incrementAndGet() }
        })
        tariffs.loadTariffs(1)
        Start.waitFor("tariffs") { loaded.get() == 1 }
        // The server raises the district minimum of car class 1 to 150 (district tariffs version 2).
        val row = store.find("taximeter_tariffs", "city", 1)
        row.getJSONObject("v").put("d", 2)
        row.getJSONArray("d").getJSONObject(0).put("ml", 150)
        // The reload refreshIfStale starts once the tariffs are 5 minutes old, asked for at once here.
        tariffs.loadTariffs(1)
        Start.waitFor("tariffs loaded again") { loaded.get() == 2 }
        val params = OrderParams(GeoPoint(55.7601, 37.6098), orderId, 1, 1200, 3, 1, 0, null, 0, emptySet(), 0.0, true)
        assertEquals(150, tariffs.findTariff(params, GeoPoint(55.76, 37.61))!!.minFinalPrice)
    }

    @Test
    fun theCountFollowsTheTariffZonesAndCapsGpsJumps() {
        Start.signIn()
        // The city's tariffs as the server gives them: the airport zone's tariff inside it, else the district's.
        val tariffs = TaximeterTariffHelper(object : TaximeterTariffHelper.TariffListener {
            override fun onLoadStart() {}
            override fun onLoadError() {}
            override fun onTariffsLoaded(hasChanges: Boolean) {}
        })
        tariffs.loadTariffs(1)
        val params = OrderParams(GeoPoint(55.7601, 37.6098), orderId, 1, 1200, 3, 1, 0, null, 0, emptySet(), 0.0, true)
        Start.waitFor("tariffs") { tariffs.isCacheValid(1) }
        assertEquals(900, tariffs.findTariff(params, GeoPoint(55.97, 37.41))!!.minFinalPrice)
        assertEquals(100, tariffs.findTariff(params, GeoPoint(55.76, 37.61))!!.minFinalPrice)

        // A spec tariff: 2 km and 5 minutes included, then 20 a km and 10 a minute, supply 50.
        val json = JSONObject().put("status", 1).put("array", org.json.JSONArray().put(JSONObject().put("id", orderId).put("tp", 1)
            .put("d", "2024-05-01").put("t", "12:00:00").put("tw", 3).put("spec_tariff", JSONObject().put("ml", 100)
                .put("p_minimum", 50).put("p_km", 20).put("p_min", 10).put("km_min", 2).put("min_min", 5))))
        val order = ResponseParser.parseOrders(json, true).first()
        val meter = TrackRecorder(order, order.specTariff!!, TariffType.SPEC_TARIFF)
        val start = 1_700_000_000_000L
        // 3 km over 10 minutes, in 300 m stretches of a minute each, then a jump of 5 km in a second.
        var prev = TrackPoint(55.75, 37.61, start)
        for (i in 1..10) {
            val next = TrackPoint(55.75 + i * 0.0027, 37.61, start + i * 60_000)
            meter.onLocationChanged(next, prev, order.specTariff!!)
            prev = next
        }
        assertEquals(3.0, meter.getDistanceKm(), 0.01)
        // 1 km and 5 minutes paid: 20 + 50 + the supply.
        assertEquals(120, meter.getTotalPrice())
        // The jump counts as a second's drive at 40 km/h.
        val before = meter.getDistanceKm()
        meter.onLocationChanged(TrackPoint(prev.lat + 0.045, prev.lng, prev.timestamp + 1000), prev, order.specTariff!!)
        assertEquals(before + 0.0111, meter.getDistanceKm(), 0.0005)
    }
}
