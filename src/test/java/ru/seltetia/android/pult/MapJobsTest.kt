/*
 * Runs the main screen and its map layers end to end under Robolectric, comparing what the map
 * draws with rows of Start.server.store. Each test calls signIn first, because pick, layerOnMap
 * and drawn all read views of the MainActivity it returns. pick opens the layers overlay and
 * clicks a row; layerOnMap then waits for that layer's child fragment under the MAP fragment.
 * drawn reads the map's private shape lists by reflection. Store rows are edited before signIn
 * wherever a test needs the app to see different data.
 */
package ru.seltetia.android.pult

import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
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
import ru.seltetia.android.pult.ui.activity.DriversQueueDetailingActivity
import ru.seltetia.android.pult.ui.activity.HeatMapsActivity
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.MinimalkasActivity
import ru.seltetia.android.pult.ui.fragment.layers.LayerCoefficientsFragment
import ru.seltetia.android.pult.ui.fragment.main.MainMapFragment
import ru.seltetia.android.pult.ui.fragment.main.MainMessagesFragment
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.fragment.main.orders.OrdersPagerFragment
import unnamed.GazStationsFragment
import unnamed.LayerAdapter
import unnamed.MapLayer
import unnamed.PresetLocations
import unnamed.WorkStatusManager

/**
 * Jobs 8-19, the main screen and the map's layers: the driver signs in from the app's start against
 * the stand-in server, the main screen opens on the map tab and starts the driver service, whose
 * coordinates replies bring the server's state, and each layer chosen through the layers button
 * shows on the map (the renderer's stand-in keeps what is drawn) what the server holds.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class MapJobsTest {
    /**
     * A getter, so each read reaches Start.server's current store instead of one captured when the
     * test instance was built.
     */
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()

    /** The free orders are held by another driver's offer, so no offer interrupts the map. */
    @Before
    fun noOffers() = Start.holdFreeOrders()

    /** Signs in with location allowed; the main screen opens on the map tab and starts the driver service, run as Android runs it. */
    private fun signIn(): MainActivity {
        // Returning only once the MAP-tagged fragment has a view lets callers look up map views
        // such as R.id.map_view or the action button straight away.
        val main = Start.signInWithService()
        Start.waitFor("the map tab") { mapFragment(main)?.view != null }
        return main
    }

    /** The phone's location provider reports a fix there. */
    private fun locate(lat: Double, lng: Double) {
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; accuracy = 5f; time = System.currentTimeMillis()
            // Taking elapsedRealtimeNanos from SystemClock keeps the fix's age near zero by the
            // device clock; accuracy is 5 m and time is now.
            elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
        })
    }

    /**
     * as? yields null instead of throwing while no fragment has this tag, so the waits can call it
     * before the map tab exists.
     */
    private fun mapFragment(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("MAP") as? MainMapFragment

    /** What the map renderer's stand-in holds: its markers, polygons or tile overlays. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> drawn(main: MainActivity, what: String): List<T> {
        // Reads the private map field of the MapView in R.id.map_view, then the named list field
        // of that GoogleMap; a name that is not a field throws NoSuchFieldException.
        val map = MapView::class.java.getDeclaredField("map").apply { isAccessible = true }.get(main.findViewById(R.id.map_view))
        // Copying into a new ArrayList gives the caller a snapshot to iterate while later ticks
        // add or remove shapes.
        return ArrayList(GoogleMap::class.java.getDeclaredField(what).apply { isAccessible = true }.get(map) as List<T>)
    }

    private fun markerAt(main: MainActivity, lat: Double, lng: Double) =
        drawn<Marker>(main, "markers").any { near(it.position, lat, lng) }

    /**
     * Tolerance is 1e-4 degrees on each axis. For example, 55.75125 matches 55.7512 (off by
     * 0.00005), but 55.7514 (off by 0.0002) does not.
     */
    private fun near(p: LatLng, lat: Double, lng: Double) = Math.abs(p.latitude - lat) < 1e-4 && Math.abs(p.longitude - lng) < 1e-4

    /** Opens the overlay of the layers button and clicks the layer's row (or the [view] in it). */
    private fun pick(main: MainActivity, layer: MapLayer, view: Int? = null) {
        main.findViewById<View>(R.id.action_button).performClick()
        // Elvis binds tighter than >, so a list not yet inflated counts as 0 rows and the wait
        // goes on.
        Start.waitFor("the layers") { main.findViewById<RecyclerView>(R.id.l_recycler)?.childCount ?: 0 > 0 }
        val list = main.findViewById<RecyclerView>(R.id.l_recycler)
        val adapter = list.adapter as LayerAdapter
        // first throws NoSuchElementException when no item carries the layer; null items from
        // getItem simply fail the test.
        val position = (0 until adapter.itemCount).first { adapter.getItem(it)?.layer == layer }
        // RecyclerView binds only rows near the screen, so it scrolls to the row and waits for its
        // holder before reading itemView.
        list.scrollToPosition(position)
        Start.waitFor("$layer in the list") { list.findViewHolderForAdapterPosition(position) != null }
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        (if (view == null) row else row.findViewById(view)).performClick()
    }

    /** The layer's fragment on the map, once it is shown. */
    private fun layerOnMap(main: MainActivity, layer: MapLayer): Fragment {
        // The lateinit is assigned inside the condition; also runs only when a fragment with the
        // layer's name exists, and the wait ends only once it has a view, so fragment is set on
        // return.
        lateinit var fragment: Fragment
        Start.waitFor("the $layer layer") {
            mapFragment(main)!!.childFragmentManager.findFragmentByTag(layer.name)?.also { fragment = it }?.view != null
        }
        // The fragment existing is not enough: MainMapFragment's static current layer must name
        // the same layer.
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
        // Map, orders, messages and profile; the map tab is checked separately after the back
        // press, so pages holds only the other three.
        assertEquals(4, tabs.menu.size())
        val pages = mapOf(R.id.page_orders to OrdersPagerFragment::class.java, R.id.page_messages to MainMessagesFragment::class.java,
            R.id.page_profile to MainProfileFragment::class.java)
        for ((item, page) in pages) {
            Start.tab(main, item)
            Start.waitFor(page.simpleName) { main.supportFragmentManager.fragments.any { page.isInstance(it) && it.isVisible } }
        }
        // Back from the profile tab must land on the map tab with its fragment visible, not leave
        // the activity.
        main.onBackPressed()
        Start.waitFor("back on the map") { tabs.selectedItemId == R.id.page_map && mapFragment(main)?.isVisible == true }
        Start.screenshot(main, "job08-main")
    }

    @Test
    fun job09_theMapShowsTheCarWhereItsFixIsAndTheMotivationCampaign() {
        val main = signIn()
        locate(55.7512, 37.6184)
        Start.waitFor("the car marker") { markerAt(main, 55.7512, 37.6184) }
        // The map asks for the campaigns itself: the card names the one running now.
        val campaign = store.where("motivation", "working", 1)[0].getString("name_")
        Start.waitFor("the campaign on the card", { Start.texts(main.window.decorView) }) { Start.shows(main, campaign) }
        Start.screenshot(main, "job09-map")
    }

    @Test
    fun job10_theMapOpensOnTheDefaultLayerAndAnotherIsChosen() {
        val main = signIn()
        // Without any pick, the map opens on COEFFICIENT.
        layerOnMap(main, MapLayer.COEFFICIENT)
        chooseLayer(main, MapLayer.DRIVERS_MAP)
        // Choosing another layer removes the previous layer's fragment instead of keeping both.
        assertTrue(mapFragment(main)!!.childFragmentManager.findFragmentByTag(MapLayer.COEFFICIENT.name) == null)

        // Clicking the row's layer_default view sets MapLayer.getDefaultLayer, which the next line
        // checks.
        pick(main, MapLayer.MINIMALKI, R.id.layer_default)
        assertEquals(MapLayer.MINIMALKI, MapLayer.getDefaultLayer())
        // Back closes the overlay left open after the default click; the wait holds until
        // R.id.l_recycler is gone from the hierarchy.
        main.onBackPressed()
        Start.waitFor("the overlay closed") { main.findViewById<View>(R.id.l_recycler) == null }
        // Picking DRIVERS_MAP while it is already current turns it off: R.id.frame holds no
        // fragment and the current layer becomes NONE.
        pick(main, MapLayer.DRIVERS_MAP)
        Start.waitFor("no layer") { mapFragment(main)!!.childFragmentManager.findFragmentById(R.id.frame) == null }
        assertEquals(MapLayer.NONE, MainMapFragment.getCurrentLayer())
    }

    @Test
    fun job10_aCityWithoutMapLayersShowsNoLayersButton() {
        // The server switches the map layers off for the driver's city.
        store.find("cities", "id", 1).getJSONObject("plt_sett").put("pltlrs", 0)
        // The setting is changed before signIn so the city row already has pltlrs = 0 from the
        // start.
        val main = signIn()
        // Start.tick is called on every check; the button test below means something only once the
        // map fragment is shown and resumed.
        Start.waitFor("the map on screen") { Start.tick(); MainMapFragment.isShown() && mapFragment(main)!!.isResumed }
        // isShown is false when the view or any ancestor is not visible.
        assertTrue("the layers button is shown", !main.findViewById<View>(R.id.action_button).isShown)
        assertEquals(MapLayer.NONE, MainMapFragment.getCurrentLayer())
    }

    @Test
    fun job11_theCoefficientsLayerShowsTheServersHexagons() {
        val main = signIn()
        val layer = layerOnMap(main, MapLayer.COEFFICIENT) as LayerCoefficientsFragment
        // Only car_class 1 rows are expected on the map, so the hexagon count is compared with
        // these rows alone.
        val rows = store.where("coefficients", "city", 1).filter { it.optInt("car_class") == 1 }
        // The car goes to the first such row's point; rows must not be empty.
        locate(rows[0].getDouble("lat"), rows[0].getDouble("lng"))
        Start.waitFor("the hexagons around the car", { "${layer.presenter.currentItem?.hexos?.size} ${drawn<TileOverlay>(main, "tileOverlays").map { it.isVisible }} ${drawn<Marker>(main, "markers").map { it.position }}" }) {
            // Three conditions: the presenter holds one hexagon per row, some tile overlay is
            // visible, and the car marker sits on rows[0]'s point.
            Start.tick(); layer.presenter.currentItem?.hexos?.size == rows.size && drawn<TileOverlay>(main, "tileOverlays").any { it.isVisible } &&
                markerAt(main, rows[0].getDouble("lat"), rows[0].getDouble("lng"))
        }
        // The overlay is seen: it holds the tile under a hexagon, not fully transparent.
        val overlay = drawn<TileOverlay>(main, "tileOverlays").single()
        val zoom = 15
        val lat = Math.toRadians(rows[0].getDouble("lat"))
        // Standard Web Mercator tile indices at zoom 15 (32768 tiles per side). For example,
        // longitude 37.6184 gives 217.6184 / 360 × 32768 ≈ 19808.1, so x = 19808.
        val x = ((rows[0].getDouble("lng") + 180) / 360 * (1 shl zoom)).toInt()
        val y = ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 shl zoom)).toInt()
        // The screenshot is taken before the filter and tile asserts, so it exists even when they
        // fail.
        Start.screenshot(main, "job11-coefficients")
        // The type filter button shows on the coefficients layer.
        val filter = layer.requireView().findViewById<FloatingActionButton>(R.id.btn_add)
        // isOrWillBeShown also covers a button still animating in; isShown needs it and every
        // parent visible.
        assertTrue("the type filter button is hidden", filter.isOrWillBeShown && filter.isShown)
        // tile(x, y, zoom) asks the overlay for the tile that contains rows[0]'s point.
        assertTrue("transparency ${overlay.transparency}", overlay.tile(x, y, zoom) != null && overlay.transparency < 1f)
    }

    @Test
    fun job11_theTariffNameOpensTheTariffPicker() {
        val main = signIn()
        val name = (layerOnMap(main, MapLayer.COEFFICIENT) as LayerCoefficientsFragment).requireView().findViewById<TextView>(R.id.footnote_text)
        Start.waitFor("the tariff's name") { name.text.isNotEmpty() }
        // Read only after the text has filled in, so shown is the tariff from before the picker
        // opened.
        val shown = name.text.toString()
        name.performClick()
        // getLatestDialog returns the last dialog created, or null if none was shown.
        val picker = ShadowDialog.getLatestDialog()
        assertTrue("the tariff picker is shown", picker != null && picker.isShowing)
        assertEquals(app.getString(R.string.tariff_select_title), picker.findViewById<TextView>(R.id.tariff_select_dialog_title).text.toString())
        picker.findViewById<View>(R.id.tariff_select_dialog_confirm).performClick()
        // Confirming without changing the choice must close the dialog and leave the footnote text
        // as it was.
        assertTrue("the picker closes on the same tariff: ${name.text}", !picker.isShowing && name.text.toString() == shown)
    }

    @Test
    fun job12_theDriversMapShowsTheOtherDriversOnly() {
        val main = signIn()
        val other = store.find("drivers", "phone", "79007654321")
        chooseLayer(main, MapLayer.DRIVERS_MAP)
        // The driver row's X and Y are matched as latitude and longitude.
        Start.waitFor("the other driver") { markerAt(main, other.getDouble("X"), other.getDouble("Y")) }
        // Exactly one marker, the other driver's; the signed-in driver is not drawn.
        assertEquals(1, drawn<Marker>(main, "markers").size)
    }

    @Test
    fun job13_minimalFaresShowTheirZonesWithTheirPlatesAndList() {
        val main = signIn()
        locate(55.752, 37.617)
        // The car is drawn first so its marker can be told apart from the zone plates below.
        Start.waitFor("the car") { markerAt(main, 55.752, 37.617) }
        val layer = chooseLayer(main, MapLayer.MINIMALKI)
        val zones = store.where("minimalkas", "city", 1)
        Start.waitFor("the zones", { drawn<Polygon>(main, "polygons").size }) { drawn<Polygon>(main, "polygons").size == zones.size }
        Start.screenshot(main, "job13-minimalki")
        // Each zone's plate carries its rows' text side by side (the centre's two rules), drawn light on the plate's dark colour.
        val plates = drawn<Marker>(main, "markers").filter { !near(it.position, 55.752, 37.617) }.map { it.icon.toBitmap(app) }
        assertEquals(zones.size, plates.size)
        // Light means every channel above 160 of 255; for example, (200, 200, 200) is light and
        // (30, 30, 30) is not.
        fun light(color: Int) = Color.red(color) > 160 && Color.green(color) > 160 && Color.blue(color) > 160
        for (plate in plates) {
            // getPixels copies the whole bitmap row by row, with a stride equal to its width.
            val pixels = IntArray(plate.width * plate.height).also { plate.getPixels(it, 0, plate.width, 0, 0, plate.width, plate.height) }
            // The pixel two rows above the bottom centre must be dark, and more than 20 pixels
            // must be light.
            assertTrue(!light(plate.getPixel(plate.width / 2, plate.height - 2)) && pixels.count { light(it) } > 20)
        }
        layer.requireView().findViewById<View>(R.id.open_button).performClick()
        val list = Start.started(MinimalkasActivity::class.java)
        // Every zone's n field must appear among the list screen's texts.
        Start.waitFor("the list") { Start.texts(list.window.decorView).containsAll(zones.map { it.getString("n") }) }
    }

    /** A pool layer shows a marker at each pickup of the pool's orders of the driver's city. */
    private fun poolLayer(layer: MapLayer, pool: String) {
        val main = signIn()
        // The service's coordinates reply brings the pools' hashes.
        Start.waitFor("the pools' hash") { Start.tick(); !WorkStatusManager.HashState.ilsHash.isNullOrEmpty() }
        chooseLayer(main, layer)
        // Only orders still in state pool are expected. The assert matters because all over an
        // empty list is true.
        val orders = store.where("orders", "pool", pool).filter { it.optString("state") == "pool" }
        assertTrue(orders.isNotEmpty())
        Start.waitFor("$pool orders", { drawn<Marker>(main, "markers").map { it.position } }) {
            // Every such order needs a marker at its pickup's X and Y.
            Start.tick(); orders.all { markerAt(main, it.getDouble("X"), it.getDouble("Y")) }
        }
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
        // The cast throws ClassCastException if this layer's fragment is of another class.
        chooseLayer(main, MapLayer.VERVEX_GAZ_STATIONS) as GazStationsFragment
        // Each PresetLocations address needs a marker at its pair's second element.
        Start.waitFor("the stations") { PresetLocations.addresses.all { markerAt(main, it.second.latitude, it.second.longitude) } }
    }

    @Test
    fun job18_theDriversQueueCardOpensTheQueue() {
        // The queue lists drivers 102 then 101; that order is what makes the expected place 2/2.
        store.add("queues", JSONObject().put("id", "q1").put("city", 1).put("drivers", JSONArray().put(102).put(101)))
        val main = signIn()
        // The service's coordinates reply puts the driver in the queue.
        lateinit var card: View
        // The card is the first child of R.id.queue_container; as? makes a container that is not a
        // ViewGroup count as absent.
        Start.waitFor("the queue card") { Start.tick(); main.findViewById<View>(R.id.queue_container)?.let { (it as? android.view.ViewGroup)?.getChildAt(0) }?.also { card = it } != null }
        Start.waitFor("the place") { Start.texts(card).any { it.contains("2/2") } }
        card.performClick()
        val queue = Start.started(DriversQueueDetailingActivity::class.java)
        // Both queued drivers are listed on the detail screen.
        Start.waitFor("the queue's drivers") { queue.findViewById<RecyclerView>(R.id.queue_list).adapter!!.itemCount == 2 }
    }

    @Test
    fun job19_heatMapsListTheCitysMapsAndOpenOne() {
        val main = signIn()
        // The heat maps screen is reached through the profile tab's tile with this label.
        Start.profileTile(main, app.getString(R.string.menu_heat_maps))
        val screen = Start.started(HeatMapsActivity::class.java)
        val maps = store.where("heat_maps", "city", 1)
        val list = screen.findViewById<RecyclerView>(R.id.heat_maps_list)
        Start.waitFor("the maps") { Start.texts(list).containsAll(maps.map { it.getString("title") }) }
        // The first row must open maps[0]'s url, so the list's order is expected to follow the
        // store's.
        list.getChildAt(0).performClick()
        Start.waitFor("the map's page") {
            // generateSequence pops started intents until nextStartedActivity returns null,
            // consuming them; any stops at the first ACTION_VIEW intent whose data is the url.
            generateSequence { shadowOf(app).nextStartedActivity }.any { it.action == Intent.ACTION_VIEW && it.dataString == maps[0].getString("url") }
        }
    }
}
