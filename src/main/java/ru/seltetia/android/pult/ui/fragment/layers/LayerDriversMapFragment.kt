/*
 * Shows drivers as clustered badge markers on the map of a parent map fragment, with a floating
 * button that opens a tariff filter dialog. The presenter pushes driver lists into showTariffs,
 * which drops the old cluster items, adds a marker for each driver whose badge can be drawn,
 * reclusters and fits the camera once. The cluster manager exists only after the map callback set
 * in onViewCreated runs, so updates that arrive earlier add nothing. onRetry asks the presenter to
 * refresh drivers and registers the camera and marker listeners, and onDismiss stops updates,
 * clears clusters and unregisters the same listeners.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.layers.LayerDriversMapPresenter
import unnamed.Analytics
import unnamed.CameraIdleListener
import unnamed.CardTypes
import unnamed.ClusterManager
import unnamed.DriverMarkerTag
import unnamed.DualValueBase
import unnamed.EmptyStateHolder
import unnamed.FloatingButtonBinding
import unnamed.GeoPoint
import unnamed.LayerDriversMapView
import unnamed.LocationState
import unnamed.MapChildFragment
import unnamed.MapWrapper
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.AccountManager
import unnamed.BitmapUtils
import unnamed.ServiceGroup
import unnamed.TariffSelectDialog
import unnamed.ToastHelper
import unnamed.toGeoPoint

class LayerDriversMapFragment : MapChildFragment(), LayerDriversMapView, CameraIdleListener, MarkerClickListener {
    @InjectPresenter lateinit var presenter: LayerDriversMapPresenter

    private var binding: FloatingButtonBinding? = null

    private var tariffFilter: TariffSelectDialog? = null
    private var clusterManager: ClusterManager? = null

    // The camera is fitted to the drivers only on the first non-empty update
    private var boundsApplied = false

    private fun onFabClick(view: View) {
        presenter.showTariffIds()
    }

    /**
     * Each call replaces every cluster item. The device location, when known, joins the bounds
     * points, so the first fit frames the user as well as the drivers. A driver without a badge
     * still counts toward the bounds but gets no marker.
     */
    override fun showTariffs(tariffs: List<LocationState>) {
        clearClusters()

        synchronized (tariffs) {
            if (tariffs.isNotEmpty()) {
                val points = ArrayList<GeoPoint>()
                LocationHelper.recentLocation?.toGeoPoint()?.let { points.add(it) }

                for (driver in tariffs) {
                    val pos = driver.cur_loc
                    points.add(pos)
                    val icon = loadDriverIcon(driver)
                    if (icon != null) {
                        val marker = ClusterManager.ClusterMarker(pos, DriverMarkerTag(driver))
                        marker.icon = icon

                        clusterManager?.addItem(marker)
                    }
                }

                clusterManager?.recluster()

                // The flag is set before the fit and is never reset, not even in onDismiss, so
                // only the first non-empty list moves the camera.
                if (!boundsApplied) {
                    boundsApplied = true

                    setBounds(points)
                }
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()

        presenter.stopUpdates()

        clearClusters()

        removeCameraIdleListener(this)
        removeMarkerClickListener(this)
    }

    override fun setSelectedTariffs(selectedTariffIds: Set<Int>) {
        // The dialog is built once and reused, and its callback passes the chosen ids to the
        // presenter.
        if (tariffFilter == null) {
            tariffFilter = TariffSelectDialog(requireContext(), { ids ->
                presenter.setTariffIds(ids)
            }, true)
        }
        tariffFilter?.show(selectedTariffIds)
    }

    /** The camera has settled, perhaps at another zoom: the markers are clustered for it again. */
    override fun onCameraIdle() {
        clusterManager?.recluster()
    }

    /**
     * Returning true means the click was consumed. A false return lets the map handle the click
     * itself.
     */
    override fun onMarkerClick(marker: DualValueBase): Boolean {
        if (isDetached) {
            return false
        }

        val second = marker.second
        // A second value of EmptyStateHolder goes to the cluster manager to handle. A driver tag
        // shows its type name as a toast and is consumed even when that name is empty.
        if (second is EmptyStateHolder) {
            return clusterManager?.handleMarkerClick(marker) ?: false
        } else if (second is DriverMarkerTag) {
            val typeName = CardTypes.getTypeName(second.driver.type_auto_id)
            if (typeName.isNotEmpty()) {
                context?.let { ToastHelper.showMessage(it, typeName) }
            }
            return true
        }
        return false
    }

    /**
     * Returns null while no activity is attached, and the driver is then left off the map.
     */
    private fun loadDriverIcon(driver: LocationState): Bitmap? {
        val activity = activity ?: return null
        val letters = CardTypes.getTypeInitials(driver.type_auto_id)
        return MarkerRenderer.createBadge(activity, letters, driver.our)
    }

    private fun initClusterManager(map: MapWrapper, context: Context) {
        clusterManager = ClusterManager.create(context, map)

        // A tap on a cluster hands its items to the presenter, which decides the bounds to show.
        clusterManager?.setOnClusterClickListener { list ->
            presenter.showClusterBounds(list)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val viewBinding = FloatingButtonBinding.inflate(inflater, container, false)
        binding = viewBinding
        viewBinding.fab.setOnClickListener(this::onFabClick)
        viewBinding.fab.setImageResource(BitmapUtils.defaultIconResId)
        return viewBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The dialog is closed so it does not outlive the view. The reference is kept and reused
        // when the view is created again.
        tariffFilter?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setMapCallback { map -> initClusterManager(map, view.context) }
    }

    override fun showFilterName(filterTariffIds: Set<Int>) {
        // The label is filled only for the TAXI service type, and other types leave the text as it
        // is.
        if (AccountManager.getServiceType() != ServiceGroup.TAXI) {
            return
        }

        val textView = binding?.textView ?: return
        val title = StringBuilder().apply {
            append(getString(R.string.tariffs))
            append(": ")
            append(
                    when {
                        filterTariffIds.isEmpty() -> getString(R.string.not_selected)
                        filterTariffIds.size == 1 -> CardTypes.getTypeName(filterTariffIds.first())
                        else -> resources.getQuantityString(R.plurals.t_driverTariffsCount, filterTariffIds.size, filterTariffIds.size)
                    }
            )
        }
        textView.text = title.toString()
    }

    /**
     * The fit waits for both the map and the view size. A zero width or height skips it, and
     * because boundsApplied is already true, nothing retries the fit later.
     */
    override fun setBounds(bound: List<GeoPoint>) {
        setMapCallback { map ->
            setZoomCallback { width, height ->
                if (width > 0 && height > 0) {
                    // The default margin is used as padding, so edge markers stay clear of the
                    // screen border.
                    val borders = requireContext().resources.getDimension(R.dimen.margin_default_normal).toInt()
                    map.animateCameraBounds(bound, width, height, borders)
                }
            }
        }
    }

    override fun onRetry() {
        super.onRetry()

        Analytics.trackFragmentScreen(this, "LayerDriversMapFragment")

        presenter.refreshDrivers()

        addCameraIdleListener(this)
        addMarkerClickListener(this)
    }

    override fun highlightFilterButton() {
        binding?.fab?.show()
    }

    override fun resetFilterButton() {
        binding?.fab?.hide()
    }

    private fun clearClusters() {
        clusterManager?.clearItems()
    }

    /**
     * Calls clearMarkers, while clearClusters calls clearItems, so the two work on different parts
     * of the cluster manager.
     */
    fun pauseClusters() {
        clusterManager?.clearMarkers()
    }
}
