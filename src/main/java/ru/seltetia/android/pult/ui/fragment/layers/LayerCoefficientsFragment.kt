/*
 * Shows a map layer of hexagon coefficients or order counts, driven by a Moxy presenter whose view
 * callbacks fill this fragment's views and map overlays. The run type read from the arguments in
 * onCreate is handed to the presenter, and later branches read it back through
 * LayerCoefficientsPresenter.runType. After onRetry starts updates, a main-looper Handler retries
 * every 250 ms until the map is available and the tile provider's overlay attaches, and then asks
 * the presenter to refresh. onDismiss stops that retrying, drops the provider and stops updates,
 * while onDestroyView releases the dialogs and the polygon that belong to the view.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.layers.LayerCoefficientsPresenter
import unnamed.Analytics
import unnamed.AppSettings
import unnamed.BitmapUtils
import unnamed.CameraIdleListener
import unnamed.CoefficientTileProvider
import unnamed.ConfirmDialog
import unnamed.ContextColors
import unnamed.FilterSelectDialog
import unnamed.GeoPoint
import unnamed.HexoDataDecoder
import unnamed.HexoModel
import unnamed.IdGenerator
import unnamed.ItemViewBinding
import unnamed.LayerCoefficientsView
import unnamed.MapChildFragment
import unnamed.NumberFormatter
import com.google.android.gms.maps.model.PolygonOptions
import unnamed.PolygonOverlay
import unnamed.toLatLng
import unnamed.DisplayUtils
import unnamed.PultSettings
import unnamed.TariffSelectDialog

class LayerCoefficientsFragment : MapChildFragment(), LayerCoefficientsView, CameraIdleListener {

    @InjectPresenter
    lateinit var presenter: LayerCoefficientsPresenter

    /**
     * Non-null only between onCreateView and onDestroyView; every access uses safe calls, so
     * presenter callbacks that arrive without a view change nothing.
     */
    private var binding: ItemViewBinding? = null

    /**
     * Both pickers are built lazily on first use and reused, then dismissed or released and nulled
     * in onDestroyView.
     */
    private var tariffPicker: TariffSelectDialog? = null
    private var filterPicker: FilterSelectDialog? = null
    /**
     * Created by the first scheduleUpdate and kept afterwards; only message 0 is ever sent, and
     * onDismiss removes it.
     */
    private var handler: Handler? = null
    /**
     * Built inside the map callback on the first handled message and nulled by clearMapController;
     * while it is null, showHexos and showFilterItems do nothing.
     */
    private var mapController: CoefficientTileProvider? = null
    /**
     * Polygon drawn by showItems; each call removes the previous one first, so at most one is on
     * the map.
     */
    private var polyline: PolygonOverlay? = null
    private var infoDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes, so the handler and map controller fields outlive a
        // single view; the dialogs go with the view and are built again on the next activity.
        retainInstance = true

        // Missing arguments or a missing key fall back to the coefficients mode.
        val type = arguments?.getString(ARG_TYPE) ?: TYPE_COEFFICIENTS
        presenter.setRunType(type)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ItemViewBinding.inflate(inflater, container, false)

        binding?.fabRemove?.setOnClickListener { onResetClick(it) }
        binding?.fabRemove?.setImageResource(BitmapUtils.defaultIconResId)
        binding?.fabAdd?.setOnClickListener { onClearClick(it) }
        binding?.footnoteText?.setOnClickListener { onBackClick(it) }
        binding?.infoLayout?.setOnClickListener { onDecreaseInfoClick(it) }
        binding?.valueText?.setOnClickListener { onMinimalkaInfoClick(it) }
        binding?.titleText?.setOnClickListener { onOrdersInfoClick(it) }
        binding?.subtitleText?.setOnClickListener { onFixInfoClick(it) }
        // The icon is shown only in coefficients mode.
        binding?.icon?.visibility =
            if (TYPE_COEFFICIENTS != LayerCoefficientsPresenter.runType) View.GONE else View.VISIBLE
        binding?.icon?.setOnClickListener { onFilterInfoClick(it) }
        binding?.badge?.let {
            // 15 dp is converted to pixels for the current display before it is used as the badge
            // offset.
            IdGenerator.setBadgeOffset(it, DisplayUtils.intDpToPixels(it.context, 15))
        }

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addCameraIdleListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        tariffPicker?.dismiss()
        tariffPicker = null
        filterPicker?.release()
        filterPicker = null
        infoDialog?.dismiss()
        infoDialog = null
        // Wrapped in runCatching so that a failure removing the polygon does not stop teardown,
        // and the camera idle listener is still removed.
        runCatching {
            polyline?.remove()
        }
        removeCameraIdleListener(this)
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.trackFragmentScreen(this, "LayerCoefficientsFragment")
        // Updates start first, then polling begins; the first attach attempt runs 250 ms later.
        presenter.startUpdates()
        scheduleUpdate()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Pending messages are removed before the controller is cleared, because a message still
        // in the queue would otherwise build a new controller through onHandleMessage.
        handler?.removeMessages(0)
        clearMapController()
        presenter.stopUpdates()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapController?.clearCache()
    }

    override fun showHexos(hexos: List<HexoModel>?) {
        mapController?.setData(hexos)
    }

    override fun showTariffType(current_type_auto: Int, selectedTariffId: Int?) {
        val activity = activity
        if (tariffPicker == null && activity != null) {
            // The picker is only built while an activity is attached; without one, showSingle on
            // the null picker is skipped. The chosen id goes back to presenter.setSelectedId.
            tariffPicker = TariffSelectDialog(activity, 2131821075) { tariffId -> presenter.setSelectedId(tariffId) }
        }
        tariffPicker?.showSingle(selectedTariffId)
    }

    override fun showFilterItems(items: List<HexoDataDecoder.ItemType>) {
        mapController?.setVisibleTypes(items)
    }

    override fun showItems(list: List<GeoPoint>?) {
        polyline?.remove()
        // A polygon needs at least three points, so for a list of two points the old polygon is
        // still removed but nothing new is drawn.
        if (list == null || list.size <= 2) return
        val options = PolygonOptions()
            .addAll(list.map { it.toLatLng() })
            .fillColor(Color.parseColor("#60000000"))
            .strokeColor(Color.RED)
            .strokeWidth(5f)
        // The polygon is added once the map is ready, and its reference is kept so that the next
        // call or onDestroyView can remove it.
        setMapCallback {
            polyline = it.addPolygon(options)
        }
    }

    override fun showCoefficients(
        max_k: Double,
        max_fix: Long,
        max_minimalka: Long,
        k2: Double,
        k2_fix: Long
    ) {
        // count is the number of headline values shown; infoLayout appears only when at least two
        // are shown. For example, max_k = 1.5, max_fix = 0 and max_minimalka = 100 give count 2,
        // with iconRight and iconMiddle visible and iconLeft gone.
        var count = 0
        // A multiplier of 1 or less counts as no increase and hides its text.
        if (max_k > 1) {
            count++
            binding?.subtitleText?.visibility = View.VISIBLE
            binding?.subtitleText?.text = max_k.toString()
        } else {
            binding?.subtitleText?.visibility = View.GONE
        }
        if (max_fix > 0) {
            count++
            binding?.titleText?.visibility = View.VISIBLE
            binding?.titleText?.text = NumberFormatter.Price(max_fix).toDisplayString()
        } else {
            binding?.titleText?.visibility = View.GONE
        }
        if (max_minimalka > 0) {
            count++
            binding?.valueText?.visibility = View.VISIBLE
            binding?.valueText?.text = NumberFormatter.Price(max_minimalka).toDisplayString()
        } else {
            binding?.valueText?.visibility = View.GONE
        }
        if (count > 1) {
            binding?.infoLayout?.visibility = View.VISIBLE
            binding?.iconRight?.visibility = if (max_k > 1) View.VISIBLE else View.GONE
            binding?.iconLeft?.visibility = if (max_fix > 1) View.VISIBLE else View.GONE
            binding?.iconMiddle?.visibility = if (max_minimalka > 1) View.VISIBLE else View.GONE
        } else {
            binding?.infoLayout?.visibility = View.GONE
        }
        // The footer appears when either second-tier value applies, and each of its two texts is
        // toggled on its own.
        if (k2 > 1 || k2_fix > 0) {
            binding?.footerLayout?.visibility = View.VISIBLE
            if (k2 > 1) {
                binding?.hintText?.visibility = View.VISIBLE
                binding?.hintText?.text = k2.toString()
            } else {
                binding?.hintText?.visibility = View.GONE
            }
            if (k2_fix > 0) {
                binding?.captionText?.visibility = View.VISIBLE
                binding?.captionText?.text = NumberFormatter.Price(k2_fix).toDisplayString()
            } else {
                binding?.captionText?.visibility = View.GONE
            }
        } else {
            binding?.footerLayout?.visibility = View.GONE
        }
    }

    override fun showCount(count: Int) {
        // The label is only touched in orders mode; in coefficients mode it keeps whatever state
        // the layout gives it.
        if (TYPE_ORDERS == LayerCoefficientsPresenter.runType) {
            binding?.labelText?.visibility = View.VISIBLE
            binding?.labelText?.text = if (count > 1) count.toString() else "?"
        }
    }

    fun scheduleUpdate() {
        if (handler == null) {
            val callback = Handler.Callback { message: Message -> onHandleMessage(message) }
            // The main looper makes onHandleMessage run on the UI thread, where the map and views
            // may be used.
            handler = Handler(Looper.getMainLooper(), callback)
        }
        // A single delayed message starts the loop, and onHandleMessage sends the next one itself
        // until the overlay attaches.
        handler?.sendEmptyMessageDelayed(0, 250L)
    }

    override fun showHexoFilterButton() {
        binding?.fabAdd?.show()
    }

    override fun hideHexoFilterButton() {
        binding?.fabAdd?.hide()
    }

    override fun showClassesFilter() {
        binding?.fabRemove?.show()
    }

    override fun hideClassesFilter() {
        binding?.fabRemove?.hide()
    }

    override fun showHexoFilterBadge() {
        binding?.badge?.hideAll()
    }

    override fun hideHexoFilterBadge() {
        binding?.badge?.setBadgeText()
    }

    override fun showName(name: String) {
        if (TYPE_COEFFICIENTS == LayerCoefficientsPresenter.runType) {
            binding?.footnoteText?.text = getString(R.string.polygon_coefficients, name)
        } else {
            binding?.footnoteText?.text = getString(R.string.polygon_orders, name)
        }
    }

    override fun showHexoSelection(
        all: List<HexoDataDecoder.ItemType>,
        selected: List<HexoDataDecoder.ItemType>
    ) {
        if (filterPicker == null) {
            // requireContext throws if the fragment is not attached. The selected types go back to
            // presenter.setSelectedTypes.
            filterPicker = FilterSelectDialog(requireContext()) { presenter.setSelectedTypes(it) }
        }
        filterPicker?.show(all, selected)
    }

    fun releaseMap() {
        mapController?.release()
    }

    // Retries until the map is ready and the coefficient overlay has been attached
    private fun onHandleMessage(message: Message): Boolean {
        // With no activity attached, nothing is done and no new message is sent, so the retry loop
        // ends there. Returning true marks the message as handled.
        activity?.let { activity ->
            setMapCallback { map ->
                if (mapController == null) {
                    // The controller is built once and kept across retries, so only addOverlay is
                    // repeated; the decode mode follows runType.
                    var mode =
                        if (TYPE_COEFFICIENTS == LayerCoefficientsPresenter.runType) HexoDataDecoder.DecodeMode.COEFFICIENTS else HexoDataDecoder.DecodeMode.ORDERS
                    mapController = CoefficientTileProvider.create(
                        activity,
                        map,
                        mode,
                        if (PultSettings.getCurrent().title.isNullOrEmpty()) ContextColors.getColor(activity, R.color.blue) else Color.BLACK
                    )
                }
                // On success the presenter reloads its data into the now attached overlay; on
                // failure another attempt is queued 250 ms later.
                if (mapController?.addOverlay() == true) {
                    presenter.refresh()
                } else {
                    handler?.sendEmptyMessageDelayed(0, 250L)
                }
            }
        }
        return true
    }

    fun clearMapController() {
        // The overlay is removed before the cache is cleared, and the field is nulled so that the
        // next handled message builds a fresh controller.
        mapController?.removeOverlay()
        mapController?.clearCache()
        mapController = null
    }

    private fun onResetClick(v: View) {
        // The reset button and the footnote text both open the presenter's selection.
        presenter.showSelection()
    }

    private fun onClearClick(v: View) {
        presenter.showTypeFilters()
    }

    private fun onBackClick(v: View) {
        presenter.showSelection()
    }

    private fun onDecreaseInfoClick(v: View) {
        // All five info clicks open the same dialog.
        showDecreaseDialog()
    }

    private fun onMinimalkaInfoClick(v: View) {
        showDecreaseDialog()
    }

    private fun onOrdersInfoClick(v: View) {
        showDecreaseDialog()
    }

    private fun onFixInfoClick(v: View) {
        showDecreaseDialog()
    }

    private fun onFilterInfoClick(v: View) {
        showDecreaseDialog()
    }

    fun showDecreaseDialog() {
        // The dialog is built once per view and then reused. The settings row's visibility is read
        // from SETTINGS_ALLOW_SHOW_DECREASE_COEFFICIENT, with a default of false, only at build
        // time, so a later change to that setting does not affect an existing dialog.
        if (infoDialog == null) {
            activity?.let {
                infoDialog = ConfirmDialog.create(it)
                    .setTitle(R.string.coefficients_filters_description_title)
                    .setCustomView(R.layout.view_info_decrease_coefficient)
                    .setNegativeButton(R.string.common_okay)
                    .build()
                infoDialog?.dialog?.findViewById<View>(R.id.view_info_settings)?.visibility =
                    if (AppSettings.getBoolean(
                            "SETTINGS_ALLOW_SHOW_DECREASE_COEFFICIENT",
                            false
                        )
                    )
                        View.VISIBLE
                    else
                        View.GONE
            }
        }
        infoDialog?.clear()
    }

    companion object {
        /**
         * Bundle key for the run type that onCreate reads.
         */
        private const val ARG_TYPE = "ARG_TYPE"
        /**
         * Compared against LayerCoefficientsPresenter.runType to choose the mode.
         */
        private const val TYPE_ORDERS: String = "TYPE_ORDERS"
        private const val TYPE_COEFFICIENTS: String = "TYPE_COEFFICIENTS"
    }
}
