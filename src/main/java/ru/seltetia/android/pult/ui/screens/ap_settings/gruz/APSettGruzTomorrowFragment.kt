/*
 * Fragment view for the tomorrow cargo-order settings. `onCreateView` binds a radius spinner (9 to
 * 30 km), a loader-count spinner and an auto-call checkbox. User changes go to
 * `APSettGruzTomorrowPresenter`, which pushes values back through `setRadius`, `setCount` and
 * `setChecked`. Addresses come from `FindAddressManuallyActivity` via the activity-result path.
 * `onStop2` asks the presenter to request the order when it is ready, either when the host
 * activity calls it or once the view exists, if this is the activity's current fragment. Dialogs
 * opened here are dismissed in `onDestroyView`.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import unnamed.ErrorCodes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.FindAddressManuallyActivity
import ru.seltetia.android.pult.ui.screens.ap_settings.SelectionSettingsActivity
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.MMessageBox
import unnamed.ActionCallbacks
import unnamed.DriverHome
import unnamed.ConfirmDialog
import unnamed.AmountFormatter
import unnamed.AnalyticsTracker
import unnamed.ApiErrors
import unnamed.PultSettings
import unnamed.ConfirmDialogBuilder
import unnamed.GeoPoint
import unnamed.LoadingDialog
import unnamed.SelectionSettingsView
import unnamed.StringSpinnerAdapter
import unnamed.ToastHelper
import unnamed.SoundPlayer

class APSettGruzTomorrowFragment : ActionCallbacks(), SelectionSettingsView {
    @InjectPresenter
    lateinit var presenter: APSettGruzTomorrowPresenter

    /**
     * The view references stay null until `onCreateView` runs. Because every use is null-safe,
     * view-state calls made before then do nothing.
     */
    private var autoCheckBox: CheckBox? = null
    private var radiusSpinner: Spinner? = null
    private var countSpinner: Spinner? = null
    private var contentView: View? = null
    private var loaderView: View? = null
    private var locationText: FontableTextView? = null
    private var addressText: FontableTextView? = null
    private var messageBox: MMessageBox? = null

    /**
     * Holds the warning dialog built by `showSearchArea`, so `onDestroyView` can dismiss it.
     */
    private var errorDialog: ConfirmDialog? = null
    /**
     * Created on first use and reused for every later save.
     */
    private var savingDialog: LoadingDialog? = null
    private var subscription: ConfirmDialogBuilder? = null

    override fun showMessage() {
        // Uses the custom message state with a fixed title and a description that embeds
        // `PultSettings.BookingRanges.describe()`.
        messageBox?.putMessage(MMessageBox.MessageState.CUSTOM, getString(R.string.page_temprorary_unavailable),
                getString(R.string.ti_subscription_description_nn, PultSettings.BookingRanges.describe()))
        messageBox?.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_ap_settings_gruz_tomorrow, container, false)
        contentView = view.findViewById(R.id.content)
        loaderView = view.findViewById(R.id.loader)
        messageBox = view.findViewById(R.id.infobox)
        radiusSpinner = view.findViewById(R.id.radius)
        countSpinner = view.findViewById(R.id.count)
        autoCheckBox = view.findViewById(R.id.auto_call)
        addressText = view.findViewById(R.id.address)
        locationText = view.findViewById(R.id.geoposition)
        view.findViewById<View>(R.id.gps_button).setOnClickListener { openFindAddress() }
        // The info button asks the presenter to refresh its state.
        view.findViewById<View>(R.id.info).setOnClickListener { presenter.refreshState() }
        val context = inflater.context
        val adapter = StringSpinnerAdapter(context)
        // Radius options: 9 km to 30 km in 3 km steps
        adapter.setData((9000..30000 step 3000).map {
            AmountFormatter.formatDistance(context, it)
        })
        radiusSpinner?.adapter = adapter
        radiusSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Inverse of the list built above: position 2 gives 2 * 3000 + 9000 = 15000
                // meters.
                presenter.setRadiusMeters(position * 3000 + 9000)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val countAdapter = StringSpinnerAdapter(context)
        // The range starts at 0 and includes `loadersCount()`, so each position equals the count
        // it shows; `setCount` relies on this.
        countAdapter.setData((0..APSettGruzFragment.loadersCount()).map { it.toString() })
        countSpinner?.adapter = countAdapter
        countSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                presenter.setCount(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        autoCheckBox?.setOnCheckedChangeListener { _, isChecked -> presenter.setOptionChecked(isChecked) }
        // The message box's action button asks the presenter to request the order again.
        messageBox?.setOnActionClick { presenter.requestOrderAgain() }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any open dialogs with the view, so none outlives it.
        if (savingDialog != null) {
            savingDialog!!.dismissDialog()
        }
        subscription?.dismiss()
        errorDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // Only the fragment the activity reports as current triggers the order check right after
        // its view is created.
        if (activity is SelectionSettingsActivity && activity.isCurrentFragment(this)) {
            onStop2()
        }
    }

    override fun onStop2() {
        // The activity may call this before Moxy has injected the presenter, so an uninitialized
        // presenter is skipped.
        if (::presenter.isInitialized) {
            presenter.requestOrderIfReady()
        }
    }

    override fun clearSelectedAddress() {
        addressText?.setText(R.string.main_no_address)
        locationText?.setText(R.string.request_order_address_choose)
    }

    fun openFindAddress() {
        try {
            startActivityForResult(Intent(activity, FindAddressManuallyActivity::class.java), REQUEST_FIND_ADDRESS)
        } catch (e: Exception) {
            activity?.run { ToastHelper.showError(this, ErrorCodes.ErrorInfo.unknownError()) }
        }
    }

    override fun showSavingProgress() {
        if (savingDialog == null) {
            savingDialog = LoadingDialog()
        }
        if (savingDialog != null) {
            savingDialog!!.show(requireContext(), getString(R.string.saving_wait))
        }
    }

    override fun onRetry() {
        super.onRetry()
        AnalyticsTracker.trackFragmentScreen(this, "APSettGruzTomorrowFragment")
    }

    override fun showSearchArea(radius: Int, driverLoader: Boolean, loaderCount: Int, addressText: String?, loc: GeoPoint?) {
        activity?.let { ctx ->
            val fullAddress = if (addressText == null || addressText.isEmpty()) "${loc?.latitude ?: 0}" + "," + "${loc?.longitude ?: 0}" else addressText
            val message = getString(R.string.request_order_tomorrow_message, fullAddress, getString(if (driverLoader) R.string.request_order_is_id else R.string.request_order_no_id),
                    loaderCount, radius / 1000)
            errorDialog = ConfirmDialog.builder(ctx)
                    .setTitle(R.string.error_title_warning)
                    .setMessage(message)
                    .setNegativeButton(R.string.close) { presenter.searchNearby() }
                    .setPositiveButton(R.string.ok)
                    .build()
            errorDialog?.show()
        }
    }

    override fun setCount(count: Int) {
        // The position equals the count, because the count list starts at 0.
        countSpinner?.setSelection(count)
    }

    override fun setSelectedAddress(address: String?) {
        addressText?.text = address
        locationText?.setText(R.string.request_order_address_choose_changeable)
    }

    override fun onAction() {
        presenter.showPlaceOnMap()
    }

    override fun openTomorrowScreen() {
        ToastHelper.showMessageRes(requireContext(), R.string.message_wait_ti, ToastHelper.ToastDuration.SHORT, SoundPlayer.VibrationPattern.SHORT)
    }

    override fun setSelectedLocation(location: GeoPoint?) {
        addressText?.text = getString(R.string.main_no_object_address, "${location?.latitude},${location?.longitude}")
        locationText?.setText(R.string.request_order_address_choose_changeable)
    }

    override fun setRadius(meters: Int) {
        val radiusIndex = radiusSpinner?.selectedItemPosition ?: -1
        // Mirrors the listener's formula: 15000 gives (15000 - 9000) / 3000 = 2. Integer division
        // truncates, so 10000 also gives 0. Values below 6000 give a negative index, which is
        // replaced with 0.
        val index = (meters - 9000) / 3000
        // The selection is changed only when it differs from the current one, so a value the
        // spinner already shows is not set again.
        if (radiusIndex != index) {
            radiusSpinner?.setSelection(if (index < 0) 0 else index)
        }
    }

    override fun hideProgress() {
        loaderView?.visibility = View.GONE
    }

    override fun hideMessage() {
        messageBox?.dismiss()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        ToastHelper.showError(requireContext(), error)
    }

    override fun showProgress() {
        loaderView?.visibility = View.VISIBLE
    }

    override fun clearMessage() {
        messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showContent() {
        contentView?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        contentView?.visibility = View.GONE
    }

    override fun hideSavingProgress() {
        if (savingDialog != null) {
            savingDialog!!.dismissDialog()
        }
    }

    override fun setChecked(checked: Boolean) {
        autoCheckBox?.isChecked = checked
    }

    override fun onBackPressedAction() {
        activity?.let {
            ToastHelper.showMessageRes(it, R.string.message_wait_data, vibro = SoundPlayer.VibrationPattern.SHORT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FIND_ADDRESS && resultCode == Activity.RESULT_OK) {
            // If no data comes back, a null address reaches `setPlace`.
            val address = data?.getParcelableExtra<DriverHome>("EXTRA_OBJECT")
            presenter.setPlace(address)
        }
    }

    companion object {
        /**
         * Request code passed to `startActivityForResult` and matched in `onActivityResult` to
         * pick out the address-picker result.
         */
        private const val REQUEST_FIND_ADDRESS = 13
    }
}
