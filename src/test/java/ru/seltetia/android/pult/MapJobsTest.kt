package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.ui.activity.DriversQueueDetailingActivity
import ru.seltetia.android.pult.ui.activity.HeatMapsActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.MinimalkasActivity
import ru.seltetia.android.pult.ui.fragment.layers.LayerCoefficientsFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerDriversMapFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerMinimalkasFragment
import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.fragment.main.orders.OrdersPagerFragment
import unnamed.AppSettings
import unnamed.BadgeItem
import unnamed.GazStationsFragment
import unnamed.LayerAdapter
import unnamed.MapLayer
import unnamed.PresetLocations
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.WorkStatusManager

/**
 * Jobs 8-19, the main screen and the map's layers: the driver signs in from the app's start against
 * the stand-in server, the main screen opens on the map tab, and each layer chosen through the
 * layers button shows on the map (the renderer's stand-in keeps what is drawn) what the server holds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** The free orders are held by another driver's offer, so no offer interrupts the map. */
    @Before
    fun noOffers() {
        for (id in listOf(5001L, 5002L)) store.find("orders", "ID", id).put("offered_to", 999).put("offered_until", Long.MAX_VALUE)
    }

    @After
    fun stop() {
        // The screens are closed as the driver leaves them, so their layers stop asking the server.
        screens.reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    private fun waitFor(what: String, shown: () -> Any = {}, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what ${shown()}")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone and the SMS code (see SignInTest); the main screen the app opens then. */
    private fun signIn(phone: String = "79001234567"): MainActivity {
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
        return started(MainActivity::class.java).also { waitFor("the map tab") { mapFragment(it)?.view != null } }
    }

    private fun <T : Activity> started(screen: Class<T>): T {
        lateinit var intent: Intent
        waitFor(screen.simpleName) {
            generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
                ?.also { intent = it } != null
        }
        return Robolectric.buildActivity(screen, intent).also { screens.add(it) }.setup().get()
    }

    private fun mapFragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("MAP") as? MainMapFragment

    /** What the map renderer's stand-in holds: its markers, polygons or tile overlays. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> drawn(main: MainActivity, what: String): List<T> {
        val map = MapView::class.java.getDeclaredField("map").apply { isAccessible = true }.get(main.findViewById(R.id.map_view))
        return ArrayList(GoogleMap::class.java.getDeclaredField(what).apply { isAccessible = true }.get(map) as List<T>)
    }

    private fun markerAt(main: MainActivity, lat: Double, lng: Double) =
        drawn<Marker>(main, "markers").any { near(it.position, lat, lng) }

    private fun near(p: LatLng, lat: Double, lng: Double) = Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4

    /** Opens the overlay of the layers button and clicks the layer's row (or the [view] in it). */
    private fun pick(main: MainActivity, layer: MapLayer, view: Int? = null) {
        main.findViewById<View>(R.id.action_button).performClick()
        waitFor("the layers") { main.findViewById<RecyclerView>(R.id.l_recycler)?.childCount ?: 0 > 0 }
        val list = main.findViewById<RecyclerView>(R.id.l_recycler)
        val adapter = list.adapter as LayerAdapter
        val position = (0 until adapter.itemCount).first { adapter.getItem(it)?.layer == layer }
        list.scrollToPosition(position)
        waitFor("$layer in the list") { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (view == null) row else row.findViewById(view)).performClick()
    }

    /** The layer's fragment on the map, once it is shown. */
    private fun layerOnMap(main: MainActivity, layer: MapLayer): Fragment {
        lateinit var fragment: Fragment
        waitFor("the $layer layer") {
            mapFragment(main)!!.childFragmentManager.findFragmentByTag(layer.name)?.also { fragment = it }?.view != null
        }
        assertEquals(layer, MainMapFragment.getCurrentLayer())
        return fragment
    }

    private fun chooseLayer(main: MainActivity, layer: MapLayer): Fragment {
        pick(main, layer)
        return layerOnMap(main, layer)
    }

    @Test
    fun job08_mainScreenOpensOnTheMapAndSwitchesItsFourTabs() {
        val main = signIn()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertEquals(4, tabs.menu.size())
        val pages = mapOf(R.id.page_orders to OrdersPagerFragment::class.java, R.id.page_messages to MainMessagesFragment::class.java,
            R.id.page_profile to MainProfileFragment::class.java)
        for ((item, page) in pages) {
            tabs.selectedItemId = item
            waitFor(page.simpleName) { main.supportFragmentManager.fragments.any { page.isInstance(it) && it.isVisible } }
        }
        main.onBackPressed()
        waitFor("back on the map") { tabs.selectedItemId == R.id.page_map && mapFragment(main)?.isVisible == true }
        Start.screenshot(main, "job08-main")
    }

    @Test
    fun job09_theMapShowsTheCarWhereItsFixIs() {
        val main = signIn()
        // The location provider hands the app's location helper a fix, as it does in the driver's service.
        LocationHelper(app).onLocationChanged(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 55.7512; longitude = 37.6184; accuracy = 5f; time = System.currentTimeMillis()
        })
        waitFor("the car marker") { markerAt(main, 55.7512, 37.6184) }
        Start.screenshot(main, "job09-map")
    }

    @Test
    fun job10_theMapOpensOnTheDefaultLayerAndAnotherIsChosen() {
        val main = signIn()
        layerOnMap(main, MapLayer.COEFFICIENT)
        chooseLayer(main, MapLayer.DRIVERS_MAP)
        assertTrue(mapFragment(main)!!.childFragmentManager.findFragmentByTag(MapLayer.COEFFICIENT.name) == null)

        pick(main, MapLayer.MINIMALKI, R.id.layer_default)
        assertEquals(MapLayer.MINIMALKI, MapLayer.getDefaultLayer())
        main.onBackPressed()
        waitFor("the overlay closed") { main.findViewById<View>(R.id.l_recycler) == null }
        pick(main, MapLayer.DRIVERS_MAP)
        waitFor("no layer") { mapFragment(main)!!.childFragmentManager.findFragmentById(R.id.frame) == null }
        assertEquals(MapLayer.NONE, MainMapFragment.getCurrentLayer())
    }

    @Test
    fun job11_theCoefficientsLayerDrawsTheServersHexagons() {
        val main = signIn()
        val layer = layerOnMap(main, MapLayer.COEFFICIENT) as LayerCoefficientsFragment
        val rows = store.where("coefficients", "city", 1).filter { it.optInt("car_class") == 1 }
        waitFor("the hexagons") { drawn<Any>(main, "tileOverlays").isNotEmpty() && layer.presenter.currentItem?.hexos?.size == rows.size }
        Start.screenshot(main, "job11-coefficients")
    }

    @Test
    fun job12_theDriversMapShowsTheOtherDriversOnly() {
        val main = signIn()
        val other = store.find("drivers", "phone", "79007654321")
        chooseLayer(main, MapLayer.DRIVERS_MAP) as LayerDriversMapFragment
        waitFor("the other driver") { markerAt(main, other.getDouble("X"), other.getDouble("Y")) }
        assertEquals(1, drawn<Marker>(main, "markers").size)
    }

    @Test
    fun job13_minimalFaresShowTheirZonesAndList() {
        val main = signIn()
        val layer = chooseLayer(main, MapLayer.MINIMALKI) as LayerMinimalkasFragment
        val zones = store.where("minimalkas", "city", 1)
        waitFor("the zones", { drawn<Polygon>(main, "polygons").size }) { drawn<Polygon>(main, "polygons").size == zones.size }
        layer.requireView().findViewById<View>(R.id.open_button).performClick()
        val list = started(MinimalkasActivity::class.java)
        waitFor("the list") { Start.texts(list.window.decorView).containsAll(zones.map { it.getString("n") }) }
    }

    /** A pool layer shows a marker at each pickup of the pool's orders of the driver's city. */
    private fun poolLayer(layer: MapLayer, pool: String) {
        val main = signIn()
        RequestSender.send(PultRequests.sendCoordinates(null))
        waitFor("the pools' hash") { !WorkStatusManager.HashState.ilsHash.isNullOrEmpty() }
        chooseLayer(main, layer)
        val orders = store.where("orders", "pool", pool).filter { it.optString("state") == "pool" }
        assertTrue(orders.isNotEmpty())
        waitFor("$pool orders", { drawn<Marker>(main, "markers").map { it.position } }) { orders.all { markerAt(main, it.getDouble("X"), it.getDouble("Y")) } }
        Start.screenshot(main, "layer-$pool")
    }

    @Test
    fun job14_theHotOrdersLayerShowsTheHotPool() = poolLayer(MapLayer.HOT_ORDERS, "ils")

    @Test
    fun job15_theOpenOrdersLayerShowsTheOpenPool() = poolLayer(MapLayer.OPEN_ORDERS, "open")

    @Test
    fun job16_thePreOrdersLayerShowsThePreOrders() = poolLayer(MapLayer.PRE_ORDERS, "pre")

    @Test
    fun job17_theGasStationsLayerShowsThePartnerStations() {
        val main = signIn()
        chooseLayer(main, MapLayer.VERVEX_GAZ_STATIONS) as GazStationsFragment
        waitFor("the stations") { PresetLocations.addresses.all { markerAt(main, it.second.latitude, it.second.longitude) } }
    }

    @Test
    fun job18_theDriversQueueCardOpensTheQueue() {
        store.add("queues", JSONObject().put("id", "q1").put("city", 1).put("drivers", JSONArray().put(102).put(101)))
        val main = signIn()
        RequestSender.send(PultRequests.sendCoordinates(null))
        lateinit var card: View
        waitFor("the queue card") { main.findViewById<View>(R.id.queue_container)?.let { (it as? android.view.ViewGroup)?.getChildAt(0) }?.also { card = it } != null }
        waitFor("the place") { Start.texts(card).any { it.contains("2/2") } }
        card.performClick()
        val queue = started(DriversQueueDetailingActivity::class.java)
        waitFor("the queue's drivers") { queue.findViewById<RecyclerView>(R.id.queue_list).adapter!!.itemCount == 2 }
    }

    @Test
    fun job19_heatMapsListTheCitysMapsAndOpenOne() {
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        lateinit var profile: MainProfileFragment
        waitFor("profile tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment } as? MainProfileFragment)?.also { profile = it }?.view != null
        }
        profile.presenter.handleMenuItem(BadgeItem.HEAT_MAPS)
        val screen = started(HeatMapsActivity::class.java)
        val maps = store.where("heat_maps", "city", 1)
        val list = screen.findViewById<RecyclerView>(R.id.heat_maps_list)
        waitFor("the maps") { Start.texts(list).containsAll(maps.map { it.getString("title") }) }
        list.getChildAt(0).performClick()
        waitFor("the map's page") {
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == maps[0].getString("url") }
        }
    }
}
