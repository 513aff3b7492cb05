/*
 * Bottom-anchored dialog that edits a working PreOrdersFilter through two checkboxes, date and
 * time labels that open Material pickers, and a spinner of 30-minute ranges. showWithFilter builds
 * the dialog and its listeners once, then on every call takes a duplicate of the given filter and
 * refreshes the views. Each edit mutates currentFilter and calls updateViews. Apply hands
 * currentFilter to the callback and dismisses everything, while reset swaps in
 * PoolPreOrdersPresenter.defaultFilter(). showWithFilter must run before the other methods,
 * because currentFilter is lateinit.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.Spinner
import androidx.fragment.app.FragmentManager
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import java.util.Calendar
import java.util.TimeZone
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter
import ru.seltetia.android.pult.ui.view.FontableTextView

class PreOrdersFilterDialog(
    val context: Context,
    val fragmentManager: FragmentManager,
    val callback: (PreOrdersFilter) -> Unit,
    val withAutoZoomingSettings: Boolean = false
) {

    var dialog: Dialog? = null
    var timePicker: MaterialTimePicker? = null
    var datePicker: MaterialDatePicker<Long>? = null
    /**
     * The working copy under edit; updateViews and the picker listeners throw until showWithFilter
     * assigns it.
     */
    lateinit var currentFilter: PreOrdersFilter
    var checkBoxOne: CheckBox? = null
    var checkBoxTwo: CheckBox? = null
    var dateTextView: FontableTextView? = null
    var timeTextView: FontableTextView? = null
    var hourSpinner: Spinner? = null
    var autoZoomView: View? = null

    fun dismissDialogs() {
        // Exceptions are swallowed, and one thrown by an earlier dismiss skips the dismisses after
        // it.
        try {
            dialog?.dismiss()
            timePicker?.dismiss()
            datePicker?.dismiss()
        } catch (ignored: Exception) {

        }
    }

    fun updateViews() {

        checkBoxOne?.isChecked = currentFilter.ordersOutsideACity
        checkBoxTwo?.isChecked = currentFilter.autoZooming

        // Time and date labels are formatted in the device time zone reported by ServerTime.
        timeTextView?.text = DateFormats.instance.shortTimeFormat.formatWithZone(
            currentFilter.date.time, ServerTime.instance.deviceTimeZone
        )
        dateTextView?.text = DateFormats.instance.shortDateFormat.formatWithZone(
            currentFilter.date.time, ServerTime.instance.deviceTimeZone
        )
        // Spinner position p stands for (p + 1) * 30 minutes, so timeRangeMin 90 gives index 2.
        // With sortInterval 120 there are four items, so timeRangeMin 150 or 20 is out of range
        // and falls back to the last item.
        var index = currentFilter.timeRangeMin / 30 - 1
        if (index < 0 || index >= PoolPriceSettings.instance.sortInterval / 30) {
            // Without a spinner the count defaults to 1, which gives index 0 and resets
            // timeRangeMin to 30.
            index = (hourSpinner?.count ?: 1) - 1
            // The filter is rewritten so that it matches the fallback position.
            currentFilter.timeRangeMin = (index + 1) * 30
        }
        // The guard stops updateViews and onItemSelected from re-selecting the same item back and
        // forth.
        if (hourSpinner?.selectedItemPosition != index) {
            hourSpinner?.setSelection(index)
        }
    }

    fun showDatePicker() {
        // The picker is rebuilt with the current filter's date whenever it is not already showing.
        if (datePicker?.isAdded != true) {
            // The first day of the week is 2 (Calendar.MONDAY), and
            // DateValidatorPointForward.now() disallows picking days before today.
            val material =
                CalendarConstraints.Builder()
                    .setFirstDayOfWeek(2)
                    .setValidator(DateValidatorPointForward.now())
                    .build()
            // The picker shows and returns days as UTC midnight; the filter's date is in the city's zone.
            val day = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // clear() drops the time fields, so the selection is exactly UTC midnight of the
            // filter's year, month and day.
            day.clear()
            day.set(currentFilter.date.get(Calendar.YEAR), currentFilter.date.get(Calendar.MONTH), currentFilter.date.get(Calendar.DAY_OF_MONTH))
            // A new picker is created each time, so its selection reflects the latest filter date.
            datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(
                    R.string.pre_orders_filter_date
                )
                .setSelection(day.timeInMillis)
                .setCalendarConstraints(material).build()
            // The listener keeps the filter's hour and minute and replaces only the calendar day.
            // That day is read from the selection in UTC, so a selection of UTC midnight on 5
            // March sets 5 March regardless of the device zone.
            datePicker?.addOnPositiveButtonClickListener { selection ->
                val hour = currentFilter.date.get(Calendar.HOUR_OF_DAY)
                val minute = currentFilter.date.get(Calendar.MINUTE)
                val utcDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                utcDay.timeInMillis = selection
                currentFilter.date.set(
                    utcDay.get(Calendar.YEAR),
                    utcDay.get(Calendar.MONTH),
                    utcDay.get(Calendar.DAY_OF_MONTH)
                )
                currentFilter.date.set(Calendar.HOUR_OF_DAY, hour)
                currentFilter.date.set(Calendar.MINUTE, minute)
                updateViews()
            }
        }
        datePicker?.show(
            fragmentManager,
            "pre_orders_date_picker"
        )
    }

    fun showTimePicker() {
        // The time picker is built once and reused; later calls only re-sync its hour and minute
        // from the filter. Time format 1 is the 24-hour clock.
        if (timePicker == null) {
            timePicker = MaterialTimePicker.Builder()
                .setTitleText(R.string.pre_orders_filter_time)
                .setTimeFormat(1)
                .setHour(currentFilter.date.get(Calendar.HOUR_OF_DAY))
                .setMinute(currentFilter.date.get(Calendar.MINUTE))
                .setInputMode(0)
                .build()
            timePicker?.addOnPositiveButtonClickListener {
                // The picker field is read back here, so the listener reports the hour and minute
                // the user confirmed.
                timePicker?.let { p ->
                    currentFilter.date.set(Calendar.HOUR_OF_DAY, p.hour)
                    currentFilter.date.set(Calendar.MINUTE, p.minute)
                    updateViews()
                }
            }
        } else {
            timePicker?.hour = currentFilter.date.get(Calendar.HOUR_OF_DAY)
            timePicker?.minute = currentFilter.date.get(Calendar.MINUTE)
        }
        timePicker?.show(
            fragmentManager,
            "pre_orders_time_picker"
        )
    }

    fun showWithFilter(filter: PreOrdersFilter) {
        Analytics.instance.trackScreen(context, "PreOrdersFilterDialog")
        // The dialog is built only on the first call. Its listeners read the currentFilter field
        // rather than a captured object, so they act on whichever copy is current, including one
        // set by reset.
        if (dialog == null) {
            dialog = Dialog(context, R.style.FilterDialog)

            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.attributes?.windowAnimations = R.style.DialogSlideAnim
            // Android requires the window feature to be requested before setContentView.
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.pre_orders_filter_dialog)
            val window = dialog?.window
            val wlp = window?.attributes

            // Anchors the dialog to the bottom centre of the screen.
            wlp?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            window?.attributes = wlp

            checkBoxOne = dialog?.findViewById(R.id.checkOne)
            checkBoxTwo = dialog?.findViewById(R.id.checkTwo)
            dateTextView = dialog?.findViewById(R.id.dateText)
            timeTextView = dialog?.findViewById(R.id.timeText)
            hourSpinner = dialog?.findViewById(R.id.hour)


            dialog?.findViewById<View>(R.id.buttonOne)
                ?.setOnClickListener {
                    // The checkbox is toggled first and its new state is then copied into the
                    // filter.
                    checkBoxOne?.toggle()
                    currentFilter.ordersOutsideACity = checkBoxOne?.isChecked == true
                }
            autoZoomView = dialog?.findViewById(R.id.buttonTwo)
            // Without auto-zoom settings the row is hidden, yet updateViews still sets checkBoxTwo
            // from the filter.
            if (withAutoZoomingSettings) {
                autoZoomView?.setOnClickListener {
                    checkBoxTwo?.toggle()
                    currentFilter.autoZooming = checkBoxTwo?.isChecked == true
                }
            } else {
                autoZoomView?.visibility = View.GONE
            }
            dialog?.findViewById<View>(R.id.applyButton)
                ?.setOnClickListener {
                    // The callback receives the working copy itself, and the next showWithFilter
                    // call replaces it with a fresh duplicate.
                    callback(currentFilter)
                    dismissDialogs()
                }
            dialog?.findViewById<View>(R.id.resetButton)
                ?.setOnClickListener {
                    // Reset replaces the whole object, and updateViews then re-syncs every control
                    // with it.
                    currentFilter = PoolPreOrdersPresenter.defaultFilter()
                    updateViews()
                }
            dialog?.findViewById<View>(R.id.cancelButton)
                ?.setOnClickListener { dismissDialogs() }
            val adapter = CommonSpinnerAdapter(context)
            // With sortInterval 120 the items cover 30, 60, 90 and 120; each value is multiplied
            // by 60 before it is formatted.
            adapter.setItems(((30..PoolPriceSettings.instance.sortInterval step 30).map {
                NumberFormatter.TimeFormatter.formatMinutesSpoken(context, it * 60)
            }))
            hourSpinner?.adapter = adapter
            hourSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(view: AdapterView<*>?, v: View?, pos: Int, id: Long) {
                    // Position 0 maps to 30 minutes and position 3 to 120, which mirrors the index
                    // formula in updateViews.
                    currentFilter.timeRangeMin = (pos + 1) * 30
                    updateViews()
                }

                override fun onNothingSelected(view: AdapterView<*>?) {
                }

            }
            dateTextView?.setOnClickListener { showDatePicker() }
            timeTextView?.setOnClickListener { showTimePicker() }

        }
        // Edits go to a duplicate of the passed filter, and they are reported back only when Apply
        // is pressed.
        currentFilter = filter.duplicate()
        updateViews()
        dialog?.show()
    }

}
