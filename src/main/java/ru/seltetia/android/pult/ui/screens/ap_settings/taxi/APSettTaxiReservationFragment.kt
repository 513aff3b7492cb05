/*
 * Builds the taxi booking settings screen as a passive Moxy view: it inflates the booking layout,
 * fills the radius and accuracy spinners, and forwards every tap and selection to the presenter.
 * The presenter pushes data back through the view-interface methods, which only set text,
 * selection, visibility or open dialogs. Date, time, loading, error and confirm dialogs are
 * created on first use, kept in fields, reused on later calls and dismissed when the view is
 * destroyed. Address picking launches a separate activity and returns the chosen place through
 * onActivityResult to the presenter. One time picker serves three time fields, with the
 * notifyTarget field choosing which value a picked time updates.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import unnamed.ErrorCodes

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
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
import unnamed.Analytics
import unnamed.ApiErrors
import unnamed.CommonSpinnerAdapter
import unnamed.ConfirmDialog
import unnamed.ConfirmDialogBuilder
import unnamed.GeoPoint
import unnamed.LoadingDialog
import unnamed.NumberFormatter
import unnamed.PultSettings
import unnamed.SoundPlayer
import unnamed.ToastHelper

/**
 * Overrides the onRetry, onAction and onStop2 hooks of ActionCallbacks and implements the view
 * interface the presenter drives.
 */
class APSettTaxiReservationFragment : ActionCallbacks(), APSettTaxiReservationView {
    @InjectPresenter
    lateinit var presenter: APSettTaxiReservationPresenter
    /**
     * View references are null until onCreateView binds them, so every use goes through a safe
     * call.
     */
    var loadingView: View? = null
    var containerView: View? = null
    var messageBox: MMessageBox? = null
    var progressDialog: ConfirmDialogBuilder? = null
    var waitDialog: LoadingDialog? = null
    var confirmDialog: ConfirmDialog? = null
    var distanceSpinner: Spinner? = null
    var durationSpinner: Spinner? = null
    var notifyCheckBox: CheckBox? = null
    var dateView: FontableTextView? = null
    var timeView: FontableTextView? = null

    /**
     * Both picker dialogs are created once and afterwards only updated, so their listeners stay
     * those of the first creation.
     */
    var timePickerDialog: TimePickerDialog? = null
    var datePickerDialog: DatePickerDialog? = null

    var overlayView: View? = null
    var startTimeView: FontableTextView? = null
    var endTimeView: FontableTextView? = null
    var addressFromView: FontableTextView? = null
    var addressToView: FontableTextView? = null

    /**
     * Read by the time picker listener when a time is picked, not when the dialog is built, so the
     * single reused dialog always reports to the target set by the latest showTimePicker call.
     */
    var notifyTarget: NotifyTarget = NotifyTarget.NOT_NOTIFY_FROM

    override fun onRetry() {
        super.onRetry()
        // After the base retry, records the screen under a fixed analytics name.
        Analytics.instance.trackFragmentScreen(this, "APSettTaxiReservationFragment")
    }

    override fun onAction() {
        // The toolbar action does not submit directly; it starts the presenter's confirmation
        // flow.
        presenter.submitWithConfirmation()
    }

    override fun showContent() {
        containerView?.visibility = View.VISIBLE
    }

    override fun hideContent() {
        containerView?.visibility = View.GONE
    }

    override fun showMessageBox() {
        messageBox?.showState(MMessageBox.MessageState.CONNECTION_ERROR)
    }

    override fun showNoAvailability() {
        messageBox?.showState(MMessageBox.MessageState.EMPTY)
    }

    override fun hideMessageBox() {
        messageBox?.dismiss()
    }

    override fun showProgress() {
        loadingView?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        loadingView?.visibility = View.GONE
    }

    override fun showSuccess() {
        // If the fragment has already lost its context, the success toast is skipped.
        context?.let {
            ToastHelper.showMessageRes(it, R.string.button_book_request_title_ok_short,
                ToastHelper.ToastDuration.SHORT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val typedAct = activity as? SelectionSettingsActivity
        // Sends a pending booking right after view creation, but only when the host is a
        // SelectionSettingsActivity that reports this fragment as current; otherwise nothing is
        // sent here.
        if (typedAct?.isCurrentFragment(this@APSettTaxiReservationFragment) == true) {
            onStop2()
        }
    }

    override fun onStop2() {
        // onStop2 can run before Moxy has injected the presenter, and touching an uninitialized
        // lateinit would throw, so the call is skipped then.
        if (this::presenter.isInitialized) {
            presenter.sendBookingIfNeeded()
        }
    }

    fun openAddressSearch() {
        // Any exception thrown while launching the search activity is caught and shown as an
        // unexpected-error toast, if an activity is still attached.
        try {
            startActivityForResult(Intent(activity, FindAddressManuallyActivity::class.java),
                ACTION_REQUEST_ADDRESS_SEARCH)
        } catch (e: Exception) {
            activity?.let { ToastHelper.showError(it, ErrorCodes.ErrorInfo.unexpectedError()) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_ap_settings_taxi_booking, container, false)
        loadingView = view.findViewById(R.id.mProgressWheel)
        containerView = view.findViewById(R.id.contentView)
        messageBox = view.findViewById(R.id.messageBox)
        addressFromView = view.findViewById(R.id.settings_booking_from_address)
        addressToView = view.findViewById(R.id.settings_booking_to_address)
        distanceSpinner = view.findViewById(R.id.radiusSpinner)
        durationSpinner = view.findViewById(R.id.accuracySpinner)
        dateView = view.findViewById(R.id.dateTextView)
        timeView = view.findViewById(R.id.timeTextView)
        overlayView = view.findViewById(R.id.notifyOverlayView)
        startTimeView = view.findViewById(R.id.startTimeTextView)
        endTimeView = view.findViewById(R.id.endTimeTextView)
        notifyCheckBox = view.findViewById(R.id.enableNotificationCheckbox)

        // The whole notification row toggles the setting, and the checkbox state comes back
        // through setNotificationsChecked.
        view.findViewById<View>(R.id.notifyWrapper).setOnClickListener {
            presenter.toggleNotifications()
        }

        view.findViewById<View>(R.id.labelReset).setOnClickListener {
            presenter.resetToDefaults()
        }

        view.findViewById<View>(R.id.changeAddressButton).setOnClickListener {
            openAddressSearch()
        }
        //distance
        var adapter = CommonSpinnerAdapter(inflater.context)
        // Four items for 500, 1000, 1500 and 2000 metres, each divided by 1000.0 and shown in the
        // distance format, so 1500 is shown from 1.5.
        adapter.setItems(IntProgression.fromClosedRange(500, 2000, 500).map {
            getString(R.string.distance_format,
                NumberFormatter.formatTrimmed(it / 1000.0))
        })
        distanceSpinner?.adapter = adapter
        distanceSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Maps the position back to metres: position 2 gives (2 + 1) * 500 = 1500. This
                // must stay in step with the progression above and with the 0..3 range check in
                // setRadiusPosition.
                presenter.setRadius((position + 1) * 500)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        //duration
        adapter = CommonSpinnerAdapter(inflater.context)
        // Six items for 10 to 60 in steps of 10, and each value is multiplied by 60 before it goes
        // to the spoken time formatter.
        adapter.setItems(IntProgression.fromClosedRange(10, 60, 10).map {
            NumberFormatter.TimeFormatter.formatMinutesSpoken(inflater.context, it * 60)
        })
        durationSpinner?.adapter = adapter
        durationSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position 0 gives 10 and position 5 gives 60, matching the progression above.
                presenter.setAccuracy((position + 1) * 10)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        dateView?.setOnClickListener {
            presenter.showDatePicker()
        }
        timeView?.setOnClickListener {
            // The main time and the two notification bounds share one picker, and the target tells
            // the presenter which value to set.
            presenter.showTimePicker(NotifyTarget.BASE)
        }

        startTimeView?.setOnClickListener {
            presenter.showTimePicker(NotifyTarget.NOT_NOTIFY_FROM)
        }

        endTimeView?.setOnClickListener {
            presenter.showTimePicker(NotifyTarget.NOT_NOTIFY_TO)
        }
        // The message box action button resends the booking request, for example after a
        // connection error.
        messageBox?.setOnActionClick { presenter.sendBookingRequest() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each dialog is dismissed only if it was ever created. The references are kept, so a
        // recreated view reuses the same dialog objects.
        if (timePickerDialog != null) {
            timePickerDialog!!.dismiss()
        }
        if (datePickerDialog != null) {
            datePickerDialog!!.dismiss()
        }
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        if (waitDialog != null) {
            waitDialog!!.dismissDialog()
        }
        if (confirmDialog != null) {
            confirmDialog!!.dismiss()
        }
    }

    override fun setRadiusPosition(position: Int) {
        // The selection changes only when it differs from the current one. A position outside 0..3
        // falls back to the first item, so 4 or -1 selects 500 m.
        if (distanceSpinner?.selectedItemPosition != position) {
            if (position in 0..3) {
                distanceSpinner?.setSelection(position)
            } else {
                distanceSpinner?.setSelection(0)
            }
        }
    }

    override fun setAccuracyPosition(position: Int) {
        if (durationSpinner?.selectedItemPosition != position) {
            // Unlike the radius spinner, this position is passed on without a range check.
            durationSpinner?.setSelection(position)
        }
    }

    override fun showProgressDialog() {
        if (waitDialog == null) {
            waitDialog = LoadingDialog()
        }
        // The loading dialog is created once and then shown again with the saving text;
        // requireContext throws if the fragment is detached.
        waitDialog?.show(requireContext(), getString(R.string.saving_wait))
    }

    override fun hideProgressDialog() {
        waitDialog?.dismissDialog()
    }

    override fun showSendError() {
        if (progressDialog == null) {
            progressDialog = ConfirmDialogBuilder(requireContext())
        }
        // The same builder is reused, and its action retries through the confirmation flow rather
        // than submitting directly.
        progressDialog?.show { presenter.submitWithConfirmation() }
    }

    override fun clearSelectedAddress() {
        // The from-address is reset to the app name string and the to-address to its default text.
        addressFromView?.setText(R.string.app_name)
        addressToView?.setText(R.string.address_to_default)
    }

    override fun showDateHeader(date: String) {
        dateView?.text = date
    }

    override fun showDate(time: String) {
        timeView?.text = time
    }

    override fun showNotifyToTime(time: String) {
        endTimeView?.text = getString(R.string.period_end, time)
    }

    override fun showNotifyFromTime(time: String) {
        startTimeView?.text = getString(R.string.period_start, time)
    }

    override fun showSelectedLocation(point: GeoPoint) {
        // The from-address shows the raw coordinates as "latitude,longitude" inside the
        // own-location format.
        addressFromView?.text = getString(
            R.string.address_from_format_mine,
            "${point.latitude},${point.longitude}")
        addressToView?.setText(R.string.address_to_is_mine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the address search request is handled, so a cancelled
        // search leaves the address unchanged. The place may be null if the extra is missing, and
        // it is passed to the presenter as it is.
        if (requestCode == ACTION_REQUEST_ADDRESS_SEARCH && resultCode == Activity.RESULT_OK) {
            val place = data?.getParcelableExtra<DriverHome>("EXTRA_OBJECT")
            presenter.onPlaceSelected(place)
        }
    }

    override fun showTimePicker(target: NotifyTarget, hour: Int, minute: Int) {
        notifyTarget = target

        if (timePickerDialog == null) {
            // On first use the dialog is built in 24-hour mode. Its listener reads the
            // notifyTarget field when it fires, so later calls only need to update the time.
            timePickerDialog = TimePickerDialog(
                context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                    presenter.setTime(notifyTarget, hourOfDay, minute)
                }, hour, minute, true)
        } else {
            timePickerDialog!!.updateTime(hour, minute)
        }

        timePickerDialog?.show()
    }

    override fun showDatePicker(year: Int, month: Int, day: Int) {
        if (datePickerDialog == null) {
            // If there is no context the dialog stays null and is neither shown nor built, and the
            // next call tries again. The month follows DatePickerDialog's zero-based convention in
            // both directions.
            datePickerDialog = context?.let {
                DatePickerDialog(
                    it, { _, year, month, dayOfMonth ->
                        presenter.setDate(year, month, dayOfMonth)
                    }, year, month, day)
            }
        } else {
            datePickerDialog!!.updateDate(year, month, day)
        }
        datePickerDialog?.show()
    }

    override fun showError(error: ErrorCodes.ErrorInfo) {
        context?.let { ToastHelper.showError(it, error) }
    }

    override fun showFeatureUnavailable() {
        // Fills a custom message whose body describes the allowed booking ranges, then switches
        // the box to that state.
        messageBox?.putMessage(
            MMessageBox.MessageState.CUSTOM, getString(R.string.page_temprorary_unavailable), getString(
            R.string.error_not_write_no_available, PultSettings.BookingRanges.describe()))
        messageBox?.showState(MMessageBox.MessageState.CUSTOM)
    }

    override fun showAddress(address: String) {
        addressFromView?.text = address
        addressToView?.setText(R.string.address_to_is_mine)
    }

    override fun setNotificationsChecked(value: Boolean) {
        notifyCheckBox?.isChecked = value
        startTimeView?.isEnabled = value
        endTimeView?.isEnabled = value
        // When notifications are off, the start and end views are disabled and the overlay fades
        // to half opacity.
        overlayView?.alpha = if (value) 1f else 0.5f
    }

    override fun showConfirmDialog() {
        // The dialog is built once with the current activity, and its positive button is the only
        // path here to submitBooking.
        if (confirmDialog == null) {
            confirmDialog = activity?.let {
                ConfirmDialog.create(it)
                    .setTitle(R.string.booking_confirm_title)
                    .setMessage(R.string.booking_confirm_message)
                    .setPositiveButton(R.string.sure) {
                        presenter.submitBooking()
                    }
                    .setCancelButton(R.string.cancel)
                    .build()
            }
        }
        confirmDialog?.clear()
    }

    override fun showDateRangeError(minDate: String, maxDate: String) {
        // The date range error uses a long toast with a short vibration, showing the allowed
        // minimum and maximum dates.
        ToastHelper.showMessage(
            requireContext(), getString(R.string.book_request_incorrect_date, minDate, maxDate),
            ToastHelper.ToastDuration.LONG,
            SoundPlayer.VibrationPattern.SHORT)
    }

    companion object {
        /**
         * Request code matched in onActivityResult to recognize the address search result.
         */
        private const val ACTION_REQUEST_ADDRESS_SEARCH = 13
    }

    /**
     * BASE is edited from the main time view, NOT_NOTIFY_FROM from the start time view and
     * NOT_NOTIFY_TO from the end time view.
     */
    enum class NotifyTarget {
        BASE, NOT_NOTIFY_FROM, NOT_NOTIFY_TO
    }
}
