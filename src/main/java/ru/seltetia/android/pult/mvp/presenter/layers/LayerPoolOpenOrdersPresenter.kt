/*
 * Shows the pool's open orders on a map layer and lets the user narrow them by tariff. Once the
 * first view attaches, the presenter listens to the open-orders loader and to settings changes. It
 * unregisters both and stops its refresh timer on destroy. Loader callbacks may arrive off the
 * main thread, so each one is posted to the main handler. There it copies the orders into the
 * shared synchronized collection and re-runs the tariff filter, which fills visibleOrders and
 * passes them to the view.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.DualValueBase
import unnamed.GeoPoint
import unnamed.OpenOrdersLoader
import unnamed.OrderModel
import unnamed.OrderMarkerTag
import unnamed.PoolOpenOrdersView
import unnamed.Scheduler
import unnamed.PultSettings.SettingsListener
import unnamed.PultSettings.SettingsListeners
import unnamed.logDebug

@InjectViewState
class LayerPoolOpenOrdersPresenter : MvpPresenter<PoolOpenOrdersView>(), OpenOrdersLoader.OpenOrdersListener, SettingsListener {

    val tag = LayerPoolOpenOrdersPresenter::class.java.simpleName
    var refreshTimer: Scheduler? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Written from loader callbacks and read during filtering and marker lookup; iteration is
     * wrapped in synchronized(orders), as a Collections.synchronizedCollection requires.
     */
    val orders = Collections.synchronizedCollection(ArrayList<OrderModel>())
    val visibleOrders = ArrayList<OrderModel>()
    /**
     * An empty set means no filtering; any other set keeps only orders whose typeAutoId it
     * contains.
     */
    var tariffIdFilter: Set<Int> = emptySet()

    override fun onDestroy() {
        OpenOrdersLoader.removeListener(this)
        SettingsListeners.removeCallback(this)
        release()
    }

    override fun onFirstViewAttach() {
        OpenOrdersLoader.addListener(this)
        SettingsListeners.addCallback(this)
    }

    override fun onOrdersUpdated(newOrders: List<OrderModel>) {
        handler.post {
            viewState.hideProgress()
            synchronized(newOrders) {
                orders.clear()
                orders.addAll(newOrders)
            }
            applyFilter()
        }
    }

    /**
     * Treated as a failed load: after the error dialog the list is emptied, so the map shows no
     * orders rather than stale ones.
     */
    override fun onRefresh() {
        handler.post {
            viewState.hideProgress()
            viewState.showErrorLoadingDialog()
            synchronized(orders) {
                orders.clear()
            }
            applyFilter()
        }
    }

    override fun onOrdersLoaded() {
        //nothing to do
    }

    fun loadOrders() {
        logDebug(tag, "load_orders")
        // Posted so the timer thread can call this; the view is updated only on the main thread.
        handler.post {
            viewState.showProgress()
            viewState.showTariffFilter()
            OpenOrdersLoader.loadOrders()
        }
    }

    fun showClusters(cluster_bound: List<GeoPoint>): Boolean {
        if (!cluster_bound.isEmpty()) {
            viewState.showBounds(cluster_bound)
        }
        return true
    }

    /**
     * With filter {2} and orders whose typeAutoId values are 1, 2 and 2, two orders become
     * visible; with an empty filter all three do.
     */
    private fun applyFilter() {
        visibleOrders.clear()
        synchronized(orders) {
            val ff = orders.filter {
                if (tariffIdFilter.isNotEmpty()) {
                    tariffIdFilter.contains(it.typeAutoId)
                } else
                    true
            }
            visibleOrders.addAll(ff)
        }
        viewState.showOrders(visibleOrders)
    }

    fun setTariffIds(tariffIds: Set<Int>) {
        tariffIdFilter = tariffIds
        applyFilter()
        if (tariffIdFilter.isNotEmpty()) {
            viewState.showTariffFilterBadge()
        } else {
            viewState.hideTariffFilterBadge()
        }
    }

    fun pushTariffIds() {
        viewState.showSelectedTariffs(tariffIdFilter)
    }

    /**
     * Searches every loaded order, not only the visible ones; returns false for other tags so the
     * caller can handle the click itself.
     */
    fun onMarkerClick(marker: DualValueBase): Boolean {
        logDebug(tag, "click to order tag=" + marker.second)
        val orderIdEvent = marker.second as? OrderMarkerTag
        if (orderIdEvent != null) {
            var vf = synchronized(orders) {
                orders.firstOrNull {
                    it.orderId == orderIdEvent.order_id
                }
            }
            if (vf != null) {
                viewState.showOrderDetails(vf)
            }
            // A click on an order marker (OrderMarkerTag) counts as handled even when that order is no
            // longer in the list.
            return true
        } else {
            return false
        }
    }

    private fun startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = Scheduler()
        }
        // Reuses the same Scheduler on later calls and schedules loadOrders with the values 5 and
        // 20 in seconds.
        refreshTimer?.schedule({ loadOrders() }, 5, 20, TimeUnit.SECONDS)
    }

    private fun stopRefreshTimer() {
        refreshTimer?.cancel()
    }

    fun onFragmentVisible() {
        loadOrders()
        startRefreshTimer()
    }

    fun reload() {
        loadOrders()
    }

    fun release() {
        stopRefreshTimer()
    }

    override fun onSettingsChanged() {
        viewState.showEmptyState()
    }
}
