/*
 * Shows one OrderModel, read from the "EXTRA_ORDER" extra, with a route map and controls that
 * depend on the order type. onCreate gives the order to the presenter, and the OrdersViewerView
 * overrides are the callbacks through which the presenter changes the screen: it binds the order,
 * shows toasts and dialogs, toggles progress and closes with a result. addOrder picks which of the
 * binding's views are visible and which presenter call each click makes, then binds the order card
 * and queues marker drawing. Marker points gather in routeMarkers, and the camera is fitted either
 * in drawRouteMarkers or, if the view had no size then, in the doOnLayout callback from setupMap.
 * Every lifecycle method forwards to binding.m, and onDestroy dismisses any dialog still held.
 */
package ru.seltetia.android.pult.ui.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.view.doOnLayout
import java.util.Calendar
import kotlin.math.max
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.LocationHelper
import ru.seltetia.android.pult.mvp.presenter.PoolOrderViewerPresenter
import unnamed.Analytics
import unnamed.AccelerationPriceDialog
import unnamed.ConfirmDialog
import unnamed.DateFormats
import unnamed.DualValueBase
import unnamed.ErrorCodes
import unnamed.GeoPoint
import unnamed.LocalizedActivity2
import unnamed.MapWrapper
import unnamed.MarkerBuilder
import unnamed.MarkerClickListener
import unnamed.MarkerRenderer
import unnamed.NumberFormatter
import unnamed.OrderCardBinder
import unnamed.OrderModel
import unnamed.OrderType
import unnamed.OrdersPoolLoader
import unnamed.OrdersPoolLoader2
import unnamed.OrdersViewerView
import unnamed.PoolOrderViewerBinding
import unnamed.PultSettings
import unnamed.RouteGeometry
import unnamed.DisplayUtils
import unnamed.SelectionSettingsChecker
import unnamed.ThemeHelper
import unnamed.ToastHelper
import unnamed.SoundPlayer
import unnamed.AddressPoint
import unnamed.toGeoPoint

/**
 * Finishes right away if started without an order; passes itself as the card's ActionListener, so
 * card actions come back through onActionSelected.
 */
class PoolOrderViewerDialog : LocalizedActivity2(), OrdersViewerView, OrderCardBinder.ActionListener {
    /**
     * Mirrors the progress state; while true, back presses are ignored and touching outside does
     * not finish the activity.
     */
    private var locked = false
    /**
     * Dialog references are kept so a dialog can be reused or dismissed before it is replaced, and
     * so onDestroy can dismiss every one still open.
     */
    private var errorDialog: ConfirmDialog? = null
    private var orderDialog: ConfirmDialog? = null
    private var confirmDialog: ConfirmDialog? = null
    private var pricePicker: AccelerationPriceDialog? = null
    private var pickupDialog: ConfirmDialog? = null
    /**
     * Assigned through PoolOrderViewerDialog$$PresentersBinder; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @InjectPresenter lateinit var presenter: PoolOrderViewerPresenter
    private lateinit var binding: PoolOrderViewerBinding
    /**
     * Null until whenMapReady delivers the wrapper, so the layout callback in setupMap cannot move
     * the camera before then.
     */
    private var map: MapWrapper? = null
    /**
     * Points the camera must fit: the car position, when known, plus every address that has a
     * location; drawRouteMarkers appends to it.
     */
    private val routeMarkers: MutableList<GeoPoint> = ArrayList()
    /**
     * Set only after drawRouteMarkers has tried to fit the camera itself, which stops the
     * doOnLayout callback from fitting a second time.
     */
    private var mapReady = false
    /**
     * Larger side in pixels of a point marker bitmap, used for camera padding; it stays 0 until a
     * point marker is rendered.
     */
    private var maxMarkerSize = 0
    private fun onCloseClick(view: View?) {
        finish()
    }

    private fun onZoomInClick(view: View?) {
        binding.m.whenMapReady { obj: MapWrapper -> obj.zoomIn() }
    }

    private fun onZoomOutClick(view: View?) {
        binding.m.whenMapReady { obj: MapWrapper -> obj.zoomOut() }
    }

    /**
     * The click handlers only forward to the presenter, passing this activity where the presenter
     * takes one; addOrder decides which button leads to which handler.
     */
    private fun onAcceptClick(view: View?) {
        presenter.reopenOrder(this)
    }

    private fun onStartRouteClick(view: View?) {
        presenter.reopenFlow(this)
    }

    private fun onArriveClick(view: View?) {
        presenter.reopenOrderFlow(this)
    }

    private fun onCancelRouteClick(view: View?) {
        presenter.checkOrderState()
    }

    private fun onBookClick(view: View?) {
        presenter.reopenPool(this)
    }

    private fun onChecklistConfirmClick(view: View?) {
        presenter.cancelOrder()
    }

    private fun onChecklistSkipClick(view: View?) {
        presenter.checkOrderState()
    }

    private fun onStartOrderClick(view: View?) {
        presenter.onPreOrderClick(this)
    }

    private fun onPreOrdersConfirmClick(view: View?) {
        presenter.scheduleRetry()
    }

    override fun addOrder(order: OrderModel) {
        // в зависимости от типа заявки выставляем кнопки управления
        when (order.type) {
            // Hides binding.h and sends binding.i to reopenOrderFlow; the label of binding.i
            // depends on OrdersPoolLoader.isLowRateWhileClosed().
            OrderType.ILS -> {
                binding.h.visibility = View.GONE
                binding.i.visibility = View.VISIBLE
                binding.i.setOnClickListener { view: View? -> onArriveClick(view) }
                if (OrdersPoolLoader.isLowRateWhileClosed()) binding.i.set_text(R.string.assign_for_cost_start_order) else binding.i.set_text(R.string.action_check_and_chose_order)
            }
            // binding.b and binding.f, which leads to checkOrderState, appear only when needsSync
            // is set; binding.h always appears and leads to reopenPool.
            OrderType.BOOK -> {
                binding.i.visibility = View.GONE
                if (order.needsSync) {
                    binding.b.visibility = View.VISIBLE
                    binding.c.setText(R.string.dialog_order_viewer_confirm_book)
                    binding.f.visibility = View.VISIBLE
                    binding.f.setOnClickListener { view: View? -> onCancelRouteClick(view) }
                }
                binding.h.visibility = View.VISIBLE
                binding.h.set_text(R.string.action_start_route)
                binding.h.setOnClickListener { view: View? -> onBookClick(view) }
            }
            // binding.e leads to cancelOrder and binding.i to onPreOrderClick; binding.f, leading
            // to checkOrderState, appears only when needsSync is set.
            OrderType.PRE_ORDERS_CHECKLIST -> {
                binding.c.setText(R.string.dialog_order_viewer_confirm_presort)
                binding.b.visibility = View.VISIBLE
                binding.e.visibility = View.VISIBLE
                binding.e.setOnClickListener { view: View? -> onChecklistConfirmClick(view) }
                if (order.needsSync) {
                    binding.f.visibility = View.VISIBLE
                    binding.f.setOnClickListener { view: View? -> onChecklistSkipClick(view) }
                }
                binding.h.visibility = View.GONE
                binding.i.visibility = View.VISIBLE
                binding.i.set_text(R.string.action_start_order)
                binding.i.setOnClickListener { view: View? -> onStartOrderClick(view) }
            }
            OrderType.PRE_ORDERS -> {
                // Both the preOrders setting and OrdersPoolLoader2.amcEnabled must be true for
                // binding.b and binding.d, which leads to scheduleRetry, to appear.
                if (PultSettings.preOrders().value() && OrdersPoolLoader2.amcEnabled) {
                    binding.b.visibility = View.VISIBLE
                    binding.c.setText(R.string.dialog_order_viewer_confirm_presort)
                    binding.d.visibility = View.VISIBLE
                    binding.d.setOnClickListener { view: View? -> onPreOrdersConfirmClick(view) }
                }
                binding.h.visibility = View.GONE
                binding.i.visibility = View.VISIBLE
                binding.i.set_text(R.string.action_start_order)
                binding.i.setOnClickListener { view: View? -> onAcceptClick(view) }
            }
            OrderType.OPENED_POOL -> {
                binding.h.visibility = View.GONE
                binding.i.visibility = View.VISIBLE
                binding.i.setOnClickListener { view: View? -> onStartRouteClick(view) }
                binding.i.set_text(R.string.action_check_and_chose_order)
            }
            else -> {
                // Any other order type closes the activity, and the return skips card binding and
                // marker drawing.
                finish()
                return
            }
        }
        // Passing this as the listener routes card actions back into onActionSelected.
        OrderCardBinder
            .bindOrder(order, binding.l, OrderCardBinder.ViewMode.PREVIEW, on_action_click = this)
        // Runs inside whenMapReady and adds the car position and each located address to
        // routeMarkers.
        drawRouteMarkers(order.addresses)
    }

    override fun showTime(time: Calendar) {
        ToastHelper.showMessage(
            this,
            getString(
                R.string.toast_select_time_success,
                DateFormats.shortTimeFormat.formatWithOffset(time)
            ),
            vibro = SoundPlayer.VibrationPattern.SHORT
        )
    }

    override fun showEmptyState() {
        // A previous error dialog is dismissed first, so repeated calls never leave two of them on
        // screen.
        if (errorDialog != null) errorDialog!!.dismiss()
        errorDialog = ConfirmDialog.create(this)
            .setTitle(R.string.dialog_order_viewer_error_title)
            .setMessage(R.string.dialog_order_viewer_error_message)
            .setPositiveButton(R.string.action_close_dialog)
            .build()
        errorDialog?.clear()
    }

    override fun onActionSelected(action: OrderCardBinder.ActionType) {
        // Only EDIT_ACC_PRICE and EXECUTE_ORDER trigger a presenter call; any other action is
        // ignored.
        if (action === OrderCardBinder.ActionType.EDIT_ACC_PRICE) {
            presenter.showOrderDetails()
        } else if (action === OrderCardBinder.ActionType.EXECUTE_ORDER) {
            presenter.reopenIls(this)
        }
    }

    override fun showNoOrders() {
        // Built only on the first call and reused afterwards; its negative button runs the
        // selection settings check on this activity.
        if (confirmDialog == null) confirmDialog = ConfirmDialog.create(this)
            .setTitle(R.string.dialog_order_viewer_error_title)
            .setMessage(R.string.dialog_order_viewer_no_orders)
            .setNegativeButton(
                R.string.assign_for_cost_start_order
            ) {
                SelectionSettingsChecker.checkSelectionSettings(this)
            }
            .setPositiveButton(R.string.action_cancel)
            .build()
        confirmDialog?.clear()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(this, error)
    }

    override fun updateOrder(order: OrderModel) {
        // Sets an OK result that tells the caller to refresh the cell of this orderId; any
        // exception is swallowed, so the acceleration part of the card is rebound regardless.
        try {
            val intent = Intent()
            intent.putExtra("EXTRA_REFRESH_ORDER_CELL_ONCE", true)
            intent.putExtra(
                "EXTRA_REFRESH_ORDER_ID_LONG",
                order.orderId
            )
            setResult(Activity.RESULT_OK, intent)
        } catch (ignored: Throwable) {
        }
        OrderCardBinder.bindAcceleration(
            order,
            binding.l,
            OrderCardBinder.ViewMode.PREVIEW,
            this
        )
    }

    /**
     * Two paths fit the camera: drawRouteMarkers does it when the view already has a size, and the
     * doOnLayout callback covers the case where it had none.
     */
    private fun setupMap() {
        // once the map view is laid out, fit the camera to the collected markers
        binding.m.doOnLayout {
            // Runs only if drawRouteMarkers did not fit and points exist; padding is max(5dp,
            // maxMarkerSize / 2), so with 5dp at 15px and maxMarkerSize 80, padding is 40px.
            if (!mapReady && !routeMarkers.isEmpty()) try {
                map?.moveToBounds(routeMarkers, max(DisplayUtils.intDpToPixels(this, 5), maxMarkerSize / 2))
            } catch (ignored: Throwable) { }
        }
        binding.m.whenMapReady { m: MapWrapper ->
            map = m
            // Built-in zoom controls are switched off; binding.j and binding.k call zoomIn and
            // zoomOut instead.
            m.getUiSettingSetter().setZoomControlsEnabled(false)
            m.getUiSettingSetter().setCompassEnabled(false)
            m.getUiSettingSetter().setMapToolbarEnabled(false)
            m.setMarkerClickListener(object: MarkerClickListener {
                override fun onMarkerClick(marker: DualValueBase): Boolean {
                    return true
                }
            })
            // Skipped while no point marker has been rendered; otherwise the second argument is a
            // third of the marker size, so 90px gives 30px, and the third is 43dp.
            if (maxMarkerSize > 0) m.setPadding(
                this,
                0,
                maxMarkerSize / 3,
                DisplayUtils.intDpToPixels(this, 43),
                0
            )
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        // Setting locked and the outside-touch flag together keeps back and outside taps from
        // closing the screen while progress is shown.
        locked = visible
        binding.n.visibility = if (visible) View.VISIBLE else View.GONE
        setFinishOnTouchOutside(!visible)
    }

    override fun closeWithResult(result: Boolean, status: Int) {
        val code = if (result) Activity.RESULT_OK else Activity.RESULT_CANCELED
        // -1 means no status: the result has no Intent; any other value travels as
        // EXTRA_RESPONSE_STATUS, with RESULT_OK or RESULT_CANCELED chosen by result.
        if (status != -1) {
            setResult(
                code,
                Intent().putExtra("EXTRA_RESPONSE_STATUS", status)
            )
        } else {
            setResult(code)
        }
        finish()
    }

    override fun removeOrder(order: OrderModel) {
        // Replaces any open failure dialog; the message names the first address's displayText, or
        // an empty string when the order has no addresses.
        if (orderDialog != null) orderDialog!!.dismiss()
        val builder =
            ConfirmDialog.create(this).setTitle(R.string.assign_unsuccess_dialog_action_title)
        orderDialog = builder.setMessage(
            getString(
                R.string.assign_unsuccess_dialog_action_message,
                order.addresses.firstOrNull()?.displayText ?: ""
            )
        ).setNegativeButton(R.string.assign_unsuccess_dialog_action_start) { presenter.retryOrder() }
            .setPositiveButton(R.string.action_cancel)
            .build()
        orderDialog?.clear()
    }

    override fun onBackPressed() {
        // Back presses are ignored while progress is shown.
        if (locked) return
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PoolOrderViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without an order the activity finishes, and the return skips presenter setup, map
        // creation and click wiring.
        val order = intent.getParcelableExtra<OrderModel>("EXTRA_ORDER")
        if (order == null) {
            finish()
            return
        }
        presenter.setOrder(order)
        // Lifecycle forwarding to binding.m starts here with the saved state; each later lifecycle
        // method forwards its matching call.
        binding.m.onCreate(savedInstanceState)
        binding.m.set_map_style(ThemeHelper.getStyle(this))
        binding.g.setOnClickListener { view: View? -> onCloseClick(view) }
        binding.j.setOnClickListener { view: View? -> onZoomInClick(view) }
        binding.k.setOnClickListener { view: View? -> onZoomOutClick(view) }
        setupMap()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every dialog still held is dismissed, so none outlives the activity's window.
        binding.m.onDestroy()
        if (errorDialog != null) errorDialog!!.dismiss()
        if (orderDialog != null) orderDialog!!.dismiss()
        if (confirmDialog != null) confirmDialog!!.dismiss()
        if (pricePicker != null) pricePicker!!.dismissDialog()
        if (pickupDialog != null) pickupDialog!!.dismiss()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.m.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        binding.m.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Records the screen under the name "ILSOrdersViewerDialog" on each resume.
        Analytics.trackScreen(this, "ILSOrdersViewerDialog")
        binding.m.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // binding.m writes its state into the bundle before the superclass saves it.
        binding.m.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        binding.m.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding.m.onStop()
    }

    override fun showMessage(error: String) {
        ToastHelper.showErrorMessage(this, error)
    }

    override fun showOrderDetails(
        type_auto_id: Int,
        order_price: Int,
        client_acc_price: Int,
        driver_acc_price: Int
    ) {
        // The picker is created once, and its callback sends the chosen value to submitPrice; each
        // call shows it again with the four current values.
        if (pricePicker == null) pricePicker =
            AccelerationPriceDialog(this) { value: Int -> presenter.submitPrice(value) }
        pricePicker?.show(type_auto_id, order_price, client_acc_price, driver_acc_price)
    }

    override fun showRetry() {
        // Uses the same label rule as the ILS branch of addOrder.
        binding.i.set_text(
            if (OrdersPoolLoader.isLowRateWhileClosed()) R.string.assign_for_cost_start_order else R.string.action_check_and_chose_order
        )
    }

    override fun showDistance(seconds: Int, distanceKm: Float) {
        // Builds "T (K)" from the spoken duration T and the trimmed kilometre text K, then places
        // it into the prefix string resource.
        val distanceTime = NumberFormatter.formatMinutesSpoken(
            this,
            seconds
        ) + " (" + getString(
            R.string.abbreviation_distance_km,
            NumberFormatter.formatFloatTrimmed(distanceKm)
        ) + ")"
        val message = getString(
            R.string.dialog_message_prefix_distance_to_object,
            distanceTime
        )
        val messageWithStyle = SpannableString(message)
        // If the formatted message does not contain distanceTime verbatim, indexOf returns -1 and
        // the message stays unstyled.
        val startMove = message.indexOf(distanceTime)
        if (startMove != -1) {
            try {
                // Colour, bold and an 18 dip size are applied over the same range, from startMove
                // to startMove plus the length of distanceTime.
                messageWithStyle.setSpan(
                    ForegroundColorSpan(-0x10000),
                    startMove,
                    startMove + distanceTime.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                messageWithStyle.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startMove,
                    startMove + distanceTime.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                messageWithStyle.setSpan(
                    AbsoluteSizeSpan(18, true),
                    startMove,
                    startMove + distanceTime.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (ignored: Throwable) {
            }
        }
        // Built on the first call; later calls only swap in the new message and keep the same
        // buttons.
        if (pickupDialog == null) {
            pickupDialog = ConfirmDialog.create(this)
                .setTitle(R.string.dialog_title_distance_to_object)
                .setMessage(messageWithStyle)
                .setNegativeButton(
                    R.string.action_check_and_chose_order
                ) { presenter.handleCurrentOrder(this) }
                .setPositiveButton(R.string.action_cancel)
                .build()
        } else {
            pickupDialog!!.setMessage(messageWithStyle)
        }
        pickupDialog?.clear()
    }

    override fun showToast(text: Int, vibro: Boolean) {
        // A false vibro passes a null pattern, so the toast shows without the short vibration.
        ToastHelper.showMessageRes(
            this,
            text,
            vibro = if (vibro) SoundPlayer.VibrationPattern.SHORT else null
        )
    }

    override fun showCountdown(sec: Int) {
        ToastHelper.showErrorMessage(
            this,
            getString(
                R.string.orders_viewer_bottom_sheet_retry_message,
                NumberFormatter.formatMinutesSpoken(this, sec)
            )
        )
    }

    override fun showProgress() {
        setProgressVisible(true)
    }

    /**
     * Выставить маркеры и отрисоваться
     */
    private fun drawRouteMarkers(addresses: List<AddressPoint>) {
        // All drawing waits for whenMapReady; the car marker needs a recent location, and it is
        // rotated only when a previous location also exists.
        binding.m.whenMapReady { map: MapWrapper ->
            val locationCache = LocationHelper
            val carLocation = locationCache.recentLocation?.toGeoPoint()
            val prevCarLocation = locationCache.recentPreviousLocation?.toGeoPoint()
            if (carLocation != null) {
                routeMarkers.add(carLocation)
                // Маркер машины
                val car = MarkerBuilder()
                    .setIcon(
                        MarkerRenderer.createCarMarker(
                            this,
                            0.7f
                        )
                    )
                    .setAnchor(0.5f, 0.5f)
                    .setPosition(carLocation)
                    .setAlpha(100f)
                // The rotation is the bearing from the previous car location to the current one.
                if (prevCarLocation != null) car.setRotation(
                    RouteGeometry.bearing(
                        prevCarLocation,
                        carLocation
                    )
                )
                map.addMarker(this, car)
            }
            // добавляем все маршруты на карту
            for (index in addresses.indices) {
                val point = addresses[index]
                // Addresses without a location are skipped but still use up their index, so for [A
                // without location, B], B's marker is rendered with index 1.
                if (point.location == null) continue
                routeMarkers.add(point.location!!)
                val markerBitmap = MarkerRenderer.createPointMarker(
                    this,
                    index,
                    0.6f
                )
                // Overwritten for each point, so after the loop it holds the larger side of the
                // last rendered point bitmap.
                maxMarkerSize = max(markerBitmap.height, markerBitmap.width)
                val pointMarker = MarkerBuilder()
                pointMarker.setPosition(point.location!!)
                pointMarker.setIcon(markerBitmap)
                pointMarker.setAnchor(0.5f, 1f)
                if (index == 0) pointMarker.setAlpha(500f)
                map.addMarker(this, pointMarker)
            }
            // If the view has no size yet, the camera is not moved and mapReady stays false, which
            // leaves the fit to the doOnLayout callback in setupMap.
            if (binding.m.width <= 0 || binding.m.height <= 0) return@whenMapReady
            mapReady = true
            try {
                // Padding here is max(5dp, maxMarkerSize), twice that of the layout callback; any
                // exception from the camera move is swallowed.
                map.moveToBounds(
                    routeMarkers,
                    max(DisplayUtils.intDpToPixels(this, 5), maxMarkerSize)
                )
            } catch (ignored: Throwable) {
            }
        }
    }

    override fun showWaitTimer(secs: Int) {
        // Shows the spot wait time as a spoken duration, with a short vibration.
        ToastHelper.showMessage(
            this,
            getString(
                R.string.toast_order_on_the_spot,
                NumberFormatter.formatMinutesSpoken(this, secs)
            ),
            vibro = SoundPlayer.VibrationPattern.SHORT
        )
    }

    override fun close() {
        finish()
    }

    override fun hideProgress() {
        setProgressVisible(false)
    }

    companion object
}
