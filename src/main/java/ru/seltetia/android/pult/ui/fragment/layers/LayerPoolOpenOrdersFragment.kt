/*
 * Shows pool orders as clustered markers on a map layer and passes user actions to a Moxy
 * presenter. The presenter drives the fragment through view callbacks such as showOrders,
 * showEmptyState and showSelectedTariffs. The fragment sends back marker and cluster clicks,
 * tariff choices and reload requests. The cluster layer exists only after the map callback
 * delivers a map, so orders that arrive earlier add no markers. Listeners are registered in
 * onRetry and removed in onDismiss, and the binding and dialogs are dropped in onDestroyView.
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
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolOpenOrdersPresenter
import ru.seltetia.android.pult.ui.activity.pools.PoolOpenActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog
import unnamed.Analytics
import unnamed.BackSourceListener
import unnamed.BitmapUtils
import unnamed.CameraIdleListener
import unnamed.ClusterManager
import unnamed.ConfirmDialogBuilder
import unnamed.DualValueBase
import unnamed.EmptyStateHolder
import unnamed.GeoPoint
import unnamed.LayerPoolOpenOrdersBinding
import unnamed.MapChildFragment
import unnamed.MapWrapper
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.OrderMarkerTag
import unnamed.OrderModel
import unnamed.PoolOpenOrdersView
import unnamed.PultSettings
import unnamed.TariffSelectDialog
import unnamed.ServiceGroup
import unnamed.AccountManager
import unnamed.toPoint

class LayerPoolOpenOrdersFragment : MapChildFragment(), PoolOpenOrdersView, CameraIdleListener, MarkerClickListener, BackSourceListener{

    @InjectPresenter
    lateinit var presenter: LayerPoolOpenOrdersPresenter

    /**
     * Error dialog, created on first use and reused afterwards; it is dismissed when the tariff
     * filter is shown and when the view is destroyed.
     */
    private var tooltip: ConfirmDialogBuilder? = null

    private var binding: LayerPoolOpenOrdersBinding? = null

    /**
     * Stays null until setupMap runs, and also if ClusterManager.create returns null, so every use
     * goes through a safe call.
     */
    private var mapLayer: ClusterManager? = null

    /**
     * Created on the first showSelectedTariffs call and reused, so its tariff callback to the
     * presenter is bound only once.
     */
    private var tariffFilterDialog: TariffSelectDialog? = null

    // Turned off once the user moves the map by gesture, so new orders don't re-center it
    private var autoCenter = true

    /**
     * Starts a visible session: tracks the screen, notifies the presenter and registers three
     * listeners, each of which onDismiss removes again.
     */
    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, "LayerHotOrdersFragment")

        presenter.onFragmentVisible()

        addCameraIdleListener(this)
        addMarkerClickListener(this)
        addBackSourceListener(this)
    }

    /**
     * Only gesture sources turn auto-centering off; other sources leave it as it is, and only
     * onDismiss turns it back on.
     */
    override fun onSourceChanged(source: BackSourceListener.BackSource) {
        if (source == BackSourceListener.BackSource.GESTURE) {
            autoCenter = false
        }
    }

    /**
     * Resetting autoCenter here lets the next session center on its orders again.
     */
    override fun onDismiss() {
        super.onDismiss()
        presenter.release()
        clearMarkers()
        autoCenter = true

        removeCameraIdleListener(this)
        removeMarkerClickListener(this)
        removeBackSourceListener(this)
    }

    /** The camera has settled, perhaps at another zoom: the markers are clustered for it again. */
    override fun onCameraIdle() {
        mapLayer?.recluster()
    }

    /**
     * Markers of any other kind return false, and so do matching markers while the cluster layer
     * has not been created.
     */
    override fun onMarkerClick(marker: DualValueBase): Boolean {
        return if (marker.second is EmptyStateHolder || marker.second is OrderMarkerTag) {
            mapLayer?.handleMarkerClick(marker) ?: false
        } else {
            false
        }
    }

    /**
     * The retry action of the dialog asks the presenter to load again; the same dialog is shown
     * again on later errors.
     */
    override fun showErrorLoadingDialog() {
        activity?.let {
            if (tooltip == null) {
                tooltip = ConfirmDialogBuilder(it)
            }

            tooltip?.show {
                presenter.reload()
            }
        }
    }

    override fun showTariffFilter() {
        tooltip?.dismiss()
    }

    private fun getOrderBitmap(order: OrderModel): Bitmap? {
        return activity?.let {
            MarkerRenderer.createHotOrderMarker(it, order)
        }
    }

    /**
     * Both single-marker clicks and cluster clicks go to the presenter, which decides what to
     * show.
     */
    private fun setupMap(map: MapWrapper, context: Context) {
        mapLayer = ClusterManager.create(context, map)?.apply {

            setOnMarkerClickListener { item -> presenter.onMarkerClick(item) }

            setOnClusterClickListener { p -> presenter.showClusters(p) }
        }
    }

    /**
     * Replaces every marker. Suppose there are three orders and one has no first address. Then two
     * markers are added, and the bounds list holds the recent location, if any, plus those two
     * points. An empty list only clears the map, with no recluster and no camera move.
     */
    override fun showOrders(orders: List<OrderModel>) {
        clearMarkers()

        synchronized(orders) {
            if (orders.isNotEmpty()) {
                val addresses = ArrayList<GeoPoint>()

                // The recent location goes into the bounds so the camera keeps it in view
                // alongside the orders.
                val l = LocationHelper.recentLocation
                l?.toPoint()?.let { addresses.add(it) }

                for (order in orders) {
                    val address = order.addresses.firstOrNull()?.location

                    if (address != null) {
                        addresses.add(address)

                        // Without an activity there is no bitmap and no marker, but the order's
                        // point still counts toward the bounds.
                        getOrderBitmap(order)?.let { bitmap ->
                            val clusterMarker = ClusterManager.ClusterMarker(
                                    address, OrderMarkerTag(order.orderId)
                            ).apply {
                                icon = bitmap
                            }

                            mapLayer?.addItem(clusterMarker)
                        }
                    }
                }

                // Reclustered once after all items are added, not once per item.
                mapLayer?.recluster()

                if (autoCenter) {
                    showBounds(addresses)
                }
            }
        }
    }

    override fun showOrderDetails(order: OrderModel) {
        startActivity(Intent(activity, PoolOrderViewerDialog::class.java)
                .putExtra("EXTRA_ORDER", order))
    }

    override fun hideTariffFilterBadge() {
        binding?.badge?.hideAll()
    }

    override fun showTariffFilterBadge() {
        binding?.badge?.setBadgeText()
    }

    /**
     * Waits first for the map and then for its size. A zero width or height skips the move. The
     * padding is the location_item_height dimension in pixels, cut to an Int.
     */
    override fun showBounds(bound: List<GeoPoint>) {
        setMapCallback {
            map -> setZoomCallback {
            width, height -> run {
                if (width > 0 && height > 0) {
                    val padding = requireContext().resources.getDimension(R.dimen.location_item_height)
                    map.animateCameraBounds(bound, width, height,
                        padding.toInt())
                }
            }
        }}
    }

    fun hideMarkers() {
        mapLayer?.clearMarkers()
    }

    /**
     * Both settings on gives the general text, only the pool setting gives the pool text, only the
     * tariff setting gives the tariff text, and neither hides the label.
     */
    override fun showEmptyState() {
        val showPoolSuggest = PultSettings.ordersPoolEnabled.isEnabled
        val showTariffSuggest = PultSettings.ordersPoolShowTypeAuto.isEnabled

        if (showPoolSuggest || showTariffSuggest) {
            binding?.filterText?.visibility = View.VISIBLE

            binding?.filterText?.setText(when {
                    showPoolSuggest && showTariffSuggest -> R.string.hot_order_empty_state
                    showPoolSuggest -> R.string.hot_order_empty_state_pool
                    else -> R.string.hot_order_empty_state_tariff
                })
        } else {
            binding?.filterText?.visibility = View.GONE
        }
    }

    override fun showSelectedTariffs(selectedTariffIds: Set<Int>) {
        if (tariffFilterDialog == null) {
            tariffFilterDialog = TariffSelectDialog(requireContext(), { tariffIds -> presenter.setTariffIds(tariffIds) }, true)
        }

        tariffFilterDialog?.show(selectedTariffIds)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayerPoolOpenOrdersBinding.inflate(inflater, container, false)
        binding?.poolButton?.setOnClickListener { it -> openPoolActivity(it) }
        // For GRUZ accounts the button and badge are hidden and no refresh click listener is
        // attached.
        if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ)) {
            binding?.fab?.hide()
            binding?.badge?.hideAll()
        } else {
            binding?.fab?.setOnClickListener{ it -> refreshOrders(it) }
            binding?.fab?.setImageResource(BitmapUtils.defaultIconResId)
        }

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setMapCallback{
            map -> setupMap(map, view.context)
        }

        showEmptyState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // With the binding null, later presenter calls that touch views become no-ops.
        binding = null
        tooltip?.dismiss()
        tariffFilterDialog?.dismiss()
    }

    private fun refreshOrders(view: View) {
        presenter.pushTariffIds()
    }

    private fun openPoolActivity(view: View) {
        val intent = Intent(activity, PoolOpenActivity::class.java)
        val tariffId = presenter.tariffIdFilter

        // The extra is left out entirely when no tariffs are filtered, not sent as an empty array.
        if (tariffId.isNotEmpty()) {
            intent.putExtra("EXTRA_FILTER_TARIFFS_INT_ARRAY", tariffId.toIntArray())
        }
        startActivity(intent)
    }

    private fun clearMarkers() {
        mapLayer?.clearItems()
    }
}
