/*
 * Drives a screen listing pool orders. It asks OrdersPoolLoader for orders, keeps the full result,
 * and rebuilds a filtered and sorted visible list that it pushes to the Moxy view state. Loads
 * start on the first view attach, a manual reload, an ILS hash change, an activity result or the
 * loader's disabled state clearing. A shared in-progress flag lets one load run at a time until
 * onOrdersLoaded or onLoadReset clears it. Tariff filter and sort order changes re-run
 * updateOrderList on the cached orders without loading again.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter.SortOrder
import unnamed.CardTypes
import unnamed.DriverRatingSettings
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.GeozoneMode
import unnamed.OrderModel
import unnamed.DriverStatus
import unnamed.OrdersPoolHotView
import unnamed.OrdersPoolLoader
import unnamed.PoolPriceSettings
import unnamed.SelectionSettingsChecker
import unnamed.SettingsStore
import unnamed.StatusListener
import unnamed.ToastHelper
import unnamed.WorkStatusManager

@InjectViewState
class PoolILSOrdersPresenter : MvpPresenter<OrdersPoolHotView>(), WorkStatusManager.HashState.HashListener,
        OrdersPoolLoader.OrdersPoolListener, StatusListener {

    /**
     * Used only to post loadOrders onto the main looper when the disabled state clears.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The last list delivered by the loader, unfiltered; updateOrderList derives visibleOrders
     * from it.
     */
    private var allOrders: ArrayList<OrderModel> = ArrayList()
    /**
     * What the view shows: allOrders filtered by tariffFilter and sorted by sortOrder.
     * openOrderById searches only here.
     */
    private var visibleOrders: ArrayList<OrderModel> = ArrayList()
    /**
     * An empty set means no filtering, so every order passes.
     */
    private var tariffFilter: Set<Int> = setOf()
    /**
     * Set when a load starts and cleared by onOrdersLoaded or onLoadReset. While it is set,
     * loadOrders calls are dropped, not queued.
     */
    private val loadInProgress = AtomicBoolean(false)
    /**
     * When true, the next loaded result replaces the list without waiting for the view's
     * confirmation.
     */
    private var manualLoad = false

    /**
     * Stays -1 until beginSessionCheck records the start time.
     */
    private var sessionStartTime = -1L
    private var awaitingSessionCheck = false
    /**
     * Restores the stored ordinal. A missing value gives 0, and an ordinal outside the enum falls
     * back to BY_TIME.
     */
    private var sortOrder =
            SortOrder.values().getOrNull(SettingsStore.instance.getInt("ILS_ORDERS_LAST_FILTER",
            0)) ?: PoolPreOrdersPresenter.SortOrder.BY_TIME

    /**
     * Only a fresh start with no saved state takes the intent's tariff ids. An empty or absent
     * array leaves the filter empty, which means all tariffs.
     */
    fun restoreTariffFilter(intent: Intent?, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val tariffs = intent?.getIntArrayExtra("EXTRA_FILTER_TARIFF_IDS_ARRAY")
            if (tariffs != null && tariffs.isNotEmpty()) {
                tariffFilter = tariffs.toSet()
            }
        }
    }

    fun setTariffFilter(tariffIds: Set<Int>) {
        tariffFilter = tariffIds
        refreshOrders()
    }

    /**
     * Looks only among visible orders, so an id that is filtered out or unknown does nothing.
     */
    fun openOrderById(orderId: Long) {
        if (OrdersPoolLoader.isDisabled()) {
            viewState.hideDetailingHint()
            return
        }

        val order = visibleOrders.firstOrNull { it.orderId == orderId }
        order?.let {
            viewState.updateOrder(it)
        }
    }

    /**
     * Rebuilds from cached orders without asking the loader for new data.
     */
    fun refreshOrders() {
        viewState.showRefreshButton()
        updateOrderList()
    }

    fun reloadManually() {
        loadOrders(true)
    }

    fun showTariffFilter() {
        viewState.selectTariffs(tariffFilter)
    }

    /**
     * Passes the position within visibleValues, not the enum ordinal. If the current order is not
     * among them, the index is -1.
     */
    fun showSortOptions() {
        val selected = SortOrder.visibleValues().indexOf(sortOrder)
        viewState.setSelectedTariffs(selected,
                SortOrder.visibleValues()
                        .map { s -> s.labelRes }
        )
    }

    /**
     * onStatusChanged reads the flag and time set here. Error responses and failures are only
     * logged.
     */
    fun beginSessionCheck(context: Context) {
        awaitingSessionCheck = true
        sessionStartTime = System.currentTimeMillis()
        SelectionSettingsChecker.checkSelectionSettings(context,
                { status ->
                    if (status is ErrorResponse) {
                        ToastHelper.instance.logError(status.error)
                    }
                }, {
            ToastHelper.instance.logError(ErrorCodes.defaultError())
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 120) {
            // A null intent or a missing extra gives -1, which never matches.
            val status = data?.getIntExtra("EXTRA_RESPONSE_STATUS", -1) ?: -1
            if (status == 192) {
                // Clears the loader's cached orders, then starts a non-manual load if none is
                // running. The view must confirm that load's result before it is shown.
                OrdersPoolLoader.clearLoadedOrders()
                loadOrders(false)
            }
        }
    }

    /**
     * Ends a load without new data, releasing the in-progress flag so later loads can start.
     */
    override fun onLoadReset(from: OrdersPoolLoader.LoadSource) {
        loadInProgress.set(false)
        viewState.showOrdersList()
        viewState.hideProgress()
        viewState.clearMessageBox()
    }

    override fun onOrdersLoaded(
            from: OrdersPoolLoader.LoadSource,
            orders: List<OrderModel>
    ) {
        // fall back to time sorting when price sorting is unavailable
        if (sortOrder == SortOrder.BY_PRICE && !PoolPriceSettings.showPricesInPool) {
            setSortOrder(SortOrder.BY_TIME)
        }

        loadInProgress.set(false)
        viewState.hideProgress()
        // allOrders is replaced even when the view declines, so a later refreshOrders or filter
        // change shows this result.
        allOrders.clear()
        allOrders.addAll(orders)
        // A declined result keeps the old visible list on screen and hides the refresh button.
        viewState.requestConfirmation { confirmed ->
            if (manualLoad || confirmed) {
                updateOrderList()
            } else {
                viewState.hideRefreshButton()
            }
        }
    }

    override fun onDisabledChanged(
            reasons: OrdersPoolLoader.IlsDisableReason
    ) {
        // Feeds an empty result through the normal path, which clears allOrders and the
        // in-progress flag before the reason is shown.
        onOrdersLoaded(OrdersPoolLoader.LoadSource.ILSOrdersPool, emptyList())
        viewState.showMessageBoxWithReason(reasons)
    }

    override fun onOrdersRefreshed() {
        viewState.showDetailingConfirm()
    }

    override fun onDisabledCleared() {
        // Posting moves loadOrders onto the main looper whatever thread the loader calls from.
        mainHandler.post {
            loadOrders()
        }
    }

    /**
     * Persists the ordinal so the initializer of sortOrder restores it next time.
     */
    fun setSortOrder(value: SortOrder) {
        sortOrder = value
        SettingsStore.instance.putInt("ILS_ORDERS_LAST_FILTER", value.ordinal)
    }

    /**
     * pos indexes visibleValues; an out-of-range pos is ignored.
     */
    fun selectSortOrder(pos: Int) {
        SortOrder.visibleValues().getOrNull(pos)?.let { s ->
            setSortOrder(s)
            updateOrderList()
        }
    }

    fun updateOrderList() {
        visibleOrders.clear()
        visibleOrders.addAll(allOrders.filter { order ->
            tariffFilter.isEmpty() || tariffFilter.contains(order.typeAutoId)
        })

        when (sortOrder) {
            SortOrder.BY_TIME -> {
                if (visibleOrders.size > 1) {
                    // Ascending key: accelerated orders with a driver price get -2 and client-only
                    // accelerated ones get -1. Both come ahead of ordinary orders, which are keyed
                    // by their time value. sortWith is stable, so equal keys keep filter order.
                    visibleOrders.sortWith(compareBy {
                        if (it.accelClientPrice > 0) (if (it.accelDriverPrice > 0) -2L else -1L) else it.date.time.time
                    })
                }
            }
            SortOrder.BY_DISTANCE -> {
                if (visibleOrders.size > 1) {
                    visibleOrders.sortWith(compareBy {
                        // Accelerated orders lead as in BY_TIME. A distance of zero or less is
                        // keyed Float.MAX_VALUE and goes last. Example: distances 3.5, 0 and 1.2
                        // sort as 1.2, 3.5, then the zero one.
                        if (it.accelClientPrice > 0) (if (it.accelDriverPrice > 0) -2F else -1F) else if (it.distanceToAIn > 0F) it.distanceToAIn else Float.MAX_VALUE
                    })
                }
            }
            SortOrder.BY_PRICE -> {
                if (visibleOrders.size > 1) {
                    // descending: accelerated orders first, then the highest price
                    visibleOrders.sortWith(compareByDescending {
                        // Example: an accelerated order with a driver price, one without, and
                        // plain orders costing 300 and 500 get keys MAX_VALUE, MAX_VALUE - 1, 500,
                        // 300, in that order.
                        if (it.accelClientPrice > 0) (if (it.accelDriverPrice > 0) Int.MAX_VALUE else Int.MAX_VALUE - 1) else it.totalCost
                    })
                }
            }
            else -> {}
        }

        // The unavailable notice shows when nothing is visible, when the shift is not closed while
        // the geozone mode is NONE, or when ratingAp reaches the ratingApIlsHideBAndCoefLess
        // value.
        if (visibleOrders.isEmpty() || (WorkStatusManager.status != DriverStatus.SHIFT_CLOSED && GeozoneMode.instance.mode == GeozoneMode.GeozoneStatus.NONE) || DriverRatingSettings.ratingAp.value >= DriverRatingSettings.ratingApIlsHideBAndCoefLess.value) {
            viewState.showFullDetailingUnavailable()
        } else {
            viewState.hideFullDetailingUnavailable()
        }

        if (visibleOrders.isNotEmpty()) {
            viewState.showMessageBox()
            viewState.hideOrdersList()

            viewState.showOrders(visibleOrders)
            // Passes the id of the first visible order with frmLgst set, or -1 when none has it.
            viewState.showOrderById(visibleOrders.firstOrNull { it.frmLgst }?.orderId
                    ?: -1L)
        } else {
            viewState.hideMessageBox()
            viewState.showOrdersList()
        }
    }

    /**
     * Calls made while a load is running are ignored, including their manuallyLoad value.
     */
    fun loadOrders(manuallyLoad: Boolean = false) {
        if (!loadInProgress.get()) {
            manualLoad = manuallyLoad
            loadInProgress.set(true)
            viewState.showRefreshButton()
            viewState.showProgress()
            viewState.showMessageBox()

            OrdersPoolLoader.load(OrdersPoolLoader.LoadSource.ILSOrdersPool)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // The callback is added before the first load so that its result reaches this presenter.
        OrdersPoolLoader.addCallback(this)
        loadOrders(true)
        WorkStatusManager.HashState.addCallback(this)

        WorkStatusManager.StatusSubscription.register(this)

        // True when no tariff ids are known.
        if (CardTypes.getTypeIdsWith().isEmpty()) {
            viewState.showOrdersLoading()
        }
    }

    /**
     * Removes each of the three registrations made in onFirstViewAttach.
     */
    override fun onDestroy() {
        OrdersPoolLoader.removeCallback(this)
        WorkStatusManager.HashState.removeCallback(this)
        WorkStatusManager.StatusSubscription.unregister(this)
    }

    /**
     * Only the ILS hash type triggers a reload, and that reload is non-manual.
     */
    override fun onHashChanged(what: WorkStatusManager.HashState.HashType) {
        if (what === WorkStatusManager.HashState.HashType.ILS_HASH) {
            loadOrders(false)
        }
    }

    override fun onStatusChanged(status: DriverStatus) {
        if (awaitingSessionCheck && WorkStatusManager.StatusChecks.isSelectionStatus()) {
            // The flag is cleared even when the status comes too late, so only the first selection
            // status after a check can close the screen.
            awaitingSessionCheck = false

            // only close when the status arrived within 10 seconds of the check
            if (System.currentTimeMillis() - sessionStartTime >= 10000) {
                return
            }

            viewState.close()
            viewState.hideBottomCard()
        }
    }
}
