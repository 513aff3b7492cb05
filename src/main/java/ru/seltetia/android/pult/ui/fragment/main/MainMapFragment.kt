/*
 * Hosts the map tab's MapView and relays between it and MapPresenter. The presenter calls the
 * MapViewContract methods here to move the car marker, draw address markers, show or hide the
 * cards, and swap the single layer fragment kept in R.id.frame. The map arrives asynchronously, so
 * onMapReady installs one listener per map event, and each fans out to the lists that child
 * fragments fill through the add and remove methods. binding, map and carMarker live only between
 * onCreateView and onDestroyView, and the view methods reach them through null checks. onRetry and
 * onDismiss bracket the presenter's subscription and publish this instance through the companion's
 * shown.
 */
package ru.seltetia.android.pult.ui.fragment.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.MapPresenter
import ru.seltetia.android.pult.ui.activity.MainActivity
import ru.seltetia.android.pult.ui.fragment.layers.LayerCoefficientsFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerDriversMapFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerMinimalkasFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerPoolILSOrdersFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerPoolOpenOrdersFragment
import ru.seltetia.android.pult.ui.fragment.layers.LayerPoolPreOrdersFragment
import ru.seltetia.android.pult.ui.fragment.layers.MapOverlayDriversQueueFragment
import ru.seltetia.gruzovichkof.common.map.utils.MarkerAnimationHelper
import unnamed.Address
import unnamed.BackSourceListener
import unnamed.CameraIdleListener
import unnamed.GazStationsFragment
import unnamed.GeoPoint
import unnamed.MapLayer
import unnamed.MapLayoutBinding
import unnamed.MapMarkerWrapper
import unnamed.MapMarkers
import unnamed.MapViewContract
import unnamed.MapWrapper
import unnamed.MapZoomHelper
import unnamed.MarkerBuilder
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.MotivationManager
import unnamed.MvpFragmentBase
import unnamed.Plan
import unnamed.RefreshCallback
import unnamed.ThemeHelper
import unnamed.ToastHelper

/**
 * The map tab: the map with the car marker and the executing order's points, the status bar
 * (WorkStatusView), the drivers-queue card, the motivation card and the chosen layer, whose child
 * fragment reaches the map through the listeners and callbacks below.
 */
class MainMapFragment : MvpFragmentBase(), MapViewContract {
    @InjectPresenter
    lateinit var presenter: MapPresenter

    /**
     * Set in onCreateView and nulled in onDestroyView, so the safe calls below turn presenter
     * calls made while no view exists into no-ops.
     */
    private var binding: MapLayoutBinding? = null
    /**
     * Null until whenMapReady delivers the map, and again after the view is destroyed;
     * moveCarMarker drops updates while it is null.
     */
    private var map: MapWrapper? = null
    /**
     * Created by the first moveCarMarker once the map exists, then reused for every later move.
     */
    private var carMarker: MapMarkerWrapper? = null
    /**
     * Built on the view's lifecycle, so its animations are scoped to the current view rather than
     * to the fragment.
     */
    private var markerAnimation: MarkerAnimationHelper? = null
    /**
     * A fragment-level val, so it outlives view recreation; each showAddressMarkers call clears it
     * before adding markers.
     */
    private val addressMarkers = MapMarkers()
    private val zoomHelper = MapZoomHelper()

    /**
     * These four lists outlive the view, so a listener stays registered until its owner removes
     * it. Each list is filled only through the add and remove methods below.
     */
    private val cameraIdleListeners = ArrayList<CameraIdleListener>()
    private val refreshCallbacks = ArrayList<RefreshCallback>()
    private val backSourceListeners = ArrayList<BackSourceListener>()
    private val markerClickListeners = ArrayList<MarkerClickListener>()
    /**
     * Counts showProgress calls not yet matched by hideProgress, so overlapping loads share one
     * spinner.
     */
    private var progressCount = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = MapLayoutBinding.inflate(inflater, container, false)
        this.binding = binding
        // The MapView must receive onCreate with the saved state before the lifecycle calls
        // forwarded from onStart through onDestroyView.
        binding.mapView.onCreate(savedInstanceState)
        binding.mapView.set_map_style(ThemeHelper.getStyle(inflater.context))
        binding.toolbar.visibility = View.GONE
        binding.fab.setOnClickListener { presenter.moveToCarLocation() }
        // Only a MainActivity host can open the layer overlay; under any other activity the tap
        // does nothing.
        binding.actionButton.setOnClickListener {
            (activity as? MainActivity)?.showLayerOverlay(presenter.currentLayer)
        }
        // This is recreated with each view, because the previous helper was tied to the previous
        // view's lifecycle.
        markerAnimation = MarkerAnimationHelper(viewLifecycleOwner.lifecycle)
        // onMapReady runs later, once the map is ready, so nothing in this method may rely on map
        // being set.
        binding.mapView.whenMapReady { onMapReady(it) }
        return binding.root
    }

    private fun onMapReady(map: MapWrapper) {
        this.map = map
        zoomHelper.map = map
        map.getUiSettingSetter().setMapToolbarEnabled(false)
        map.setCameraIdleListener(object : CameraIdleListener {
            override fun onCameraIdle() {
                // Listeners are called over a copy, so one that adds or removes itself inside
                // onCameraIdle does not disturb the loop. Address markers react after all layer
                // listeners have run.
                ArrayList(cameraIdleListeners).forEach { it.onCameraIdle() }
                addressMarkers.onCameraIdle()
            }
        })
        map.setCameraMoveListener(object : RefreshCallback {
            override fun onRefresh() {
                // Runs over a copy for the same reason: callbacks may unregister themselves while
                // being notified.
                ArrayList(refreshCallbacks).forEach { it.onRefresh() }
            }
        })
        map.setCameraMoveStartedListener(object : BackSourceListener {
            override fun onSourceChanged(source: BackSourceListener.BackSource) {
                // A gesture takes the camera from the car for a while.
                if (source == BackSourceListener.BackSource.GESTURE) zoomHelper.disableWatching()
                ArrayList(backSourceListeners).forEach { it.onSourceChanged(source) }
            }
        })
        map.setMarkerClickListener(object : MarkerClickListener {
            // any stops at the first listener that returns true. For example, if the first of two
            // listeners claims the marker, the second is never asked and the map receives true. It
            // returns false when the list is empty.
            override fun onMarkerClick(marker: unnamed.DualValueBase): Boolean =
                ArrayList(markerClickListeners).any { it.onMarkerClick(marker) }
        })
    }

    override fun onStart() {
        super.onStart()
        // The map is started and resumed after super, and paused and stopped before super, so it
        // always runs within the fragment's own started span.
        binding?.mapView?.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding?.mapView?.onResume()
    }

    override fun onPause() {
        binding?.mapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding?.mapView?.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The MapView is destroyed before its references are dropped. Nulling map, carMarker and
        // zoomHelper.map means the next view builds a fresh marker instead of touching the dead
        // map.
        binding?.mapView?.onDestroy()
        binding = null
        map = null
        carMarker = null
        zoomHelper.map = null
        super.onDestroyView()
    }

    override fun onRetry() {
        super.onRetry()
        // shown is set before subscribe, so getCurrentLayer already answers for this instance
        // while subscribe runs.
        shown = this
        presenter.subscribe()
        // The motivation card's campaigns (getNewMotivationData, kept 20 minutes) reach the presenter subscribed above.
        MotivationManager.refresh()
        presenter.showLayerControlsIfEnabled()
        // zoomHelper.onStart here pairs with zoomHelper.onStop in onDismiss.
        zoomHelper.onStart()
    }

    override fun onDismiss() {
        super.onDismiss()
        // The identity check clears shown only if it still points at this instance. For example,
        // if A runs onRetry, then B, then A runs onDismiss, shown stays B.
        if (shown === this) shown = null
        presenter.unsubscribe()
        zoomHelper.onStop()
    }

    fun selectLayer(layer: MapLayer) = presenter.selectLayer(layer)

    fun addCameraIdleListener(listener: CameraIdleListener) {
        // The contains check keeps one entry per listener (by equals), so a double add does not
        // fire twice and a single remove is enough.
        if (!cameraIdleListeners.contains(listener)) cameraIdleListeners.add(listener)
    }

    fun removeCameraIdleListener(listener: CameraIdleListener) {
        cameraIdleListeners.remove(listener)
    }

    fun addRefreshCallback(listener: RefreshCallback) {
        if (!refreshCallbacks.contains(listener)) refreshCallbacks.add(listener)
    }

    fun removeRefreshCallback(listener: RefreshCallback) {
        refreshCallbacks.remove(listener)
    }

    fun addBackSourceListener(listener: BackSourceListener) {
        if (!backSourceListeners.contains(listener)) backSourceListeners.add(listener)
    }

    fun removeBackSourceListener(listener: BackSourceListener) {
        backSourceListeners.remove(listener)
    }

    fun addMarkerClickListener(listener: MarkerClickListener) {
        if (!markerClickListeners.contains(listener)) markerClickListeners.add(listener)
    }

    fun removeMarkerClickListener(listener: MarkerClickListener) {
        markerClickListeners.remove(listener)
    }

    /** Runs at once when the map is ready, else once it is. */
    fun setMapCallback(callback: (mapWrapper: MapWrapper) -> Unit) {
        binding?.mapView?.whenMapReady(callback)
    }

    /** Gets the map view's size once it is laid out. */
    fun setZoomCallback(callback: (Int, Int) -> Unit) {
        // With no view, the callback is dropped and never called.
        val mapView = binding?.mapView ?: return
        // Before layout the width and height are 0. In that case the callback is posted to the
        // view's queue and reads the size again when it runs.
        if (mapView.width > 0 && mapView.height > 0) {
            callback(mapView.width, mapView.height)
        } else {
            mapView.post { callback(mapView.width, mapView.height) }
        }
    }

    fun showProgress() {
        // The spinner is looked up through view rather than binding, and it shows on every call
        // whatever the count.
        progressCount++
        view?.findViewById<View>(R.id.map_progress)?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        // The count is clamped at 0, so an extra hide cannot leave it negative. For example, show,
        // show, hide leaves 1 and the spinner stays; the next hide reaches 0 and hides it.
        progressCount = maxOf(0, progressCount - 1)
        if (progressCount == 0) view?.findViewById<View>(R.id.map_progress)?.visibility = View.GONE
    }

    override fun updateMapState() {
        // The button follows MapLayer.hasVisibleLayers: it is shown only when at least one layer
        // can be picked.
        binding?.actionButton?.visibility = if (MapLayer.hasVisibleLayers()) View.VISIBLE else View.GONE
    }

    override fun showLayersButton() {
        binding?.actionButton?.visibility = View.VISIBLE
    }

    override fun hideLayersButton() {
        binding?.actionButton?.visibility = View.GONE
    }

    override fun hideLayers() {
        val layer = childFragmentManager.findFragmentById(R.id.frame) ?: return
        // commitAllowingStateLoss does not throw if state was already saved, but the removal may
        // then be lost when state is restored.
        childFragmentManager.beginTransaction().remove(layer).commitAllowingStateLoss()
    }

    override fun showLayer(layer: MapLayer) {
        // Each call builds a new fragment, and replace keeps at most one layer in R.id.frame. The
        // layer's name is used as its tag.
        val fragment: Fragment = when (layer) {
            MapLayer.COEFFICIENT -> LayerCoefficientsFragment()
            MapLayer.OPEN_ORDERS -> LayerPoolOpenOrdersFragment()
            MapLayer.HOT_ORDERS -> LayerPoolILSOrdersFragment()
            MapLayer.PRE_ORDERS -> LayerPoolPreOrdersFragment()
            MapLayer.MINIMALKI -> LayerMinimalkasFragment()
            MapLayer.VERVEX_GAZ_STATIONS -> GazStationsFragment()
            MapLayer.DRIVERS_MAP -> LayerDriversMapFragment()
            // ORDERS and NONE have no layer fragment, so they only clear the current one. return
            // passes on hideLayers' Unit.
            MapLayer.ORDERS, MapLayer.NONE -> return hideLayers()
        }
        childFragmentManager.beginTransaction().replace(R.id.frame, fragment, layer.name).commitAllowingStateLoss()
    }

    override fun moveCarMarker(curLoc: GeoPoint, prevLoc: GeoPoint?, duration: Long, moveAnyway: Boolean) {
        val context = context ?: return
        val map = map ?: return
        // The zoom helper receives the car position even when the marker cannot be drawn below.
        zoomHelper.position = curLoc
        // The marker is created once, at the previous point when there is one, so the first
        // animation starts from there rather than jumping. If addMarker yields null, this update
        // is dropped.
        val marker = carMarker ?: map.addMarker(context, MarkerBuilder()
            .setIcon(MarkerRenderer.createCarMarker(context))
            .setAnchor(0.5f, 0.5f)
            .setPosition(prevLoc ?: curLoc))?.also { carMarker = it } ?: return
        // With no previous point, or no movement, no bearing can be computed, so the marker keeps
        // its current rotation.
        val bearing = if (prevLoc != null && prevLoc != curLoc) bearing(prevLoc, curLoc) else marker.getRotation()
        markerAnimation?.animateMarker(marker, duration, curLoc, bearing, null)
    }

    /** Degrees clockwise from north, from one point towards the other. */
    private fun bearing(from: GeoPoint, to: GeoPoint): Float {
        val result = FloatArray(2)
        android.location.Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        // distanceBetween writes the distance to index 0 and the initial bearing to index 1. The
        // bearing falls in -180 to 180, so due west gives about -90.
        return result[1]
    }

    override fun showOrderStatuses() {
        binding?.header?.visibility = View.VISIBLE
    }

    override fun hideOrderStatuses() {
        binding?.header?.visibility = View.GONE
    }

    override fun clearAddressMarkers() {
        addressMarkers.removeAll()
    }

    override fun showAddressMarkers(addresses: List<Address>) {
        val context = context ?: return
        // The markers wait for the map if it is not ready yet. Clearing inside the callback means
        // only the latest list stays drawn.
        setMapCallback { map ->
            addressMarkers.removeAll()
            addressMarkers.addMarkers(context, map, addresses)
        }
    }

    override fun showDriversQueue() {
        // Guards against stacking a second queue card in the container when the card is already
        // present.
        if (childFragmentManager.findFragmentById(R.id.queue_container) != null) return
        childFragmentManager.beginTransaction()
            .add(R.id.queue_container, MapOverlayDriversQueueFragment()).commitAllowingStateLoss()
    }

    override fun hideDriversQueue() {
        val queue = childFragmentManager.findFragmentById(R.id.queue_container) ?: return
        childFragmentManager.beginTransaction().remove(queue).commitAllowingStateLoss()
    }

    override fun showMotivationView() {
        binding?.infoCard?.visibility = View.VISIBLE
    }

    override fun hideMotivationView() {
        binding?.infoCard?.visibility = View.GONE
    }

    override fun showMotivationBlockedError() {
        binding?.subtitleText?.apply {
            setText(R.string.map_motivation_blocked)
            visibility = View.VISIBLE
        }
    }

    override fun hideMotivationBlockedError() {
        binding?.subtitleText?.visibility = View.GONE
    }

    override fun showWorkingAddresses(working: List<Plan>) {
        val binding = binding ?: return
        binding.infoCard.visibility = View.VISIBLE
        binding.titleText.visibility = View.VISIBLE
        // Each plan name goes on its own line; for example, plans named A and B give "A\nB". An
        // empty list still shows the card, with empty text.
        binding.titleText.text = working.joinToString("\n") { it.getName() }
    }

    override fun hideWorkingAddresses() {
        binding?.titleText?.visibility = View.GONE
    }

    override fun setInteractive(flag: Boolean) {
        // The flag is inverted: true unlocks touch and false locks it.
        binding?.mapView?.set_map_touch_locked(!flag)
    }

    override fun enableZooming() {
        binding?.mapView?.set_zoom_wrapper_enabled(true)
        // The two switch together: the map's zoom wrapper on means the helper stops moving the
        // camera, and disableZooming restores the reverse.
        zoomHelper.disableMoveCamera()
    }

    override fun disableZooming() {
        binding?.mapView?.set_zoom_wrapper_enabled(false)
        zoomHelper.enableMoveCamera()
    }

    override fun moveToLocation(loc: GeoPoint, zoom: Float) {
        // The camera moves once the map is ready, so a call made before then is not lost.
        setMapCallback { it.moveCamera(loc, zoom) }
    }

    override fun zoomOn(type: MapZoomHelper.ZoomType, vararg points: GeoPoint?) {
        val mapView = binding?.mapView
        // Null points are dropped. Without a view, the helper receives null sizes.
        zoomHelper.zoomTo(type, mapView?.width, mapView?.height, points.filterNotNull().toTypedArray())
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        // The setting is skipped if the wrapper has no underlying map.
        setMapCallback { it.getMap()?.isTrafficEnabled = enabled }
    }

    override fun setMapType(type: MapZoomHelper.ZoomType) {
        // resetWatchingIfChanged runs before the assignment, so the helper can compare the old
        // type with the new one.
        zoomHelper.resetWatchingIfChanged(type)
        zoomHelper.zoomType = type
    }

    companion object {
        /**
         * Holds the instance between its onRetry and onDismiss; the static accessors below read
         * it.
         */
        private var shown: MainMapFragment? = null

        /** The layer of the map tab on screen; NONE while it is not shown. */
        @JvmStatic
        fun getCurrentLayer(): MapLayer = shown?.presenter?.currentLayer ?: MapLayer.NONE

        /**
         * True from onRetry until the same instance's onDismiss.
         */
        @JvmStatic
        fun isShown(): Boolean = shown != null
    }
}
