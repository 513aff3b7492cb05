/*
 * Drives a map screen from location, driver status, executing order, driver queue, motivation and
 * map layer events. Listeners for location, status, orders, queue and motivation are attached in
 * subscribe and removed in unsubscribe, while the MapSettings registration lasts from
 * onFirstViewAttach to onDestroy. Several callbacks post their view work through handler, so it
 * runs on the main thread. Shared state ties the calls together: cameraCentered limits
 * auto-centering to the first fix, lastUpdateTime sets the marker animation length, and
 * currentLayer decides whether zooming is enabled and whether order status controls show.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.ErrorCodes
import unnamed.ExecutingOrders

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.ApiErrors
import unnamed.WorkStatusManager
import unnamed.AppSettings
import unnamed.GeoPoint
import unnamed.DriverStatus
import unnamed.MapLayer
import unnamed.MapSettings
import unnamed.MapViewContract
import unnamed.MapZoomHelper
import unnamed.MotivationManager
import unnamed.OrderModel
import unnamed.OrderManager
import unnamed.StatusListener
import unnamed.logDebug
import unnamed.toPoint

@InjectViewState
class MapPresenter : MvpPresenter<MapViewContract>(),
    LocationHelper.LocationUpdateListener,
    StatusListener,
    ExecutingOrders.StateListener,
    WorkStatusManager.QueueState.QueueListener,
    MotivationManager.MotivationListener,
    MapSettings.Listener {
    /**
     * Evaluated once at construction; when false, selectLayer returns at once and the layers
     * button is hidden.
     */
    val layersEnabled = MapLayer.hasVisibleLayers()
    var showTraffic = false
    /**
     * Starts at NONE, so if the default layer is also NONE, the first selectLayer call returns
     * early and pushes nothing to the view.
     */
    var currentLayer: MapLayer = MapLayer.NONE
        private set
    val handler = Handler(Looper.getMainLooper())
    /**
     * Set only after a successful moveToLocation and never reset here, so the camera is
     * auto-centered once per presenter.
     */
    var cameraCentered = false
    /**
     * The -1 start makes the first interval huge, so it is clamped to 10 seconds.
     */
    var lastUpdateTime = -1L
    /**
     * True between subscribe and unsubscribe.
     */
    var active = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Read from the same key that toggleTraffic writes back.
        showTraffic = AppSettings.getBoolean("SETTINGS_SHOW_TRAFFIC", false)
        viewState.setTrafficEnabled(showTraffic)
        if (layersEnabled) {
            viewState.showLayersButton()
            selectLayer(MapLayer.getDefaultLayer())
        } else {
            viewState.hideLayersButton()
        }
        // Paired with unregister in onDestroy, so layer invalidation is received even while the
        // presenter is unsubscribed.
        MapSettings.Registry.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug(TAG, "onDestroy")
        MapSettings.Registry.unregister(this)
    }

    override fun onExecutingOrderSet(order: OrderModel) {
        // Posting to the main looper's handler runs the view updates on the main thread, whatever
        // thread delivers the event.
        handler.post {
            updateOrderUi()
            // When the driver is not busy, updateOrderUi skips zooming, so this call is what falls
            // back to the car zoom.
            zoomToOrderPoints()
        }
    }

    override fun onStatusChanged(status: DriverStatus) {
        handler.post {
            updateMapControls()
            updateOrderUi()
            zoomToOrderPoints()
        }
    }

    override fun onRefreshStarted() {
    }

    override fun onError(error: ErrorCodes.ErrorInfo?) {
        viewState.hideWorkingAddresses()
        viewState.hideMotivationView()
    }

    override fun onQueueReset() {
        updateLocationButtonAsync()
    }

    override fun onQueueRenamed() {
        // No op
    }

    fun onQueueCleared() {
        // No op
    }

    override fun onQueueUpdated() {
        updateLocationButtonAsync()
    }

    override fun onLayerInvalidated() {
        // Drops to NONE only when the chosen layer stops being available; NONE itself is never
        // rechecked.
        if (currentLayer != MapLayer.NONE && !MapLayer.isAvailable(currentLayer)) {
            selectLayer(MapLayer.NONE)
        }
    }

    override fun onLocationUpdated() {
        // Both locations are read before posting, so the posted block uses the values from the
        // moment of the event.
        val location = LocationHelper.recentLocation?.toPoint()
        val previousLocation = LocationHelper.recentPreviousLocation?.toPoint()
        handler.post {
            if (location != null && !cameraCentered) {
                // On failure cameraCentered stays false, so the next update tries to center again.
                try {
                    // Center map on the first known location
                    viewState.moveToLocation(location, 15f)
                    cameraCentered = true
                } catch (ignored: Exception) {
                }
            }
            // Example: updates 4 s apart give 4000 ms unchanged, updates 500 ms apart give 2000,
            // and the first call gives 10000.
            var timeInterval: Long = System.currentTimeMillis() - lastUpdateTime
            // The timestamp advances even when location is null and the block returns below.
            lastUpdateTime = System.currentTimeMillis()
            // Marker animation lasts between 2 and 10 seconds
            if (timeInterval > 10_000) {
                timeInterval = 10_000
            } else if (timeInterval < 2000) {
                timeInterval = 2000
            }
            // A null location ends the block; without a previous fix the marker starts from the
            // current point.
            viewState.moveCarMarker(location ?: return@post, previousLocation ?: location, timeInterval)
        }
    }

    fun updateLocationButtonAsync() {
        handler.post {
            if (WorkStatusManager.QueueState.active) {
                viewState.showDriversQueue()
            } else {
                viewState.hideDriversQueue()
            }
        }
    }

    override fun onValueChanged() {
        // No op
    }

    override fun onCleared() {
        handler.post { updateOrderUi() }
    }

    /**
     * The motivation view needs both data and the manager's flag. Working addresses are left
     * untouched until the stored time passes; the -1 default never suppresses them.
     */
    override fun onSuccess(data: MotivationManager.MotivationData?) {
        if (data != null && MotivationManager.getFlag()) {
            viewState.showMotivationView()
        } else {
            viewState.hideMotivationView()
        }
        val prohibitedUntil = AppSettings.getLong("TEMP_MAP_DONT_SHOW_MOTIVATION_TO_TIME", -1L)
        if (System.currentTimeMillis() < prohibitedUntil) {
            return
        }
        if (data != null && !data.getWorking().isEmpty()) {
            viewState.showWorkingAddresses(data.getWorking())
        } else {
            viewState.hideWorkingAddresses()
        }
    }

    fun updateOrderUi() {
        val order = OrderManager.getExecutingOrder()
        // Clearing first removes stale markers once the order ends or the status stops being busy.
        viewState.clearAddressMarkers()
        if (WorkStatusManager.StatusChecks.isBusyStatus() && order != null) {
            if (!order.addresses.isEmpty()) {
                viewState.showAddressMarkers(order.addresses)
            }
            zoomToOrderPoints()
        }
    }

    fun zoomToOrderPoints() {
        if (WorkStatusManager.StatusChecks.isBusyStatus()) {
            logDebug("ZoomHelper", "change_zooming")
            val order = OrderManager.getExecutingOrder()
            if (order != null) {
                val addresses: List<GeoPoint?> = order.addresses.map{ it.location }
                // Before arrival, the car and the first address are framed; if that address has no
                // location, only the car is framed.
                if (WorkStatusManager.getStatus() == DriverStatus.NOT_ARRIVED) {
                    val firstAddress = addresses.getOrNull(0)
                    if (firstAddress != null) {
                        viewState.zoomOn(MapZoomHelper.ZoomType.CAR_AND_POINTS, firstAddress)
                    } else {
                        viewState.zoomOn(MapZoomHelper.ZoomType.CAR)
                    }
                } else {
                    // Otherwise the first located address is skipped: with located addresses A, B
                    // and C, the zoom frames the car, B and C; with one located address, only the
                    // car.
                    val filtered = addresses.filterNotNull()
                    if (filtered.size > 1) {
                        val secondaryPoints = filtered.subList(1, filtered.size)
                            .toTypedArray()
                        viewState.zoomOn(MapZoomHelper.ZoomType.CAR_AND_POINTS, *secondaryPoints)
                    } else {
                        viewState.zoomOn(MapZoomHelper.ZoomType.CAR)
                    }
                }
            } else {
                logDebug("ZoomHelper", "order is null")
                viewState.zoomOn(MapZoomHelper.ZoomType.CAR)
            }
        } else {
            logDebug("ZoomHelper", "not order status")
            viewState.zoomOn(MapZoomHelper.ZoomType.CAR)
        }
    }

    fun subscribe() {
        LocationHelper.addListener(this)
        WorkStatusManager.StatusSubscription.register(this)
        ExecutingOrders.StateListeners.register(this)
        WorkStatusManager.QueueState.register(this)
        MotivationManager.addCallback(this)
        // Pushes the current motivation data and queue state right away instead of waiting for
        // events; null data hides both motivation views.
        onSuccess(MotivationManager.getData())
        updateLocationButtonAsync()
        active = true
        onSubscribed()
    }

    fun unsubscribe() {
        LocationHelper.removeListener(this)
        WorkStatusManager.StatusSubscription.unregister(this)
        ExecutingOrders.StateListeners.unregister(this)
        WorkStatusManager.QueueState.unregister(this)
        MotivationManager.removeCallback(this)
        active = false
    }

    fun onSubscribed() {
    }

    fun onMapCleared() {
    }

    fun selectLayer(layer: MapLayer) {
        // Reselecting the current layer does nothing.
        if (!layersEnabled || currentLayer == layer) {
            return
        }
        currentLayer = layer
        logDebug(TAG, "on_layer_selected " + layer)
        // The map is interactive and zoomable only while a layer is shown.
        viewState.setInteractive(currentLayer != MapLayer.NONE)
        if (currentLayer == MapLayer.NONE) {
            viewState.hideLayers()
            viewState.disableZooming()
        } else {
            viewState.showLayer(currentLayer)
            viewState.enableZooming()
        }
        // Rechecked because showing a layer hides the order status controls.
        updateMapControls()
    }

    fun showLayerControlsIfEnabled() {
        if (layersEnabled) {
            viewState.updateMapState()
        }
    }

    /**
     * Calls only the hook and does not register listeners again.
     */
    fun resubscribe() {
        onSubscribed()
    }

    fun updateMapControls() {
        // Order status controls show only with no layer and a busy or break status.
        if (currentLayer == MapLayer.NONE &&
            (WorkStatusManager.StatusChecks.isBusyStatus() || WorkStatusManager.getStatus() == DriverStatus.BREAK)
        ) {
            viewState.showOrderStatuses()
        } else {
            viewState.hideOrderStatuses()
        }
    }

    fun toggleTraffic() {
        showTraffic = !showTraffic
        AppSettings.putBoolean("SETTINGS_SHOW_TRAFFIC", showTraffic)
        viewState.setTrafficEnabled(showTraffic)
    }

    /**
     * Does nothing without a known location; view exceptions are swallowed.
     */
    fun moveToCarLocation() {
        val location = LocationHelper.recentLocation?.toPoint()
        if (location != null) {
            try {
                if (WorkStatusManager.StatusChecks.isBusyStatus()) {
                    viewState.moveToLocation(location, ORDER_ZOOM)
                    viewState.setMapType(MapZoomHelper.ZoomType.CAR)
                } else {
                    viewState.moveToLocation(location, MAP_ZOOM)
                    viewState.zoomOn(MapZoomHelper.ZoomType.CAR)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        /**
         * Both zooms are equal, so the two branches in moveToCarLocation differ only in their
         * follow-up call.
         */
        const val ORDER_ZOOM = 15f
        const val MAP_ZOOM = 15f
        const val TAG: String = "MapFragment"
    }
}
