package ru.seltetia.android.pult

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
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
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolAuctionOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolILSOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.dialog.AuctionOrderViewerDialog
import ru.seltetia.android.pult.ui.dialog.ILSOrdersDialog
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.fragment.main.MainProfileFragment
import ru.seltetia.android.pult.ui.fragment.pools.PoolChecklistOrdersFragment
import ru.seltetia.android.pult.ui.fragment.pools.PoolPreOrdersFragment
import unnamed.AppSettings
import unnamed.BadgeItem
import unnamed.OpenOrdersLoader
import unnamed.OrderModel
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader2
import unnamed.PultRequests
import unnamed.PultSettings
import unnamed.RequestSender
import unnamed.WorkStatusManager

/**
 * Jobs 37-42, the order pools: the driver signs in from the app's start against the stand-in
 * server, opens each pool from the profile menu, and the lists, filters and sorts come from the
 * server's pool orders; an order is taken from the hot and the open pool, a pre-order is booked and
 * the auction gets a bid and an order taken at the client's price.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PoolsJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79001234567"
    private val pools = mapOf(5101L to "ils", 5102L to "ils", 5201L to "open", 5202L to "open", 5301L to "pre", 5302L to "pre", 5401L to "auction")

    /**
     * The pool orders as seeded, each in a new version, so the hot pool's hash differs from the
     * last test's; the ordinary free orders are held by another driver's offer, so no offer
     * interrupts.
     */
    @Before
    fun poolsAsSeeded() {
        val version = (System.currentTimeMillis() % 100000).toInt() + 2
        for ((id, pool) in pools) {
            val order = store.find("orders", "ID", id)
            for (key in listOf("id_dr", "check_by", "accel_client", "accel_driver", "dr_price", "bid_by", "until", "DAT")) order.remove(key)
            order.put("state", "pool").put("pool", pool).put("up_v", version).put("hash", "h$id")
        }
        for (id in listOf(5001L, 5002L)) {
            store.find("orders", "ID", id).put("offered_to", 999).put("offered_until", Long.MAX_VALUE)
        }
        OrdersPoolLoader.clearLoadedOrders()
        OrdersPoolLoader2.invalidateCache()
        OpenOrdersLoader.clearLoadedOrders()
    }

    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Starts the screen as the app's intent does; the test's screens are closed after it, so their lists stop refreshing. */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).also { screens.add(it) }.setup().get()

    @After
    fun freeOrdersBack() {
        screens.reversed().forEach { runCatching { it.get().finish(); it.pause().stop().destroy() } }
        for (id in listOf(5001L, 5002L)) {
            store.find("orders", "ID", id).apply { remove("offered_to"); remove("offered_until") }
        }
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("no $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Signs in on the start screen by phone and the SMS code (see SignInTest), then one coordinates tick, as the service sends it. */
    private fun signIn(): JSONObject {
        val driver = store.find("drivers", "phone", phone)
        for (row in store.where("devices", "id_dr", driver.opt("id_dr"))) store.remove("devices", row)
        // The settings a test before loaded are loaded again, as on a fresh install.
        PultSettings.reload(app)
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
        val before = WorkStatusManager.HashState.ilsHash
        RequestSender.send(PultRequests.sendCoordinates(null))
        waitFor("pool hashes") { WorkStatusManager.HashState.ilsHash.let { !it.isNullOrEmpty() && it != before } }
        return driver
    }

    /** The profile tab's menu item opens its pool screen, which is built from the started intent. */
    private fun <T : Activity> fromProfile(item: BadgeItem, screen: Class<T>): T {
        val main = open(MainActivity::class.java)
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.page_profile
        lateinit var profile: MainProfileFragment
        waitFor("profile tab") {
            (main.supportFragmentManager.fragments.firstOrNull { it is MainProfileFragment } as? MainProfileFragment)
                ?.also { profile = it }?.view != null
        }
        profile.presenter.handleMenuItem(item)
        return next(main, screen)
    }

    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assertEquals(screen.name, intent.component!!.className)
        return open(screen, intent)
    }

    private fun shows(activity: Activity, text: String) = Start.texts(activity.window.decorView).any { it.contains(text) }

    /** The addresses of the list's rows, top to bottom. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { Start.texts(list.getChildAt(it)).joinToString(" ") }

    private fun order(id: Long) = store.find("orders", "ID", id)

    private fun clickRow(list: RecyclerView, text: String) {
        // A list just changed is laid out on the next frame; its rows have no position before that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { Start.texts(it).any { t -> t.contains(text) } }
            ?: throw AssertionError("no row $text in ${rows(list)}")
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun job37_theHotOfferTakesTheSelectedOrder() {
        val driver = signIn()
        // The service loads the hot pool and hands what it got to the offer dialog.
        var hot: List<OrderModel>? = null
        OrdersPoolLoader.addListener(object : OrdersPoolLoader.OrdersPoolListener {
            override fun onOrdersLoaded(from: OrdersPoolLoader.LoadSource, orders: List<OrderModel>) { hot = orders }
            override fun onOrdersRefreshed() {}
            override fun onLoadReset(from: OrdersPoolLoader.LoadSource) {}
            override fun onDisabledCleared() {}
            override fun onDisabledChanged(why: OrdersPoolLoader.IlsDisableReason) {}
        })
        OrdersPoolLoader.load(OrdersPoolLoader.LoadSource.BaseService, true)
        waitFor("hot orders") { hot != null }
        val dialog = open(ILSOrdersDialog::class.java,
            Intent(app, ILSOrdersDialog::class.java).putParcelableArrayListExtra("EXTRA_ORDERS", ArrayList(hot!!)))
        val list = dialog.findViewById<RecyclerView>(R.id.orders_list)
        waitFor("offered orders") { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(dialog, "job37")}")

        clickRow(list, "Новый Арбат")
        dialog.findViewById<View>(R.id.select_button).performClick()
        waitFor("confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        waitFor("taken") { order(5101).optString("state") == "taken" && order(5101).optLong("id_dr") == driver.optLong("id_dr") }
        waitFor("closed") { dialog.isFinishing }
    }

    @Test
    fun job38_theHotPoolListsFiltersSortsAndTakesAnOrder() {
        val driver = signIn()
        val screen = fromProfile(BadgeItem.ILS_ORDERS_POOL, PoolILSOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("hot pool") { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job38")}")

        screen.presenter.selectSortOrder(PoolPreOrdersPresenter.SortOrder.visibleValues().indexOf(PoolPreOrdersPresenter.SortOrder.BY_PRICE))
        waitFor("by price") { rows(list).first().contains("Павелецкий") }
        screen.presenter.setTariffFilter(setOf(1))
        waitFor("class 1 only") { rows(list).size == 1 && rows(list).first().contains("Новый Арбат") }

        clickRow(list, "Новый Арбат")
        val viewer = next(screen, PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        waitFor("taken") { order(5101).optLong("id_dr") == driver.optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job38_anOrderChangedSinceTheListIsNotTaken() {
        signIn()
        val screen = fromProfile(BadgeItem.ILS_ORDERS_POOL, PoolILSOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("hot pool") { rows(list).size == 2 }
        clickRow(list, "Павелецкий")
        val viewer = next(screen, PoolOrderViewerDialog::class.java)
        order(5102).put("hash", "h5102-changed")

        viewer.findViewById<View>(R.id.main_action_button).performClick()

        waitFor("viewer closed") { viewer.isFinishing }
        assertEquals("pool", order(5102).optString("state"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).resultCode)
    }

    @Test
    fun job39_theOpenPoolListsSortsAndTakesAnOrder() {
        val driver = signIn()
        val screen = fromProfile(BadgeItem.OPEN_ORDERS_POOL, PoolOpenActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("open pool") { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job39")}")

        screen.presenter.selectSortByIndex(2)
        waitFor("by price") { rows(list).first().contains("Мясницкая") }

        clickRow(list, "Белорусский")
        val viewer = next(screen, PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        waitFor("taken") { order(5202).optString("state") == "taken" && order(5202).optLong("id_dr") == driver.optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job40_thePreOrderPoolListsAndBooksAndTheChecklistShowsTheCheckedOne() {
        val driver = signIn()
        val screen = fromProfile(BadgeItem.PRE_ORDERS_POOL, PoolPreOrdersActivity::class.java)
        lateinit var pre: PoolPreOrdersFragment
        waitFor("pre-orders tab") {
            (screen.supportFragmentManager.fragments.firstOrNull { it is PoolPreOrdersFragment } as? PoolPreOrdersFragment)
                ?.also { pre = it }?.view != null
        }
        val list = pre.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("pre-orders") { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job40")}")

        clickRow(list, "Пятницкая")
        var viewer = next(screen, PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.confirm_pre_order_button).performClick()
        waitFor("check set") { order(5301).optLong("check_by") == driver.optLong("id_dr") && viewer.isFinishing }

        clickRow(list, "Парк Горького")
        viewer = next(screen, PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        waitFor("booked") { order(5302).optString("state") == "booked" && order(5302).optLong("id_dr") == driver.optLong("id_dr") && viewer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)

        // The checklist tab, pulled to refresh.
        screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 1
        (screen.supportFragmentManager.fragments.first { it is PoolChecklistOrdersFragment } as PoolChecklistOrdersFragment).loadOrders()
        waitFor("checklist") { shows(screen, "Пятницкая") && shows(screen, "Парк Горького") }
    }

    @Test
    fun job41_theViewerRaisesThePriceOfAnOrder() {
        signIn()
        order(5201).put("accel_client", 100)
        val screen = fromProfile(BadgeItem.OPEN_ORDERS_POOL, PoolOpenActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("open pool") { rows(list).size == 2 }
        clickRow(list, "Мясницкая")
        val viewer = next(screen, PoolOrderViewerDialog::class.java)
        println("Screenshot: ${Start.screenshot(viewer, "job41")}")

        // The client agreed to 100 more on 760; the driver asks 150 more: 660 + 150.
        viewer.findViewById<View>(R.id.view_opc_acc_actions).performClick()
        waitFor("price dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.parking_price_edit).setText("810")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_negative).performClick()

        waitFor("raised") { order(5201).optInt("accel_driver") == 150 }
    }

    @Test
    fun job42_theAuctionTakesABidAndAnOrderAtTheClientsPrice() {
        val driver = signIn()
        val screen = fromProfile(BadgeItem.ORDERS_AUCTION, PoolAuctionOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("auction") { rows(list).size == 1 && rows(list).first().contains("Большая Дмитровка") }
        println("Screenshot: ${Start.screenshot(screen, "job42")}")

        clickRow(list, "Большая Дмитровка")
        var viewer = next(screen, AuctionOrderViewerDialog::class.java)
        viewer.findViewById<EditText>(R.id.addressInput).setText("700")
        viewer.findViewById<View>(R.id.secondaryButton).performClick()
        waitFor("bid") { order(5401).optInt("dr_price") == 700 && viewer.isFinishing }

        clickRow(list, "Большая Дмитровка")
        viewer = next(screen, AuctionOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.primaryButton).performClick()
        waitFor("taken") { order(5401).optString("state") == "taken" && order(5401).optLong("id_dr") == driver.optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job42_aBidOutsideTheLimitsIsRefused() {
        signIn()
        val screen = fromProfile(BadgeItem.ORDERS_AUCTION, PoolAuctionOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("auction") { rows(list).size == 1 }
        clickRow(list, "Большая Дмитровка")
        val viewer = next(screen, AuctionOrderViewerDialog::class.java)

        viewer.findViewById<EditText>(R.id.addressInput).setText("5000")
        viewer.findViewById<View>(R.id.secondaryButton).performClick()

        assertTrue(viewer.findViewById<View>(R.id.distanceText).isShown)
        assertFalse(viewer.isFinishing)
        assertEquals(0, order(5401).optInt("dr_price"))
    }

    @Test
    fun job40_anEmptyPreOrderPoolOnAClosedShiftTellsToOpenIt() {
        signIn()
        for (id in listOf(5301L, 5302L)) order(id).put("state", "closed")
        val line = WorkStatusManager.status
        PultSettings.disablePoolOnClosedShift.value = true
        WorkStatusManager.status = unnamed.OrderStatus3.SHIFT_CLOSED
        var blocked: OrdersPoolLoader2.BlockReason? = null
        OrdersPoolLoader2.addListener(object : OrdersPoolLoader2.PoolListener {
            override fun onBlockSet(why: OrdersPoolLoader2.BlockReason) { blocked = why }
            override fun onPricesUpdated() {}
            override fun onBlockCleared() {}
            override fun onOrdersLoaded(orders: List<OrderModel>) {}
            override fun onLoadStopped() {}
        })
        val range = PoolPreOrdersPresenter.buildTimeRange(PoolPreOrdersPresenter.defaultFilter())

        OrdersPoolLoader2.loadPreOrders(range.from, range.to, true)

        waitFor("block") { blocked != null }
        assertEquals(OrdersPoolLoader2.BlockReason.SHIFT_IS_CLOSED, blocked)
        PultSettings.disablePoolOnClosedShift.value = false
        WorkStatusManager.status = line
    }
}
