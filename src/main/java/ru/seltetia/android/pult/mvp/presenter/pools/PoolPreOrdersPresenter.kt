/*
 * Shows pre-orders from a shared order pool: it asks OrdersPoolLoader2 for a time window built
 * from the filter, keeps the delivered list in allOrders and rebuilds visibleOrders by filtering
 * and sorting it. Loads go through startLoading, which allows one at a time via the loading flag
 * and queues a delayed message on the main looper. Loader callbacks clear that flag and give the
 * view a callback that decides whether to redisplay. A repeating timer reloads once 30 seconds
 * have passed since lastLoadTime, so writing that field postpones or hastens the next automatic
 * load.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.R
import unnamed.CardTypes
import unnamed.PreOrdersFilter
import unnamed.OrderModel
import unnamed.OrdersPoolLoader2
import unnamed.OrdersPoolPreView
import unnamed.PoolPriceSettings
import unnamed.PultSettings
import unnamed.RepeatingTimer
import unnamed.ServerTime
import unnamed.SettingsAccess
import unnamed.logDebug

@InjectViewState
class PoolPreOrdersPresenter : MvpPresenter<OrdersPoolPreView>(), OrdersPoolLoader2.PoolListener {
    private val logTag = "OrdersPoolBookPresenter"
    private val reloadIntervalSeconds = 30L
    private var refreshTimer: RepeatingTimer? = null
    private var filter = defaultFilter()
    private var tariffIds: Set<Int> = emptySet()
    /**
     * Restores the sort saved as an enum ordinal; a missing or out-of-range value such as 5 makes
     * getOrNull return null, falling back to BY_TIME. Reordering SortOrder changes what saved
     * values mean.
     */
    private var sortOrder = SortOrder.values().getOrNull(SettingsAccess.getInt(LAST_TAB_KEY, 0))
            ?: SortOrder.BY_TIME
    /**
     * Unfiltered list from the last load; visibleOrders is rebuilt from it by applyFilters.
     */
    private val allOrders = ArrayList<OrderModel>()
    private val visibleOrders = ArrayList<OrderModel>()
    /**
     * The timer reloads once 30 seconds have passed since this time, so 0 means a reload on the
     * next tick.
     */
    private val lastLoadTime = AtomicLong(0)
    private var loadHandler: Handler? = null
    /**
     * Set by each startLoading; when true, the list is refreshed after loading even if the view's
     * result callback answers false.
     */
    private var manualLoad = false
    /**
     * Set only by startLoading and cleared by onOrdersLoaded or onBlockCleared, so a startLoading
     * call in between does nothing.
     */
    private val loading = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())

    private class ByTimeComparator: Comparator<OrderModel> {
        override fun compare(o1: OrderModel, o2: OrderModel) = o1.date.time.compareTo(o2.date.time)
    }
    private class ByDistanceComparator: Comparator<OrderModel> {
        /**
         * Zero or negative distance counts as infinitely far, so such orders sort after all orders
         * with a known distance.
         */
        private fun correctDistance(order: OrderModel) = if (order.distance > 0.0f) order.distance else Float.MAX_VALUE
        override fun compare(o1: OrderModel, o2: OrderModel) = correctDistance(o1).compareTo(correctDistance(o2))
    }
    private class ByPriceComparator: Comparator<OrderModel> {
        /**
         * Arguments are swapped, giving highest totalCost first.
         */
        override fun compare(o1: OrderModel, o2: OrderModel) = o2.totalCost.compareTo(o1.totalCost)
    }


    /**
     * Reposts startLoading to the main looper; it is skipped if a load is still pending.
     */
    override fun onLoadStopped() {
        mainHandler.post {
            this.startLoading()
        }
    }

    enum class SortOrder(@StringRes val labelRes: Int) {
        BY_PRICE(R.string.filter_sort_order_by_price),
        BY_TIME(R.string.filter_sort_order_by_time),
        BY_DISTANCE(R.string.filter_sort_order_by_distance);

        companion object {
            // Сортировка по цене доступна только при показе цен в пуле
            fun visibleValues() = values().filter {
                when (it) {
                    BY_PRICE -> PoolPriceSettings.showPricesInPool
                    else -> true
                }
            }
        }
    }

    companion object {
        private const val LAST_TAB_KEY = "PRE_ORDERS_LAST_FILTER"

        fun defaultFilter() = PreOrdersFilter(
                ServerTime.calendar,
                PoolPriceSettings.sortInterval,
                false,
                SettingsAccess.getBoolean("SETTINGS_PRE_ORDERS_AUTOZOOM", true))

        /**
         * Starts at the filter date, moved back one hour when that date is under 30 minutes ahead
         * of server time or already past, and ends timeRangeMinutes after it. E.g. filter 10:00,
         * now 9:45, 60 minutes: 15 minutes ahead, so from 9:00 to 11:00; with filter 12:00, from
         * stays 12:00.
         */
        fun buildTimeRange(
                filter: PreOrdersFilter,
                timeRangeMinutes: Int = PoolPriceSettings.sortInterval,
                reload: Boolean = false
        ): FilterTimeRange {
            val currentTime = ServerTime.calendar
            val nowTime = ServerTime.calendar
            val elapsed = filter.date.timeInMillis - nowTime.timeInMillis < TimeUnit.MINUTES.toMillis(30)
            currentTime.timeInMillis = filter.date.timeInMillis
            if (elapsed)
                currentTime.add(Calendar.HOUR_OF_DAY, -1)
            nowTime.timeInMillis = filter.date.timeInMillis
            nowTime.add(Calendar.MINUTE, timeRangeMinutes)
            return FilterTimeRange(currentTime, nowTime, reload)
        }
    }

    data class FilterTimeRange(val from: Calendar, val to: Calendar, val reload: Boolean)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        /**
         * Only marks the data stale; the reload happens on the next timer tick.
         */
        if (requestCode == 127 && resultCode == android.app.Activity.RESULT_OK) {
            reloadIfStale()
        }
    }

    fun highlightOrder(orderId: Long) {
        // Only filtered orders are searched; an unknown id shows nothing.
        val order = visibleOrders.find { it.orderId == orderId }
        order?.let { viewState.showOrderDetails(it) }
    }

    fun setTariffIds(tariffIds: Set<Int>) {
        this.tariffIds = tariffIds
        this.applyFilters()
    }

    fun showSortOptions() {
        // indexOf gives -1 when the current sort is hidden, e.g. BY_PRICE after prices were turned
        // off.
        this.viewState.showTariffSelection(
                SortOrder.visibleValues().indexOf(sortOrder),
                SortOrder.visibleValues().map { it.labelRes })
    }

    fun onSortSelected(pos: Int) {
        // Out-of-range positions are ignored, leaving the sort and stored value unchanged.
        SortOrder.visibleValues().getOrNull(pos)?.let {
            sortOrder = it
            SettingsAccess.putInt(LAST_TAB_KEY, sortOrder.ordinal)
            this.applyFilters()
        }
    }

    fun onFilterSelected(filter: PreOrdersFilter) {
        logDebug(logTag, "on_filter_selected")
        // Если поменялось условие фильтрации по дате - загрузим из сети еще разок
        if (this.filter.date.timeInMillis != filter.date.timeInMillis) {
            this.filter = filter
            // новый фильтр - перезагружаем
            this.startLoading(false, false)
        } else {
            this.filter = filter
            // старый фильтр - применяем его
            this.applyFilters()
        }
    }

    fun forceReload() {
        // Сбрасываем таймер на перезагрузку
        this.lastLoadTime.set(System.currentTimeMillis())
        this.startLoading(true, false)
    }

    fun refreshView() {
        viewState.showRefreshButton()
        this.applyFilters()
    }

    fun reloadIfStale(force: Long = -1L) {
        // A positive force is a timestamp: if the last load was at or after it, nothing changes.
        if (force > 0L && force <= lastLoadTime.get())
            return
        logDebug(logTag, "reload")
        // Zero makes the elapsed time huge, so the refresh timer reloads on its next tick.
        lastLoadTime.set(0)
    }

    override fun onPricesUpdated() {
        if (sortOrder == SortOrder.BY_DISTANCE) {
            this.applyFilters()
        } else {
            viewState.showFilterDialog()
        }
    }

    fun startLoading(activeMode: Boolean = false, reload: Boolean = false) {
        if (!this.loading.compareAndSet(false, true)) {
            // Что то уже происходит - выходим
            return
        }
        this.manualLoad = activeMode
        viewState.showProgress()
        viewState.showRefreshButton()
        viewState.showMessageBox()
        // Created once and reused; its callback runs on the main looper and passes the
        // FilterTimeRange carried in the message to the loader.
        if (loadHandler == null) {
            loadHandler = Handler(Looper.getMainLooper(),  Handler.Callback { msg ->
                (msg.obj as? FilterTimeRange)?.let {
                    logDebug(logTag, "load_orders")
                    OrdersPoolLoader2.loadPreOrders(it.from, it.to, it.reload)
                }
                return@Callback true
            })
        }
        loadHandler?.apply {
            removeMessages(0)
            val timeRange = buildTimeRange(filter, filter.timeRangeMin, reload)
            // Reloads and ranges the loader already caches wait 250 ms, others 3000 ms.
            val loadDelay = if (reload || OrdersPoolLoader2.isCachedRange(timeRange.from, timeRange.to))
                250L
            else
                3000L
            sendMessageDelayed(obtainMessage(0, timeRange), loadDelay)
        }
    }

    override fun onBlockCleared() {
        loading.set(false)
        viewState.showOrdersList()
        viewState.hideProgress()
        viewState.clearMessageBox()
    }

    override fun onOrdersLoaded(orders: List<OrderModel>) {
        // Price sort becomes BY_TIME, and is saved, when prices are no longer shown, matching
        // visibleValues.
        if (sortOrder == SortOrder.BY_PRICE && !PoolPriceSettings.showPricesInPool) {
            // Вдруг у нас настройки отображения цены сменились
            this.setSortOrder(SortOrder.BY_TIME)
        }
        loading.set(false)
        viewState.hideProgress()
        allOrders.clear()
        // visibleOrders keeps its old content until the view's callback runs applyFilters.
        allOrders.addAll(orders)
        // Список обновляется после ручной загрузки или при положительном ответе вида
        viewState.setResultCallback {
            ok ->
            if (manualLoad || ok)
                applyFilters()
            else
                viewState.hideRefreshButton()
        }
    }

    override fun onBlockSet(why: OrdersPoolLoader2.BlockReason) {
        // A block is handled as an empty load, which also clears the loading flag and allOrders,
        // before the reason is shown.
        onOrdersLoaded(emptyList())
        viewState.showErrorReason(why)
    }

    private fun setSortOrder(value: SortOrder) {
        sortOrder = value
        SettingsAccess.putInt(LAST_TAB_KEY, sortOrder.ordinal)
    }

    private fun applyFilters() {
        // Применяем фильтры. Надо понять, по фильтру допустимые время, а потом уже применить сортировку
        val timeRange = buildTimeRange(filter, filter.timeRangeMin)
        visibleOrders.clear()
        // An order is dropped when dated after the window end, when it is in a city and the filter
        // wants orders outside a city, or when tariffs are chosen and its typeAutoId is not among
        // them; an empty tariffIds keeps all tariffs.
        val newVisibleOrders = allOrders                                                    // Фильтруем по времени
                .filter { !(it.date.timeInMillis > timeRange.to.timeInMillis) }         // Фильтруем что это чек "внутри города"
                .filter { !(filter.ordersOutsideACity && it.inCity) }                             // Фильтруем по номерам тарифа
                .filter { !(tariffIds.isNotEmpty() && !tariffIds.contains(it.typeAutoId)) }
        visibleOrders.addAll(newVisibleOrders)
        when (sortOrder) {
            // sortWith is stable, so orders with equal keys keep the loader's order.
            SortOrder.BY_TIME       -> if (visibleOrders.size > 1) visibleOrders.sortWith(ByTimeComparator())
            SortOrder.BY_DISTANCE   -> if (visibleOrders.size > 1) visibleOrders.sortWith(ByDistanceComparator())
            SortOrder.BY_PRICE      -> if (visibleOrders.size > 1) visibleOrders.sortWith(ByPriceComparator())
        }
        // Показываем таблицу, если хоть что-то доступно либо выдаем сообщение о том, что ничего нет
        if (visibleOrders.isNotEmpty()) {
            viewState.hideOrdersList()
            viewState.showMessageBox()
            viewState.showOrders(visibleOrders)
        } else {
            viewState.hideMessageBox()
            viewState.showOrdersList()
        }
    }

    override fun onDestroy() {
        // Discarding the queued message stops a load request from firing after destruction.
        loadHandler?.apply {
            removeMessages(0)
        }

        OrdersPoolLoader2.removeListener(this)

        refreshTimer?.cancel()
    }

    private fun startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = RepeatingTimer()
        }
        refreshTimer?.apply {
            schedule(Runnable {
                // E.g. last load 35 s ago gives 35 ≥ 30; the time is stamped before posting, so
                // the following ticks do not repeat the reload.
                val elapsedSeconds = (System.currentTimeMillis() - lastLoadTime.get()) / 1000
                if (elapsedSeconds >= reloadIntervalSeconds) {
                    lastLoadTime.set(System.currentTimeMillis())
                    // Переключаемся в основной поток
                    mainHandler.post { startLoading(reload = true) }
                }
            }, reloadIntervalSeconds, 1L, TimeUnit.SECONDS)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registered before the first load so no loader callback is missed.
        OrdersPoolLoader2.addListener(this)
        this.startLoading(true, false)
        this.startRefreshTimer()
        if (PultSettings.ordersPoolShowTypeAuto.value() && CardTypes.getTypeIdsWith().isNotEmpty())
            this.viewState.showEmptyState()

        val pairedRanges = PultSettings.BookingRanges.visibleRangeList()
        if (pairedRanges.isNotEmpty())
            this.viewState.showPairedOrders(pairedRanges)
    }

    fun pushFilterToView() {
        this.viewState.setFilter(filter)
    }

    fun pushTariffsToView() {
        this.viewState.setSelectedTariffs(tariffIds)
    }

    fun restoreFilter(filter: PreOrdersFilter?) {
        // Обновляем объект фильтра из параметра - как будто вызов onFilterSelected, но не стартуем обновление визуала
        if (filter != null) {
            // Null keeps the current filter; nothing is loaded or re-filtered.
            this.filter = filter
        }
    }
}
