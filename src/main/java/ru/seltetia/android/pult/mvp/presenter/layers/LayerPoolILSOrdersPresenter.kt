/*
 * Shows pool orders on a map layer, filtered by tariff ids. Orders arrive from OrdersPoolLoader,
 * which this presenter listens to from onFirstViewAttach until onDestroy. The loader's results
 * replace the shared orders collection, and refreshOrders copies the matching orders into
 * visibleOrders for the view. Loads start from subscribeAndLoad, ILS hash changes,
 * onDisabledCleared and reloadOrders. The loading flag drops repeat requests until the loader
 * answers.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import unnamed.ErrorCodes

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiErrors
import unnamed.CardTypes
import unnamed.DualValueBase
import unnamed.ErrorResponse
import unnamed.GeoPoint
import unnamed.WorkStatusManager.HashState
import unnamed.WorkStatusManager.HashState.HashType
import unnamed.LayerHotOrdersView
import unnamed.OrderModel
import unnamed.OrderIdTag
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader.IlsDisableReason
import unnamed.OrdersPoolLoader.LoadSource
import unnamed.OrdersPoolLoader.OrdersPoolListener
import unnamed.SelectionSettingsChecker
import unnamed.ToastHelper
import unnamed.logDebug

@InjectViewState
class LayerPoolILSOrdersPresenter : MvpPresenter<LayerHotOrdersView>(),
    HashState.HashListener,
    OrdersPoolListener {

    private val logTag = "LayerHotOrderPresenter"
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * A synchronized collection still has to be locked by hand for iteration, which is why every
     * loop over it sits in synchronized(orders).
     */
    private var orders: MutableCollection<OrderModel> = Collections.synchronizedCollection(ArrayList())
    /**
     * Rebuilt by refreshOrders on each change and passed to showOrders.
     */
    private val visibleOrders: MutableList<OrderModel> = ArrayList()
    private val loading = AtomicBoolean(false)
    /**
     * Empty means no tariff filter.
     */
    private var tariffIds: Set<Int> = setOf()

    override fun onFirstViewAttach() {
        OrdersPoolLoader.addListener(this)

        val typeIds = CardTypes.getTypeIdsWith()
        if (typeIds.isNullOrEmpty()) {
            viewState.hideFilterButton()
        }
    }

    override fun onDestroy() {
        OrdersPoolLoader.removeListener(this)
        unregisterListener()
    }

    /**
     * Clears the pending-load flag and empties both the view and the stored orders.
     */
    override fun onLoadReset(from: LoadSource) {
        loading.set(false)
        viewState.hideProgress()
        viewState.clearOrders()
        synchronized(orders) {
            orders.clear()
        }
        refreshOrders()
    }

    override fun onOrdersLoaded(from: LoadSource, orders: List<OrderModel>) {
        loading.set(false)
        viewState.hideProgress()

        synchronized(this.orders) {
            this.orders.clear()
            this.orders.addAll(orders)
        }

        refreshOrders()
    }

    private fun loadOrders() {
        // Returns early while a load is pending; only onOrdersLoaded or onLoadReset clears the
        // flag.
        if (loading.get()) {
            return
        }
        loading.set(true)
        logDebug(logTag, "load_orders")
        viewState.showProgress()
        viewState.hideIlsOrdersDisabledError()
        viewState.hideErrorLoadingDialog()
        OrdersPoolLoader.load(LoadSource.ILSOrdersLayer)
    }

    override fun onOrdersRefreshed() {

    }

    fun setTariffIds(tariffIds: Set<Int>) {
        this.tariffIds = tariffIds
        refreshOrders()
    }

    fun subscribeAndLoad() {
        HashState.addListener(this)
        loadOrders()
    }

    fun unregisterListener() {
        HashState.removeListener(this)
    }

    /**
     * Always reports the click as handled; the camera moves only when there are bound points.
     */
    fun showClusters(clusterBound: List<GeoPoint>): Boolean {
        if (clusterBound.isNotEmpty()) {
            viewState.moveCameraToBound(clusterBound)
        }

        return true
    }

    fun onMarkerClick(marker: DualValueBase): Boolean {
        logDebug(logTag, "click to order tag=" + marker.second)
        val tag = marker.second
        if (tag is OrderIdTag) {
            // While this loader check holds, the open-shift dialog is shown instead of the order
            // details.
            if (OrdersPoolLoader.isLowRateWhileClosed()) {
                viewState.showOpenShiftDialog()
                return true
            }

            var order: OrderModel? = null
            synchronized(orders) {
                // Searches for the order by id; an id with no match shows nothing, but the click
                // still counts as handled.
                for (item in orders) {
                    if (item.orderId == tag.orderId) {
                        order = item
                        break;
                    }
                }
            }

            order?.let {
                viewState.showOrderDetails(it)
            }

            return true
        }

        // Tags that are not order tags are left to other handlers.
        return false
    }

    fun bindLocation(context: Context) {
        // The first callback logs the error only when its argument is an ErrorResponse; the second
        // logs the default error.
        SelectionSettingsChecker.checkSelectionSettings(
            context, {
                if (it is ErrorResponse) {
                    ToastHelper.logError(it.error)
                }
            }, {
                ToastHelper.logError(ErrorCodes.ErrorInfo.defaultError())
            }
        )
    }

    override fun onHashChanged(what: HashType) {
        // Only ILS hash changes start a reload.
        if (what === HashType.ILS_HASH) {
            loadOrders()
        }
    }

    override fun onDisabledChanged(why: IlsDisableReason) {
        // Reuses onOrdersLoaded with an empty list to clear the loading flag, hide progress and
        // empty the map before the error is shown.
        onOrdersLoaded(LoadSource.ILSOrdersLayer, emptyList())
        viewState.showIlsOrdersDisabledError(why)
        viewState.hideFilterButton()
        viewState.resetFilterTypes()
    }

    override fun onDisabledCleared() {
        loadOrders()
    }

    private fun refreshOrders() {
        visibleOrders.clear()
        synchronized(orders) {
            // An order is visible when no tariff ids are set or its typeAutoId is among them; for
            // example, with tariffIds {3}, an order of type 5 is hidden.
            visibleOrders.addAll(orders.filter { tariffIds.isEmpty() || tariffIds.contains(it.typeAutoId) })
        }
        viewState.showOrders(visibleOrders)
        viewState.updateFilterTypeIds(tariffIds)
        // The filter button is shown only when CardTypes has type ids.
        if (CardTypes.getTypeIdsWith().isNotEmpty()) {
            viewState.showFilterButton()
        }
    }

    fun getTariffIds() = tariffIds

    fun pushTariffIds() {
        viewState.showTariffsFilter(tariffIds)
    }

    fun reloadOrders() {
        loadOrders()
    }
}
