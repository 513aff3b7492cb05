/*
 * Shows pool ILS orders as clustered markers on the parent map, with a title that names the
 * filtered tariffs, a refresh button and an empty-state panel that explains why the orders are
 * unavailable. The presenter drives the fragment through the view interface. showOrders rebuilds
 * the cluster layer from each order's first address and can fit the camera around those points.
 * onRetry subscribes the presenter and registers the camera, marker and back-source listeners, and
 * onDismiss undoes all of this. mapLayer is created only once the map is ready, so calls on it
 * before then do nothing.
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
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolILSOrdersPresenter
import ru.seltetia.android.pult.ui.activity.pools.PoolILSOrdersActivity
import ru.seltetia.android.pult.ui.dialog.PoolOrderViewerDialog

import unnamed.Analytics
import unnamed.AccountManager
import unnamed.BackSourceListener
import unnamed.BackSourceListener.BackSource
import unnamed.BitmapUtils
import unnamed.CameraIdleListener
import unnamed.CardTypes
import unnamed.ClusterManager
import unnamed.ConfirmDialog
import unnamed.ConfirmDialogBuilder
import unnamed.DualValueBase
import unnamed.EmptyStateHolder
import unnamed.GeoPoint
import unnamed.LayerHotOrdersView
import unnamed.LayerPoolILSOrdersBinding
import unnamed.MapChildFragment
import unnamed.MapWrapper
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.ContextColors
import unnamed.OrderIdTag
import unnamed.ServiceGroup
import unnamed.ToastHelper
import unnamed.OrderModel
import unnamed.OrdersPoolLoader.IlsDisableReason
import unnamed.TariffSelectDialog
import unnamed.toPoint

class LayerPoolILSOrdersFragment : MapChildFragment(), LayerHotOrdersView, CameraIdleListener, MarkerClickListener,
    BackSourceListener {

    @InjectPresenter
    internal lateinit var presenter: LayerPoolILSOrdersPresenter

    /**
     * Set in onCreateView and cleared in onDestroyView, so every use goes through a null-safe call
     * and does nothing while there is no view.
     */
    private var binding: LayerPoolILSOrdersBinding? = null

    /**
     * Starts true, turns false after a back gesture and turns true again in onDismiss. While it is
     * false, new orders no longer move the camera.
     */
    private var autoFitEnabled: Boolean = true

    /**
     * Built on the first loading error and then reused. Its confirm action reloads the orders.
     */
    private var actionMenu: ConfirmDialogBuilder? = null

    private var filterDialog: TariffSelectDialog? = null

    private var errorDialog: ConfirmDialog? = null

    /**
     * Stays null until onMapReady runs, so recluster, clear and add calls made before that are
     * skipped.
     */
    private var mapLayer: ClusterManager? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = LayerPoolILSOrdersBinding.inflate(inflater, container, false)
        binding?.filterButton?.setOnClickListener { openFilterScreen(it) }

        // For GRUZ accounts the button is hidden and gets no click listener. For other accounts it
        // triggers onRefreshClick.
        if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ)) {
            binding?.fab?.hide()
        } else {
            binding?.fab?.setOnClickListener { onRefreshClick(it) }
            binding?.fab?.setImageResource(BitmapUtils.defaultIconResId)
        }
        return binding?.root
    }

    private fun openFilterScreen(view: View) {
        // Passes the presenter's current tariff ids as an int array, so the filter screen opens
        // with them preselected.
        val intent: Intent = Intent(activity, PoolILSOrdersActivity::class.java)
            .putExtra("EXTRA_FILTER_TARIFF_IDS_ARRAY", presenter.getTariffIds().toIntArray())
        startActivity(intent)
    }

    private fun onRefreshClick(view: View) {
        // A refresh does not reload directly. It asks the presenter to push its current tariff
        // ids.
        presenter.pushTariffIds()
    }


    override fun updateFilterTypeIds(filterTariffIds: Set<Int>) {
        // Only taxi accounts get a new title, and other accounts keep the existing text. For
        // example, with ids {2, 5} the title becomes the all_orders text plus ": " plus the type
        // names of 2 and 5 joined by ", ".
        if (AccountManager.isTaxi()) {
            if (filterTariffIds.isEmpty()) {
                binding?.titleView?.setText(R.string.all_orders)
            } else {
                binding?.titleView?.text =
                    getString(R.string.all_orders) + ": " + filterTariffIds.joinToString(", ") {
                        CardTypes.getTypeName(
                            it
                        )
                    }
            }
        }

    }

    /**
     * Unlike updateFilterTypeIds, this resets the title for every account type.
     */
    override fun resetFilterTypes() {
        binding?.titleView?.setText(R.string.all_orders)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setMapCallback { map ->
            val context = view.context
            onMapReady(map, context)
        }
    }

    override fun onSourceChanged(source: BackSource) {
        // Only a gesture turns off auto-fit. Other back sources leave it as it is.
        if (source === BackSource.GESTURE) autoFitEnabled = false
    }

    override fun onDismiss() {
        super.onDismiss()
        // Listeners are removed and auto-fit is restored, so the next onRetry starts from a clean
        // state.
        presenter.unregisterListener()
        clearMapLayer()
        autoFitEnabled = true
        removeCameraIdleListener(this)
        removeMarkerClickListener(this)
        removeBackSourceListener(this)
    }

    override fun onRetry() {
        super.onRetry()
        // The screen name is passed to analytics exactly as written.
        Analytics.trackFragmentScreen(this, "LayerHotOrdersFragment")
        presenter.subscribeAndLoad()
        addCameraIdleListener(this)
        addMarkerClickListener(this)
        addBackSourceListener(this)
    }

    override fun showErrorLoadingDialog() {
        activity?.let {
            if (actionMenu == null) {
                actionMenu = ConfirmDialogBuilder(it)
            }
            // The same builder is shown again on each error, so repeated errors reuse one dialog
            // object.
            actionMenu?.show {
                presenter.reloadOrders()
            }
        }
    }

    override fun showOpenShiftDialog() {
        context?.let { ToastHelper.showMessageRes(it, R.string.warning_shift_closed) }
    }

    override fun hideErrorLoadingDialog() {
        actionMenu?.dismiss()
    }

    fun showErrorDialog() {
        // The dialog is built only once, and only when a context exists. If the context is null on
        // the first call, later calls try again. Its negative button asks the presenter to bind
        // location with that context.
        if (errorDialog == null) {

            context?.let { context ->
                errorDialog = ConfirmDialog.create(context)
                    .setTitle(R.string.title_alert_error)
                    .setMessage(R.string.alert_location_gps_error)
                    .setNegativeButton(R.string.text_enable) {
                        presenter.bindLocation(context)
                    }
                    .setPositiveButton(R.string.text_ok)
                    .build()
            }
        }
        // Each call hides the progress indicator and clears the dialog, even when the dialog was
        // built earlier.
        errorDialog?.setProgressVisible(false)
        errorDialog?.clear()
    }


    override fun showIlsOrdersDisabledError(why: IlsDisableReason) {
        // The panel is made visible before the reason is checked. Reasons not handled below leave
        // the previous icon and message in place.
        binding?.emptyState?.root?.visibility = View.VISIBLE

        when (why) {
            IlsDisableReason.SHIFT_IS_CLOSED_AND_RATE_IS_LOW -> {
                // The shift case removes any tint left by an earlier error case, so its icon keeps
                // its own colours.
                binding?.emptyState?.icon?.colorFilter = null
                binding?.emptyState?.icon?.setImageResource(R.drawable.ic_map_warn)
                binding?.emptyState?.messageView?.setText(R.string.layer_hot_orders_map_gone_message_shift)
            }
            IlsDisableReason.NO_COORDINATES -> {
                // With a context, the icon is tinted in the error colour. Without one, the tint is
                // removed.
                context?.let { ContextColors.getColor(it, R.color.colorError) }?.let {
                    binding?.emptyState?.icon?.setColorFilter(it)
                } ?: run {
                    binding?.emptyState?.icon?.colorFilter = null
                }
                binding?.emptyState?.icon?.setImageResource(R.drawable.ic_error_outline)
                binding?.emptyState?.messageView?.setText(R.string.layer_hot_orders_map_gone_message_no_location)
            }
            IlsDisableReason.AUTOINSPECTION_REQUIRED -> {
                context?.let { ContextColors.getColor(it, R.color.colorError) }?.let {
                    binding?.emptyState?.icon?.setColorFilter(it)
                } ?: run {
                    binding?.emptyState?.icon?.colorFilter = null
                }
                binding?.emptyState?.icon?.setImageResource(R.drawable.ic_warn)
                binding?.emptyState?.messageView?.setText(R.string.layer_hot_orders_map_gone_message_autoinspection_required)
            }
            else -> {}
        }


    }

    override fun hideIlsOrdersDisabledError() {
        binding?.emptyState?.root?.visibility = View.GONE
    }

    override fun showFilterButton() {
        binding?.fab?.show()
    }

    override fun hideFilterButton() {
        binding?.fab?.hide()
    }

    private fun onMapReady(map: MapWrapper, context: Context) {
        mapLayer = ClusterManager.create(context, map)

        mapLayer?.setOnMarkerClickListener { marker -> presenter.onMarkerClick(marker) }
        // The presenter's return value tells the cluster manager whether the click was handled.
        mapLayer?.setOnClusterClickListener { cluster ->
            return@setOnClusterClickListener presenter.showClusters(cluster)
        }
    }

    /** The camera has settled, perhaps at another zoom: the markers are clustered for it again. */
    override fun onCameraIdle() {
        mapLayer?.recluster()
    }

    override fun onMarkerClick(marker: DualValueBase): Boolean {
        // Only markers tagged as an empty-state holder or an order id go to the cluster manager.
        // Any other marker, or a missing layer, returns false.
        if (marker.second is EmptyStateHolder || marker.second is OrderIdTag) return mapLayer?.handleMarkerClick(
            marker
        ) ?: false

        return false
    }

    private fun renderOrderBitmap(order: OrderModel): Bitmap? {
        // Returns null when the fragment has no activity. In that case showOrders adds no marker
        // for the order, but its point still counts for the camera bounds.
        return activity?.let { MarkerRenderer.createHotOrderMarker(it, order) }
    }

    override fun clearOrders() {
        mapLayer?.clearMarkers()
    }

    fun clearMapLayer() {
        mapLayer?.clearItems()
    }

    override fun showOrders(orders: List<OrderModel>) {
        // Old items are removed first, so repeated updates replace markers instead of stacking
        // them.
        clearMapLayer()
        // Locks on the list object itself, so code that also synchronizes on this list cannot
        // change it while markers are being built.
        synchronized(orders) {
            if (orders.isNotEmpty()) {
                val bounds = ArrayList<GeoPoint>()

                // The device's recent location goes into the bounds first, so the fitted view also
                // contains the device. For example, two located orders plus a known location give
                // three points.
                LocationHelper.recentLocation?.toPoint()?.let {
                    bounds.add(it)
                }

                // An order whose first address has no location gets no marker and adds no point to
                // the bounds.
                orders.forEach { order ->
                    order.addresses.firstOrNull()?.location?.let { location ->
                        // Точки в центр
                        bounds.add(location)

                        // marker bitmap
                        renderOrderBitmap(order)?.let { bitmap ->
                            val marker = ClusterManager.ClusterMarker(location, OrderIdTag(order.orderId))
                            marker.icon = bitmap
                            mapLayer?.addItem(marker)
                        }
                    }
                }

                // Clustering runs once, after all items have been added.
                mapLayer?.recluster()

                // An empty list skips this whole block, so the old markers are cleared and the
                // camera stays where it is.
                if (autoFitEnabled) moveCameraToBound(bounds)
            }

        }
    }

    /**
     * Waits for the map and then for the view size. A width or height of zero skips the move.
     */
    override fun moveCameraToBound(points: List<GeoPoint>) {
        setMapCallback { map ->
            setZoomCallback { width, height ->
                if (width > 0 && height > 0) {
                    // getDimension returns pixels as a float, and toInt cuts off the fraction.
                    val padding =
                        requireContext().resources.getDimension(R.dimen.layer_hot_orders_padding).toInt()
                    map.animateCameraBounds(points, width, height, padding)
                }
            }
        }
    }

    override fun showOrderDetails(order: OrderModel) {
        val intent = Intent(activity, PoolOrderViewerDialog::class.java)
            .putExtra("EXTRA_ORDER", order)
        startActivity(intent)
    }

    override fun showTariffsFilter(selectedTariffIds: Set<Int>) {
        // Created once and reused. The selection the user confirms goes to presenter.setTariffIds.
        if (filterDialog == null) {
            context?.let { context ->
                filterDialog = TariffSelectDialog(context, presenter::setTariffIds, true)
            }
        }
        filterDialog?.show(selectedTariffIds)
    }

    /**
     * The dialogs are dismissed but kept, so a recreated view reuses the same instances.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        filterDialog?.dismiss()
        actionMenu?.dismiss()
        errorDialog?.dismiss()
    }
}
