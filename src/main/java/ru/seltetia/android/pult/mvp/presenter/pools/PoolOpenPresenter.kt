/*
 * Presents a filterable, sortable list of open orders and keeps it current. OpenOrdersLoader
 * delivers orders through listener callbacks: each new batch replaces loadedOrders under its lock,
 * and the view work is posted to the main looper. There, applyFiltersAndSort copies the orders
 * whose tariff passes the filter into filteredOrders, sorts them with the chosen comparator, and
 * pushes them to the view. Listeners are registered in onFirstViewAttach and removed in onDestroy.
 * The sort mode is saved by ordinal and restored on construction.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import unnamed.OpenOrdersLoader
import unnamed.OrderModel
import unnamed.DriverStatus
import unnamed.PultSettings
import unnamed.OrdersPoolView
import unnamed.RepeatingTimer
import unnamed.SettingsStore
import unnamed.StatusListener
import unnamed.WorkStatusManager

@InjectViewState
class PoolOpenPresenter : MvpPresenter<OrdersPoolView>(), OpenOrdersLoader.OpenOrdersListener,
    PultSettings.SettingsListener, StatusListener {

    /**
     * Loader callbacks post through this handler, so their view updates run on the main looper.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    // Список всех заявок
    private var loadedOrders: MutableList<OrderModel> = Collections.synchronizedList(ArrayList())

    // Список отфильтрованных и отсортированных заявок
    private val filteredOrders = ArrayList<OrderModel>()

    // Фильтр
    private var tariffFilter: Set<Int> = emptySet()

    // Сортировка
    var sortMode: SortMode
        private set

    // Таймер периодического обновления
    private var refreshScheduler: RepeatingTimer? = null

    init {
        // The stored value is an enum ordinal, so reordering SortMode constants changes which mode
        // is restored.
        val lastSortIndex = SettingsStore.SettingsAccess.getInt(PREFERENCES_KEY_OPEN_LAST_SORT, 0)
        // An out-of-range ordinal, such as 3 with three modes, makes getOrNull return null, and
        // BY_TIME is used.
        sortMode = SortMode.values().getOrNull(lastSortIndex) ?: SortMode.BY_TIME
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        OpenOrdersLoader.addListener(this)
        PultSettings.SettingsListeners.addListener(this)
        WorkStatusManager.StatusSubscription.register(this)
        loadOrdersAndRefresh()
    }

    override fun onDestroy() {
        OpenOrdersLoader.removeListener(this)
        PultSettings.SettingsListeners.removeListener(this)
        WorkStatusManager.StatusSubscription.unregister(this)
    }

    // --------------------------------------------------
    //                       MVP-методы
    // --------------------------------------------------
    fun startRefreshing() {
        schedulePeriodicRefresh()
    }

    fun stopRefreshing() {
        cancelPeriodicRefresh()
    }

    fun reloadOrders() {
        loadOrdersAndRefresh()
    }

    fun showTariffFilter() {
        viewState.updateSelectedTariffs(tariffFilter)
    }

    fun setTariffFilter(tariffList: Set<Int>) {
        tariffFilter = tariffList
        updateTariffView()
        applyFiltersAndSort()
    }

    /**
     * An invalid index is ignored: the sort mode is neither changed nor saved.
     */
    fun selectSortByIndex(index: Int) {
        SortMode.values().getOrNull(index)?.let {
            saveSortMode(it)
            applyFiltersAndSort()
        }
    }

    fun showOrderById(orderId: Long) {
        // Searches only the filtered list, so an order hidden by the tariff filter, or an unknown
        // id, shows nothing.
        filteredOrders.firstOrNull { it.orderId == orderId }?.let {
            viewState.showOrderDetails(it)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1202 -> {
                if (data?.getBooleanExtra("EXTRA_REFRESH_ORDER_CELL_ONCE", false) == true) {
                    val refreshOrderIdLong = data.getLongExtra("EXTRA_REFRESH_ORDER_ID_LONG", -1L)
                    // The -1 default and any non-positive id skip the selection.
                    if (refreshOrderIdLong > 0) {
                        viewState.selectOrder(refreshOrderIdLong)
                    }
                }
                val responseStatus = data?.getIntExtra("EXTRA_RESPONSE_STATUS", -1) ?: -1
                // For either of these two status codes, the loader's cached orders are cleared
                // before a fresh load.
                if (responseStatus == 192 || responseStatus == 211) {
                    OpenOrdersLoader.clearLoadedOrders()
                    loadOrdersAndRefresh()
                }
            }
        }
    }

    fun restoreTariffFilter(intent: Intent?, savedInstanceState: Bundle?) {
        // When savedInstanceState is non-null, the elvis expression yields the bundle and the
        // intent is not read. An empty array from the intent also leaves the filter unchanged.
        savedInstanceState ?: intent?.getIntArrayExtra("EXTRA_FILTER_TARIFFS_INT_ARRAY")
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                tariffFilter = it.toSet()
                updateTariffView()
            }
    }

    override fun onSettingsChanged() {
        if (!PultSettings.ordersPoolEnabled.value()) {
            viewState.close()
        }
    }

    override fun onStatusChanged(status: DriverStatus) {
        // Reloads only on entering a selection status from a non-selection one, so repeated
        // selection statuses do not trigger reloads.
        if (WorkStatusManager.StatusChecks.isSelectionStatus(status)
            && !WorkStatusManager.StatusChecks.isSelectionStatus(WorkStatusManager.previousStatus)) {
            reloadOrders()
        }
    }

    override fun onOrdersUpdated(ordersList: List<OrderModel>) {
        // Clear and add happen under one lock, so applyFiltersAndSort never copies a half-replaced
        // list.
        synchronized(loadedOrders) {
            loadedOrders.clear()
            loadedOrders += ordersList
        }
        mainHandler.post(::displayLoadedOrders)
    }

    override fun onRefresh() {
        mainHandler.post(::updateViewAfterLoad)
    }

    override fun onOrdersLoaded() {
        mainHandler.post(::applyLocationUpdate)
    }

    private fun applyLocationUpdate() {
        // Only distance sorting depends on location, so other modes just redraw the distances in
        // place.
        if (sortMode == SortMode.BY_DISTANCE) {
            applyFiltersAndSort()
        } else {
            viewState.refreshOrderDistances()
        }
    }

    // --------------------------------------------------
    //                       Внутренние
    // --------------------------------------------------
    private fun simulateLoading() {
        viewState.showLoading()
        viewState.showOrdersList()
        viewState.clearMessageBox()
    }

    private fun updateViewAfterLoad() {
        viewState.showOrdersList()
        viewState.showProgress()
        viewState.showErrorMessage()
    }

    private fun loadOrdersAndRefresh() {
        // The loading state appears only while nothing has been loaded, so later refreshes keep
        // the current list on screen.
        if (loadedOrders.isEmpty()) {
            simulateLoading()
        }
        OpenOrdersLoader.loadOrders()
    }

    private fun applyFiltersAndSort() {
        filteredOrders.clear()
        synchronized(loadedOrders) {
            // An empty tariff filter means no filtering, so every loaded order is kept.
            filteredOrders += loadedOrders.filter { order ->
                tariffFilter.isEmpty() || tariffFilter.contains(order.typeAutoId)
            }
        }
        if (filteredOrders.isNotEmpty()) {
            when (sortMode) {
                // Each sort runs only for two or more orders, since a single order needs no
                // sorting.
                SortMode.BY_TIME -> if (filteredOrders.size > 1) filteredOrders.sortWith(ByTimeComparator())
                SortMode.BY_DISTANCE -> if (filteredOrders.size > 1) filteredOrders.sortWith(ByDistanceComparator())
                SortMode.BY_PRICE -> if (filteredOrders.size > 1) filteredOrders.sortWith(ByPriceComparator())
            }
            viewState.clearMessageBox()
            viewState.updateOrdersList()
            viewState.showOrders(filteredOrders)
        } else {
            // An empty result shows the message box only when the shift is closed and the pool is
            // disabled on closed shifts; otherwise the retry variant is shown.
            if (WorkStatusManager.status == DriverStatus.SHIFT_CLOSED
                && PultSettings.disablePoolOnClosedShift.value()) {
                viewState.showMessageBox()
            } else {
                viewState.showMessageBoxRetry()
            }
            viewState.showOrdersList()
        }
    }

    private fun updateTariffView() {
        if (tariffFilter.isNotEmpty()) {
            viewState.setSelectedFilterTariffs(tariffFilter)
        } else {
            viewState.resetSelectedFilterTariffs()
        }
    }

    private fun saveSortMode(mode: SortMode) {
        sortMode = mode
        SettingsStore.SettingsAccess.putInt(PREFERENCES_KEY_OPEN_LAST_SORT, mode.ordinal)
    }

    private fun schedulePeriodicRefresh() {
        // The timer is created once and reused, so stopRefreshing followed by startRefreshing
        // restarts the same instance.
        if (refreshScheduler == null) {
            refreshScheduler = RepeatingTimer()
        }
        // Each tick only calls the loader; results come back through onOrdersUpdated like any
        // other load.
        refreshScheduler?.start(::refreshOrdersTask, 5, 20, TimeUnit.SECONDS)
    }

    private fun cancelPeriodicRefresh() {
        refreshScheduler?.cancel()
    }

    private fun refreshOrdersTask() {
        OpenOrdersLoader.loadOrders()
    }

    private fun displayLoadedOrders() {
        viewState.showProgress()
        applyFiltersAndSort()
    }

    // --------------------------------------------------
    //                     Сортировки и енумы
    // --------------------------------------------------
    class ByTimeComparator : Comparator<OrderModel> {
        /**
         * Orders with a positive accelClientPrice sort first: key -2 when accelDriverPrice is also
         * positive, -1 otherwise. All other orders are keyed by date.time.time, so earlier orders
         * come first.
         */
        override fun compare(first: OrderModel, second: OrderModel): Int {
            val a = if (first.accelClientPrice > 0) {
                if (first.accelDriverPrice > 0) -2L else -1L
            } else first.date.time.time
            val b = if (second.accelClientPrice > 0) {
                if (second.accelDriverPrice > 0) -2L else -1L
            } else second.date.time.time
            return compareValues(a, b)
        }
    }

    class ByDistanceComparator : Comparator<OrderModel> {
        /**
         * The accelerated keys -2 and -1 come first, as in ByTimeComparator. A non-positive
         * distance becomes Float.MAX_VALUE, so for distances 3.5 and 0 the 3.5 order comes first
         * and the unknown one goes last.
         */
        override fun compare(first: OrderModel, second: OrderModel): Int {
            val a = when {
                first.accelClientPrice > 0 -> if (first.accelDriverPrice > 0) -2.0f else -1.0f
                first.distance > 0 -> first.distance
                else -> Float.MAX_VALUE
            }
            val b = when {
                second.accelClientPrice > 0 -> if (second.accelDriverPrice > 0) -2.0f else -1.0f
                second.distance > 0 -> second.distance
                else -> Float.MAX_VALUE
            }
            return compareValues(a, b)
        }
    }

    // Сортировка по убыванию
    class ByPriceComparator : Comparator<OrderModel> {
        /**
         * Accelerated orders get Int.MAX_VALUE or Int.MAX_VALUE - 1, so they stay at the top of
         * the descending order. Example: totalCost 500 and 300 with no acceleration gives
         * compareValues(300, 500) < 0, so 500 comes first.
         */
        override fun compare(first: OrderModel, second: OrderModel): Int {
            val a = when {
                first.accelClientPrice > 0 -> if (first.accelDriverPrice > 0) Int.MAX_VALUE else Int.MAX_VALUE - 1
                else -> first.totalCost
            }
            val b = when {
                second.accelClientPrice > 0 -> if (second.accelDriverPrice > 0) Int.MAX_VALUE else Int.MAX_VALUE - 1
                else -> second.totalCost
            }
            return compareValues(b, a)
        }
    }

    /**
     * Each mode carries a string resource for its label, read through getSortNameRes.
     */
    enum class SortMode(private val sort_name: Int) {
        BY_TIME(R.string.pools_open_sort_time),
        BY_DISTANCE(R.string.pools_open_sort_distance),
        BY_PRICE(R.string.pools_open_sort_price);

        fun getSortNameRes(): Int {
            return sort_name
        }
    }

    companion object {
        /**
         * This key holds the sort mode ordinal, not a filter.
         */
        private const val PREFERENCES_KEY_OPEN_LAST_SORT = "OPEN_ORDERS_LAST_FILTER"
    }
}
