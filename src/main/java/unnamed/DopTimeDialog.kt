/*
 * Shows a non-cancelable dialog where the user picks extra minutes, either on hour and minute
 * wheels or, when a setting hides the wheels, in plain text fields. The init block builds the
 * dialog, finds its views and wires the wheel listeners. updateViews then reads
 * OrderTimerHelper.remainingMinutes, which becomes both the upper limit and the default selection.
 * The button labelled add runs confirm, which validates the selection and passes it to
 * OrderTimerHelper.finish, showing progress until the callback returns.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.View
import android.widget.TextView
import ru.seltetia.android.pult.ui.view.WheelView
import kotlin.math.max

class DopTimeDialog(val context: Context) {
    /**
     * Read once at construction, so a later change to the setting does not affect an open
     * instance.
     */
    private val useWheels = !PultSettings.OptionSettings.hideTimeWheels().value()
    /**
     * Clamped to at least 1, so the modulo check in isValid never divides by zero; a stored 0 or
     * negative value lets every positive count pass.
     */
    private val step = max(PultSettings.minuteStep().value().toInt(), 1)

    private var dialog: ConfirmDialog? = null

    private var hours: Int = 0
    private var minutes: Int = 0
    private var maxMinutes: Int = 0

    /**
     * The value sent on confirm: seeded by updateViews and recomputed from both wheels whenever
     * either one moves.
     */
    private var selectedMinutes: Int = 0

    private var hoursWheel: WheelView? = null
    private var minutesWheel: WheelView? = null
    private var totalText: TextView? = null
    private var subtitleText: TextView? = null
    private var hoursText: TextView? = null
    private var minutesText: TextView? = null

    /**
     * The checks run in order and stop at the first failure, which shows a toast: the value must
     * be positive, no more than maxMinutes and a multiple of step. For example, with step 5, a
     * value of 37 within the limit fails only the last check.
     */
    private fun isValid(): Boolean {
        return if (selectedMinutes <= 0) {
            ToastHelper.showErrorMessage(context, context.getString(R.string.grz_choose_some_time))
            false
        } else if (selectedMinutes > maxMinutes) {
            ToastHelper.showErrorMessage(context,
                    context.getString(R.string.grz_may_add_up_to, NumberFormatter.TimeFormatter.formatMinutesSpoken(context, maxMinutes * 60)))
            false
        } else if (step > 0 && selectedMinutes % step != 0) {
            ToastHelper.showErrorMessage(context,
                    context.getString(R.string.error_mins_round, step))
            false
        } else {
            true
        }
    }

    private fun confirm() {
        if (isValid()) {
            // A true return shows progress, which the callback hides again; a false return closes
            // the dialog at once.
            if (OrderTimerHelper.finish(selectedMinutes, { success, error ->
                        dialog?.setProgressVisible(false)
                        // success is nullable, so only an explicit true counts; null or false
                        // shows the error, or a default one when none is given.
                        if (success == true) {
                            WorkStatusManager.markStarted()
                            dismissDialog()
                        } else {
                            ToastHelper.showError(context, error ?: ErrorCodes.defaultError())
                        }
                    })) {
                dialog?.setProgressVisible(true)
            } else {
                dismissDialog()
            }
        }
    }

    fun updateViews() {
        Analytics.instance.trackScreen(context, "GruzEditDopTimeDialog")

        // Example: 135 remaining gives hours 2, minutes 15 and a limit of 135. A zero or negative
        // value shows 0:00 but leaves selectedMinutes non-positive, so isValid rejects it until a
        // wheel moves.
        val remainingMinutes = OrderTimerHelper.remainingMinutes
        maxMinutes = remainingMinutes
        selectedMinutes = remainingMinutes

        if (remainingMinutes > 0) {
            hours = remainingMinutes / 60
            minutes = remainingMinutes % 60
        } else {
            hours = 0
            minutes = 0
        }

        // Only the hour wheel is capped; maxMinutes keeps the full remaining value.
        if (hours > 120) {
            hours = 120
        }

        if (useWheels) {
            hoursWheel?.visibility = View.VISIBLE
            // Items run from 0 to hours, so each index equals its hour value.
            hoursWheel?.setItems((0..hours).map { it.toString() })
            hoursWheel?.setSelectedIndex(hours, true)

            minutesWheel?.visibility = View.VISIBLE
            // Works because init fills this wheel with 0..59, making the index equal to the minute
            // value.
            minutesWheel?.setSelectedIndex(minutes, true)

            totalText?.visibility = View.VISIBLE
            totalText?.text = context.getString(R.string.grz_may_add_up_to,
                    NumberFormatter.TimeFormatter.formatMinutesSpoken(context, maxMinutes * 60))

            hoursText?.visibility = View.GONE
            minutesText?.visibility = View.GONE

        } else {
            hoursText?.visibility = View.VISIBLE
            minutesText?.visibility = View.VISIBLE
            hoursText?.text = hours.toString()
            minutesText?.text = minutes.toString()

            hoursWheel?.visibility = View.GONE
            minutesWheel?.visibility = View.GONE
            totalText?.visibility = View.GONE
        }

        dialog?.clear()
    }

    init {
        dialog = ConfirmDialog.create(context)
                .title(R.string.grz_additional_time_with_dots)
                .view(R.layout.dialog_gruz_edit_time)
                .cancelable(false)
                .setDismissOnClick(false)
                .negativeButton(R.string.grz_add) {
                    confirm()
                }
                .positiveButton(R.string.cancel) {
                    dismissDialog()
                }
                .build()


        // findViewById returns null for ids the layout lacks, and every later use goes through
        // safe calls.
        hoursWheel = dialog?.dialog?.findViewById(R.id.hours)
        minutesWheel = dialog?.dialog?.findViewById(R.id.minutes)
        totalText = dialog?.dialog?.findViewById(R.id.total_time)
        subtitleText = dialog?.dialog?.findViewById(R.id.subtitle)
        hoursText = dialog?.dialog?.findViewById(R.id.hours_text)
        minutesText = dialog?.dialog?.findViewById(R.id.minutes_text)

        hoursWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                if (!useWheels) return
                // At the top hour, the minutes are pulled back to the remaining minutes. With a
                // 2:15 limit, picking 2 hours and 40 minutes resets the minutes wheel to 15.
                if (hoursWheel?.seletedIndex ?: 0 == hours) {
                    if (minutesWheel?.seletedIndex ?: 0 > minutes) {
                        minutesWheel?.setSelectedIndex(minutes, false)
                    }
                }

                selectedMinutes = (hoursWheel?.seletedIndex ?: 0) * 60 + (minutesWheel?.seletedIndex ?: 0)
            }
        })

        // Same logic as the hours listener; a change to one must be made in both.
        minutesWheel?.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(selectedIndex: Int, item: String?) {
                if (!useWheels) return
                if (hoursWheel?.seletedIndex ?: 0 == hours) {
                    if (minutesWheel?.seletedIndex ?: 0 > minutes) {
                        minutesWheel?.setSelectedIndex(minutes, false)
                    }
                }

                selectedMinutes = (hoursWheel?.seletedIndex ?: 0) * 60 + (minutesWheel?.seletedIndex ?: 0)

            }
        })
        minutesWheel?.setItems((0..59).map { it.toString() })
    }


    /**
     * Exceptions from dismiss are swallowed, so repeated or late calls never throw to the caller.
     */
    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (ignored: Exception) {
            //ignored
        }
    }
}
