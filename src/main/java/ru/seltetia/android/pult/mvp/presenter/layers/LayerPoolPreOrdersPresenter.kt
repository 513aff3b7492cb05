/*
 * Shows pool pre-orders on a map layer, filtered by a time range and an in-city flag. The
 * presenter listens to the pool loader from the first view attach until destroy. Loads go through
 * a delayed message on loadHandler, and each new call replaces the previous pending one. The
 * refresh timer, a finished load, a filter date change and a matching activity result can all
 * trigger a load. Orders come back in onOrdersLoaded and are stored in allOrders. publishOrders
 * then cuts them down to filteredOrders for the map, so a filter change on the same date needs no
 * network request.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter
import unnamed.DualValueBase
import unnamed.GeoPoint
import unnamed.LayerPoolPreOrdersView
import unnamed.OrderModel
import unnamed.OrderRecord
import unnamed.OrdersPoolLoader2
import unnamed.PreOrdersFilter
import unnamed.Scheduler
import unnamed.SettingsStore
import unnamed.logDebug

@InjectViewState
class LayerPoolPreOrdersPresenter : MvpPresenter<LayerPoolPreOrdersView>(), OrdersPoolLoader2.PoolListener {

    val tag = "LayerPreOrdersPresenter"
    var filter = PoolPreOrdersPresenter.defaultFilter()
    var refreshTimer: Scheduler? = null
    /**
     * Appended to every log line so that logs from different presenter instances can be told
     * apart.
     */
    var createdAt = System.currentTimeMillis()
    var loadHandler: Handler? = null
    val allOrders = ArrayList<OrderModel>()
    val filteredOrders = ArrayList<OrderModel>()
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * False until the first publish, so the first set of orders always zooms the map to fit them.
     */
    var initialLoadDone = false

    override fun onDestroy() {
        logDebug(tag, "onDestroy " + createdAt)
        OrdersPoolLoader2.removeListener(this)
        onFragmentInvisible()
    }

    override fun onFirstViewAttach() {
        logDebug(tag, "onFirstViewAttach " + createdAt)
        OrdersPoolLoader2.addListener(this)
    }

    /**
     * When the loader stops, a new load is queued on the main thread, and the layer keeps
     * requesting pre-orders.
     */
    override fun onLoadStopped() {
        mainHandler.post {
            loadOrders()
        }
    }

    override fun onBlockSet(why: OrdersPoolLoader2.BlockReason) {
        // Clears the map through the normal load path, which also hides the progress indicator,
        // before the block reason is shown.
        onOrdersLoaded(emptyList())
        viewState.showBlockReason(why)
    }

    override fun onBlockCleared() {
        allOrders.clear()
        publishOrders()
    }

    override fun onPricesUpdated() {
        //nothing to do
    }

    private fun loadOrders() {
        logDebug(tag, "load_orders " + createdAt)
        viewState.showProgress()
        viewState.clearOrders()
        if (loadHandler == null) {
            // Created once and reused; the message carries the time range, and messages with any
            // other payload are ignored.
            loadHandler = Handler(Looper.getMainLooper(), Handler.Callback {
                val range = it.obj as? PoolPreOrdersPresenter.FilterTimeRange
                if (range != null) {
                    logDebug(tag, "load_orders imp " + createdAt)
                    OrdersPoolLoader2.loadPreOrders(range.from, range.to)
                }
                true
            })
        }
        loadHandler?.let { handler ->
            handler.removeMessages(0)

            val range = PoolPreOrdersPresenter.buildTimeRange(filter, filter.timeRangeMin)
            var isCached = OrdersPoolLoader2.isCachedRange(range.from, range.to)

            // a cached range is loaded almost at once, otherwise the request is debounced
            val delay = if (isCached) {
                250L
            } else {
                3 * 1000L
            }
            handler.sendMessageDelayed(handler.obtainMessage(0, range), delay)
        }
    }

    fun onFragmentVisible() {
        logDebug(tag, "onFragmentVisible " + createdAt)
        loadOrders()
        startRefreshTimer()
    }

    fun showClusters(cluster_bound: List<GeoPoint>): Boolean {
        if (!cluster_bound.isEmpty()) {
            viewState.showBounds(cluster_bound)
        }
        return true
    }

    override fun onOrdersLoaded(orders: List<OrderModel>) {
        viewState.hideProgress()
        allOrders.clear()
        allOrders.addAll(orders)
        publishOrders()
    }

    private fun publishOrders() {
        val range = PoolPreOrdersPresenter.buildTimeRange(filter, filter.timeRangeMin)
        filteredOrders.clear()
        val fo = allOrders.filter {
            // Keeps orders dated no later than the range end, so with a range ending at 18:00 an
            // order at 18:30 is dropped; with ordersOutsideACity set, in-city orders are dropped
            // too.
            var r = it.date.timeInMillis <= range.to.timeInMillis
            r = r && if (filter.ordersOutsideACity) !it.inCity else true
            r
        }
        filteredOrders.addAll(fo)
        viewState.showOrders(filteredOrders, !initialLoadDone || filter.autoZooming)
        initialLoadDone = true
    }

    fun pushFilter() {
        viewState.showFilter(filter)
    }

    fun onFilterSelected(filter: PreOrdersFilter) {
        logDebug(tag, "on_filter_selected " + createdAt)
        // The auto-zoom choice is persisted on every selection, whether or not the date changed.
        SettingsStore.putBoolean("SETTINGS_PRE_ORDERS_AUTOZOOM", filter.autoZooming)
        if (this.filter.date.timeInMillis != filter.date.timeInMillis) {
            // Assigned before loadOrders because loadOrders builds its range from this.filter.
            this.filter = filter
            loadOrders()
        } else {
            this.filter = filter
            //just cut items on map by filters
            publishOrders()
        }
    }

    fun onMarkerClick(marker: DualValueBase): Boolean {
        logDebug(tag, "click to order tag=" + marker.second + " " + createdAt)
        val orderRecord = marker.second as? OrderRecord
        if (orderRecord != null) {
            // Only orders currently on the map are searched, so an order cut by the filter yields
            // no details even though the click counts as handled.
            var vf = filteredOrders.firstOrNull {
                it.orderId == orderRecord.orderId
            }
            if (vf != null) {
                viewState.showOrderDetails(vf)
            }
            return true
        } else {
            return false
        }
    }

    private fun startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = Scheduler()
        }
        refreshTimer?.schedule({
            // The task is posted to the main handler because loadOrders touches the view and
            // loadHandler; it is scheduled with the values 30 and 30 in seconds.
            mainHandler.post {
                loadOrders()
            }
        }, 30, 30, TimeUnit.SECONDS)
    }

    private fun stopRefreshTimer() {
        refreshTimer?.cancel()
    }

    fun onFragmentInvisible() {
        logDebug(tag, "onFragmentInvisible " + createdAt)
        stopRefreshTimer()
        // Also drops any pending delayed load, so no request is sent after the layer is hidden or
        // destroyed.
        loadHandler?.removeMessages(0)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 129 with a successful result triggers a reload; every other result is
        // ignored.
        if (requestCode == 129 && resultCode == Activity.RESULT_OK) {
            loadOrders()
        }
    }

}
