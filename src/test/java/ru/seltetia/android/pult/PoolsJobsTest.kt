package ru.seltetia.android.pult

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolAuctionOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolILSOrdersActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.dialog.AuctionOrderViewerDialog
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.dialog.ILSOrdersDialog
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import ru.seltetia.android.pult.ui.fragment.pools.PoolPreOrdersFragment

/**
 * Jobs 37-42, the order pools: the driver signs in from the app's start against the stand-in
 * server and opens each pool from the profile tab's tile «Пулы заказов»; the lists, filters and
 * sorts come from the server's pool orders; an order is taken from the hot and the open pool, a
 * pre-order is booked and the auction gets a bid and an order taken at the client's price. Where
 * the driver service is the trigger (the hot offer, the open pool's notice), it runs as Android runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PoolsJobsTest {
    private val store get() = Start.server.store
    private val app get() = RuntimeEnvironment.getApplication()
    private val phone = "79001234567"

    /** The ordinary free orders are held by another driver's offer, so no offer interrupts. */
    @Before
    fun freeOrdersHeld() = Start.holdFreeOrders()

    private fun driver() = store.find("drivers", "phone", phone)

    private fun order(id: Long) = store.find("orders", "ID", id)

    /** The main screen starts the driver service once location is allowed; it then runs as Android runs it. */
    private fun signInWithService(): MainActivity {
        val main = Start.signInWithService(phone)
        // The service's first coordinates reply brings the pools' hashes.
        Start.waitForTick("the pools' hashes") { !unnamed.WorkStatusManager.HashState.ilsHash.isNullOrEmpty() }
        return main
    }

    /** A moment passes: what the app posted for later runs, and the screen is laid out again. */
    private fun moment(ms: Int = 500) = repeat(ms / 100) { Start.tick() }

    /** The profile tab's tile «Пулы заказов», then the pool's item in its popup: the pool's screen. */
    private fun <T : Activity> pool(main: MainActivity, item: String, screen: Class<T>): T {
        Start.profileTile(main, "Пулы заказов")
        val popup = shadowOf(app).latestPopupWindow.contentView
        // All four pools show in the popup, none hidden below its edge.
        val pools = listOf("Срочные заказы", "Открытые заказы", "Предзаказы", "Аукцион")
        Start.waitFor("the pools in the popup", { Start.texts(popup) }) { Start.texts(popup).containsAll(pools) }
        Start.clickText(popup, item)
        // The pool's list loads a moment after the screen opens (the pre-orders after 3 s).
        return Start.started(screen).also { moment(3000) }
    }

    /** The texts of the list's rows, top to bottom. */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { Start.texts(list.getChildAt(it)).joinToString(" ") }

    /** Taps the row showing the text, then the screen it opens. */
    private fun <T : Activity> open(list: RecyclerView, text: String, screen: Class<T>): T {
        Start.waitFor("row $text", { rows(list) }) { rows(list).any { it.contains(text) } }
        moment()
        (0 until list.childCount).map { list.getChildAt(it) }.first { Start.texts(it).any { t -> t.contains(text) } }.performClick()
        return Start.started(screen)
    }

    /**
     * Picks the option in the sort dialog shown and presses the button: the open pool applies with
     * its negative button «Применить», the hot pool with OK (its negative button is «Отмена»).
     */
    private fun sortBy(option: String, button: Int = R.id.ui_dialog_bt_negative) {
        moment()
        Start.clickDialog(option)
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
    }

    @Test
    fun job37_theHotOfferTakesTheSelectedOrder() {
        // The driver is on the profile tab, not looking at the map's hot orders: the service loads
        // the hot pool of the server's hash and offers what it got.
        Start.tab(signInWithService(), R.id.page_profile)
        // It loads the hot pool at most every 30 s, the first time before the hashes came: the offer may take 40 s.
        val dialog = Start.started(ILSOrdersDialog::class.java, seconds = 40)
        val list = dialog.findViewById<RecyclerView>(R.id.orders_list)
        Start.waitFor("offered orders", { rows(list) }) { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(dialog, "job37")}")

        Start.clickText(list, "Новый Арбат")
        dialog.findViewById<View>(R.id.select_button).performClick()
        Start.waitFor("confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_positive).performClick()

        Start.waitFor("taken") { order(5101).optString("state") == "taken" && order(5101).optLong("id_dr") == driver().optLong("id_dr") }
        Start.waitFor("closed") { dialog.isFinishing }
    }

    @Test
    fun job38_theHotPoolListsFiltersSortsAndTakesAnOrder() {
        val screen = pool(signInWithService(), "Срочные заказы", PoolILSOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        Start.waitFor("hot pool", { rows(list) }) { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job38")}")

        shadowOf(screen).clickMenuItem(R.id.ordersMenuSort)
        sortBy("По цене", R.id.ui_dialog_bt_positive)
        Start.waitFor("by price", { rows(list) }) { rows(list).first().contains("Павелецкий") }
        // The tariff filter opens at the bottom of the screen, over the list.
        screen.findViewById<View>(R.id.tariff_filter_button).performClick()
        Start.waitFor("tariff filter") { ShadowDialog.getLatestDialog()?.isShowing == true }
        moment()
        val filter = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tariff_select_dialog_title).rootView
            .findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue("filter at ${filter.top}..${filter.bottom}", filter.top > 0 && filter.bottom == (filter.parent as View).height)
        Start.clickDialog("Эконом")
        Start.clickDialog("Применить")
        Start.waitFor("class 1 only", { rows(list) }) { rows(list).size == 1 && rows(list).first().contains("Новый Арбат") }

        val viewer = open(list, "Новый Арбат", PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        Start.waitFor("taken") { order(5101).optLong("id_dr") == driver().optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job38_theHotPoolsSortChangesOnOkAndNotOnCancel() {
        val screen = pool(signInWithService(), "Срочные заказы", PoolILSOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // By price at first: the dearer order from Павелецкий leads.
        Start.waitFor("by price", { rows(list) }) { rows(list).size == 2 && rows(list).first().contains("Павелецкий") }

        shadowOf(screen).clickMenuItem(R.id.ordersMenuSort)
        sortBy("По расстоянию", R.id.ui_dialog_bt_negative)
        moment()
        assertTrue("still by price after Cancel: ${rows(list)}", rows(list).first().contains("Павелецкий"))

        shadowOf(screen).clickMenuItem(R.id.ordersMenuSort)
        sortBy("По расстоянию", R.id.ui_dialog_bt_positive)
        Start.waitFor("by distance after OK", { rows(list) }) { rows(list).first().contains("Новый Арбат") }
    }

    @Test
    fun job38_anOrderChangedSinceTheListIsNotTaken() {
        val screen = pool(signInWithService(), "Срочные заказы", PoolILSOrdersActivity::class.java)
        val viewer = open(screen.findViewById(R.id.recycler_view), "Павелецкий", PoolOrderViewerDialog::class.java)
        order(5102).put("hash", "h5102-changed")

        viewer.findViewById<View>(R.id.main_action_button).performClick()

        Start.waitFor("viewer closed") { viewer.isFinishing }
        assertEquals("pool", order(5102).optString("state"))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).resultCode)
    }

    @Test
    fun job38_aChangedOrderDropsTheListAndTheServersOrdersComeBack() {
        val screen = pool(signInWithService(), "Срочные заказы", PoolILSOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val viewer = open(list, "Павелецкий", PoolOrderViewerDialog::class.java)
        order(5102).put("hash", "h5102-changed")
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        Start.waitFor("viewer closed") { viewer.isFinishing }

        // The viewer's answer (sts 192) goes back to the pool, which drops its list and asks the
        // server again; the pool's hash is unchanged. The refresh button then shows the new list.
        shadowOf(screen).receiveResult(viewer.intent, shadowOf(viewer).resultCode, shadowOf(viewer).resultIntent)
        val refresh = screen.findViewById<View>(R.id.refresh_button)
        Start.waitFor("refresh button") { refresh.visibility == View.VISIBLE }
        refresh.performClick()
        Start.waitFor("the server's orders again", { Start.texts(screen.window.decorView) }) {
            rows(list).size == 2 && rows(list).any { it.contains("Павелецкий") } && rows(list).any { it.contains("Новый Арбат") }
        }
    }

    @Test
    fun job39_theOpenPoolListsSortsAndTakesAnOrder() {
        val screen = pool(signInWithService(), "Открытые заказы", PoolOpenActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        Start.waitFor("open pool", { rows(list) }) { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job39")}")

        shadowOf(screen).clickMenuItem(R.id.action_sort)
        sortBy("По цене")
        Start.waitFor("by price", { rows(list) }) { rows(list).first().contains("Мясницкая") }

        val viewer = open(list, "Белорусский", PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        Start.waitFor("taken") { order(5202).optString("state") == "taken" && order(5202).optLong("id_dr") == driver().optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job39_theServerOpeningTheOpenPoolShowsItsNotice() {
        driver().put("ap_open", 1)
        signInWithService()
        val notice = Start.started(DialogWrapper::class.java)
        assertEquals("TYPE_OPEN_POOL_ACTIVATED_NOTICE", notice.intent.getStringExtra("EXTRA_TYPE"))
        Start.clickDialog("Подробнее")
        val screen = Start.started(PoolOpenActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        Start.waitFor("open pool", { rows(list) }) { rows(list).size == 2 }
    }

    @Test
    fun job40_thePreOrderPoolListsAndBooksAndTheChecklistShowsTheCheckedOne() {
        val screen = pool(signInWithService(), "Предзаказы", PoolPreOrdersActivity::class.java)
        lateinit var pre: PoolPreOrdersFragment
        Start.waitFor("pre-orders tab") {
            (screen.supportFragmentManager.fragments.firstOrNull { it is PoolPreOrdersFragment } as? PoolPreOrdersFragment)
                ?.also { pre = it }?.view != null
        }
        val list = pre.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        Start.waitFor("pre-orders", { rows(list) }) { rows(list).size == 2 }
        println("Screenshot: ${Start.screenshot(screen, "job40")}")

        var viewer = open(list, "Пятницкая", PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.confirm_pre_order_button).performClick()
        Start.waitFor("check set") { order(5301).optLong("check_by") == driver().optLong("id_dr") && viewer.isFinishing }

        viewer = open(list, "Парк Горького", PoolOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.main_action_button).performClick()
        Start.waitFor("booked") { order(5302).optString("state") == "booked" && order(5302).optLong("id_dr") == driver().optLong("id_dr") && viewer.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        // Android hands the viewer's answer back to the pool, which reloads the checklist when its tab is shown.
        shadowOf(screen).receiveResult(viewer.intent, shadowOf(viewer).resultCode, shadowOf(viewer).resultIntent)
        Start.clickText(screen.findViewById<TabLayout>(R.id.tab_layout), "Чек-лист")
        Start.waitFor("checklist", { Start.texts(screen.window.decorView) }) { Start.shows(screen, "Пятницкая") && Start.shows(screen, "Парк Горького") }
    }

    @Test
    fun job40_anEmptyPreOrderPoolOnAClosedShiftTellsToOpenIt() {
        store.find("cities", "id", 1).getJSONObject("pool_sett").put("disable_pool_on_closed_shift", 1)
        driver().put("sa", -2)
        for (id in listOf(5301L, 5302L)) order(id).put("state", "closed")
        val main = signInWithService()
        Start.waitFor("closed shift") { unnamed.WorkStatusManager.status == unnamed.DriverStatus.SHIFT_CLOSED }

        val screen = pool(main, "Предзаказы", PoolPreOrdersActivity::class.java)
        Start.waitFor("told to open the shift", { Start.texts(screen.window.decorView) }) { Start.shows(screen, "Смена закрыта") }
    }

    @Test
    fun job41_theViewerRaisesThePriceOfAnOrder() {
        order(5201).put("accel_client", 100)
        val screen = pool(signInWithService(), "Открытые заказы", PoolOpenActivity::class.java)
        val viewer = open(screen.findViewById(R.id.recycler_view), "Мясницкая", PoolOrderViewerDialog::class.java)
        println("Screenshot: ${Start.screenshot(viewer, "job41")}")

        // The client agreed to 100 more on 760; the driver asks 150 more: 660 + 150.
        viewer.findViewById<View>(R.id.view_opc_acc_actions).performClick()
        Start.waitFor("price dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.parking_price_edit).setText("810")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ui_dialog_bt_negative).performClick()

        Start.waitFor("raised") { order(5201).optInt("accel_driver") == 150 }
    }

    @Test
    fun job42_theAuctionTakesABidAndAnOrderAtTheClientsPrice() {
        val screen = pool(signInWithService(), "Аукцион", PoolAuctionOrdersActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        Start.waitFor("auction", { rows(list) }) { rows(list).size == 1 && rows(list).first().contains("Большая Дмитровка") }
        // Under each address its city, as the server names it.
        val card = Start.texts(list.getChildAt(0))
        assertTrue(card.toString(), "Москва" in card && "1" !in card)
        println("Screenshot: ${Start.screenshot(screen, "job42")}")

        var viewer = open(list, "Большая Дмитровка", AuctionOrderViewerDialog::class.java)
        viewer.findViewById<EditText>(R.id.addressInput).setText("700")
        viewer.findViewById<View>(R.id.secondaryButton).performClick()
        Start.waitFor("bid") { order(5401).optInt("dr_price") == 700 && viewer.isFinishing }

        viewer = open(list, "Большая Дмитровка", AuctionOrderViewerDialog::class.java)
        viewer.findViewById<View>(R.id.primaryButton).performClick()
        Start.waitFor("taken") { order(5401).optString("state") == "taken" && order(5401).optLong("id_dr") == driver().optLong("id_dr") && viewer.isFinishing }
    }

    @Test
    fun job49_theServersMessageOnAChangedAuctionPriceIsAnnounced() {
        val screen = pool(signInWithService(), "Аукцион", PoolAuctionOrdersActivity::class.java)
        val viewer = open(screen.findViewById(R.id.recycler_view), "Большая Дмитровка", AuctionOrderViewerDialog::class.java)
        order(5401).put("price", 650)

        viewer.findViewById<View>(R.id.primaryButton).performClick()

        // The server's reply (sts 70) carries its message, which the driver service announces.
        Start.started(DialogWrapper::class.java) { it.getStringExtra("EXTRA_TYPE") == "TYPE_SHOW_PUSH_MESSAGE_PREVIEW" }
        assertTrue(Start.texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("Клиент изменил цену заказа: 650") })
        assertEquals("pool", order(5401).optString("state"))
    }

    @Test
    fun job42_aBidOutsideTheLimitsIsRefused() {
        val screen = pool(signInWithService(), "Аукцион", PoolAuctionOrdersActivity::class.java)
        val viewer = open(screen.findViewById(R.id.recycler_view), "Большая Дмитровка", AuctionOrderViewerDialog::class.java)

        viewer.findViewById<EditText>(R.id.addressInput).setText("5000")
        viewer.findViewById<View>(R.id.secondaryButton).performClick()

        assertTrue(viewer.findViewById<View>(R.id.distanceText).isShown)
        assertFalse(viewer.isFinishing)
        assertEquals(0, order(5401).optInt("dr_price"))
    }
}
