/*
 * Draws pool pre-orders as clustered markers on a host map, and shows a status panel when the pool
 * is blocked. The presenter drives the screen through the view methods (orders, camera bounds,
 * block reason, filter dialog, order details), and taps on buttons, markers, clusters and the
 * filter go back to the presenter. The cluster manager exists only after the map callback has run
 * setupMap, and every use of it is null-safe, so orders sent earlier are dropped. onRetry and
 * onDismiss form a pair: the first registers the map listeners and marks the presenter visible,
 * the second undoes both and clears the layer.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolPreOrdersPresenter
import ru.seltetia.android.pult.ui.activity.pools.PoolPreOrdersActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import unnamed.Analytics
import unnamed.BackSourceListener
import unnamed.CameraController
import unnamed.CameraIdleListener
import unnamed.ClusterManager
import unnamed.ContextColors
import unnamed.DriverRatingSettings
import unnamed.DualValueBase
import unnamed.EmptyStateHolder
import unnamed.GeoPoint
import unnamed.LayerPoolPreOrdersBinding
import unnamed.LayerPoolPreOrdersView
import unnamed.MapChildFragment
import unnamed.MapWrapper
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.OrderModel
import unnamed.OrderRecord
import unnamed.OrdersPoolLoader2
import unnamed.PreOrdersFilter
import unnamed.PreOrdersFilterDialog
import unnamed.DisplayUtils
import unnamed.toPoint

class LayerPoolPreOrdersFragment : MapChildFragment(), LayerPoolPreOrdersView,
        CameraIdleListener, MarkerClickListener, BackSourceListener
{
    @InjectPresenter
    lateinit var presenter: LayerPoolPreOrdersPresenter

    private var mapLayers: ClusterManager? = null
    // Set in onCreateView and nulled in onDestroyView so the view tree is not held; all access
    // goes through ?., so updates that arrive without a view do nothing.
    private var binding: LayerPoolPreOrdersBinding? = null
    private var autoZoom = true
    // Built on the first showFilter call and reused afterwards; its dialogs are closed in
    // onDismiss.
    private var filterPanel: PreOrdersFilterDialog? = null

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = LayerPoolPreOrdersBinding.inflate(inflater, container, false)

        binding?.apply {
            openPoolButton.setOnClickListener { openPoolOrders(it) }
            refreshButton.setOnClickListener { refreshOrders(it) }
        }

        return binding?.root
    }

    // The presenter's current filter is passed on, so the full list screen opens with the same
    // filter as the map.
    private fun openPoolOrders(view: View) {
        startActivity(
                Intent(activity, PoolPreOrdersActivity::class.java)
                        .putExtra("EXTRA_ORDERS_FILTER", presenter.filter)
        )
    }

    private fun refreshOrders(view: View) {
        // No loading happens here; the button only calls presenter.pushFilter.
        presenter.pushFilter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is not ready when the view is created, so clustering is set up in the callback
        // that delivers it.
        setMapCallback{ f -> setupMap(f, view.context) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results, including the one from the order viewer opened in showOrderDetails, are handled
        // by the presenter, not here.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun hideStatus() {
        binding?.statusPanel?.root?.visibility = View.GONE
    }

    override fun showOrderDetails(order: OrderModel) {
        startActivityForResult(
                Intent(activity, PoolOrderViewerDialog::class.java)
                        .putExtra("EXTRA_ORDER", order),
                129
        )
    }

    override fun clearOrders() {
        mapLayers?.clearMarkers()
    }

    override fun showOrders(orders: List<OrderModel>, withZoomBound: Boolean) {
        // Old items are removed first, so each call replaces the shown set instead of adding to
        // it; an empty list leaves the map cleared and the camera where it was.
        clearMapLayers()

        if (orders.isNotEmpty()) {
            val bounds = arrayListOf<GeoPoint>()
            if (withZoomBound) {
                // The device's last known location goes into the bounds first, so the camera frame
                // includes the driver as well as the orders.
                LocationHelper.recentLocation?.toPoint()?.apply { bounds.add(this) }
            }

            orders.forEach {
                // Only the first address is placed, and orders without its location get neither a
                // marker nor a bounds point.
                val point = it.addresses.getOrNull(0)?.location
                if (point != null) {
                    if (withZoomBound) {
                        bounds.add(point)
                    }

                    val bitmap = renderOrderBitmap(it)
                    // With no attached activity there is no bitmap, so no marker is added, but the
                    // point still counts for bounds. For example, 3 orders, one without a
                    // first-address location, while detached: no markers, and the bounds hold 2
                    // points plus the device location.
                    if (bitmap != null) {
                        val marker = ClusterManager.ClusterMarker(
                                point,
                                OrderRecord(it.orderId)
                        )
                        marker.icon = bitmap
                        mapLayers?.addItem(marker)
                    }
                }
            }//for each

            // Reclustering runs once after all items are added, not once per item.
            mapLayers?.recluster()

            if (withZoomBound) {
                showBounds(bounds)
            }
        }
    }

    private fun renderOrderBitmap(order: OrderModel): Bitmap? {
        return activity?.let {
            MarkerRenderer.createHotOrderMarker(it, order)
        }
    }

    private fun clearMapLayers() {
        mapLayers?.clearItems()
    }

    private fun setupMap(map: MapWrapper, context: Context) {
        mapLayers = ClusterManager.create(context, map)
        mapLayers?.apply {
            // Marker and cluster taps go straight to the presenter; onMarkerClick below handles
            // the map's own marker events.
            setOnMarkerClickListener { presenter.onMarkerClick(it) }
        }
        mapLayers?.apply {
            setOnClusterClickListener { presenter.showClusters(it) }
        }
    }

    override fun showBounds(bound: List<GeoPoint>) {
        // Waits for the map and then for its size. With a positive size and at least two points,
        // the camera fits all of them with 30dp padding. Otherwise it centres on the first point,
        // which is the device location when that was known, and with no points it does nothing.
        setMapCallback{ map ->
            setZoomCallback { width, height ->
                activity?.apply {
                    if (width > 0 && height > 0 && bound.size > 1) {
                        map.animateCameraBounds(bound, width, height, DisplayUtils.intDpToPixels(this, 30))
                    }
                    else if (bound.isNotEmpty()) {
                        map.animateCamera(bound[0])
                    }
                }
            }
        }
    }

    override fun showBlockReason(why: OrdersPoolLoader2.BlockReason) {
        // The panel is shown for every reason; a reason not matched below keeps the icon and text
        // from the previous call.
        binding?.statusPanel?.root?.visibility = View.VISIBLE
        when (why) {
            OrdersPoolLoader2.BlockReason.SHIFT_IS_CLOSED -> {
                // The other branches tint this reused icon red, so the tint is cleared here.
                binding?.statusPanel?.icon?.colorFilter = null
                binding?.statusPanel?.icon?.setImageResource(R.drawable.ic_shift_alert)
                binding?.statusPanel?.message?.setText(R.string.warning_shift_closed)
            }
            OrdersPoolLoader2.BlockReason.AP_RATE_IS_LOW -> {
                binding?.statusPanel?.icon?.apply {
                    val clr = ContextColors.getColor(context, R.color.alertRed)
                    this.setColorFilter(clr)
                    this.setImageResource(R.drawable.ic_ap_low)
                    binding?.statusPanel?.message?.text = context.getString(
                            R.string.pool_error_rate_low,
                            DriverRatingSettings.ratingApBlockPoolLess.value.toInt().toString()
                    )
                }
            }
            OrdersPoolLoader2.BlockReason.NO_COORDINATES -> {
                binding?.statusPanel?.icon?.apply {
                    val clr = ContextColors.getColor(context, R.color.alertRed)
                    this.setColorFilter(clr)
                    this.setImageResource(R.drawable.ic_no_gps)
                    binding?.statusPanel?.message?.text = context.getString(
                            R.string.pool_error_no_coords
                    )
                }
            }
            OrdersPoolLoader2.BlockReason.AUTOINSPECTION_REQUIRED -> {
                binding?.statusPanel?.icon?.apply {
                    val clr = ContextColors.getColor(context, R.color.alertRed)
                    this.setColorFilter(clr)
                    this.setImageResource(R.drawable.ic_avto_alert)
                    binding?.statusPanel?.message?.text = context.getString(
                            R.string.warning_pool_autoinspect
                    )
                }
            }
            else -> {}
        }//when
    }//showBlockReason

    override fun showFilter(filter: PreOrdersFilter) {
        // The selection callback is bound once to the presenter; later calls only reshow the same
        // dialog with the new filter.
        if (filterPanel == null) {
            filterPanel = PreOrdersFilterDialog(requireContext(),
                    childFragmentManager,
                    { presenter.onFilterSelected(it) },
                    true
            )
        }

        filterPanel?.showWithFilter(filter)
    }//showFilterDialog

    /** The camera has settled, perhaps at another zoom: the markers are clustered for it again. */
    override fun onCameraIdle() {
        mapLayers?.recluster()
    }

    override fun onMarkerClick(marker: DualValueBase): Boolean {
        // Only markers whose second value is an EmptyStateHolder or an OrderRecord go to the
        // cluster manager; any other marker, or a missing manager, returns false.
        return when(marker.second) {
            is EmptyStateHolder -> {
                mapLayers?.handleMarkerClick(marker) ?: false
            }
            is OrderRecord -> {
                mapLayers?.handleMarkerClick(marker) ?: false
            }
            else -> {
                false
            }
        }
    }//onMarkerClick

    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, "LayerPreOrdersFragment")
        presenter.onFragmentVisible()
        // Registered here and removed in onDismiss, so a hidden layer gets no camera, marker or
        // back-source events.
        this.addCameraIdleListener(this)
        this.addMarkerClickListener(this)
        this.addBackSourceListener(this)
    }

    override fun onDismiss() {
        super.onDismiss()
        // Clears this layer's items and closes any open filter dialogs along with stopping the
        // presenter, so the next onRetry starts with an empty layer.
        presenter.onFragmentInvisible()
        clearMapLayers()
        filterPanel?.dismissDialogs()
        autoZoom = true//активируем авто-приближение при первом появлении экрана
        this.removeCameraIdleListener(this)
        this.removeMarkerClickListener(this)
        this.removeBackSourceListener(this)
    }

    override fun onSourceChanged(source: BackSourceListener.BackSource) {
        // Only the GESTURE source changes state; other sources leave autoZoom as it is.
        if (source == BackSourceListener.BackSource.GESTURE) {
            //сбрасываем авто-зум если пользователь взаимодействовал с картой
            autoZoom = false
        }
    }
}//LayerPoolPreOrdersFragment
