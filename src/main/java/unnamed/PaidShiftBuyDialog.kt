/*
 * Shows a confirmation dialog for buying a paid shift and reports the buyer's choice through
 * onConfirmed. show builds the Dialog and looks up its views once. On every call it fills the
 * title, summary, price, day selector and missing-parameter warning from the given PaidShiftModel
 * and stores that model in shift. confirm and the countdown read the stored shift, so show must
 * run first, and dismiss clears it. For time-range shifts a coroutine in scope rewrites the
 * deadline text every five seconds until the dialog is dismissed, and the dismiss listener cancels
 * that job.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.SegmentedView
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onConfirmed receives the chosen 1-based day number for weekly shifts and null for any other
 * kind.
 */
class PaidShiftBuyDialog(val context: Context, val onConfirmed: (Int?) -> Unit) {
    var dialog: Dialog? = null
    var shift: PaidShiftModel? = null

    var titleView: FontableTextView? = null
    var detailsView: FontableTextView? = null
    var amountView: FontableTextView? = null
    var daysView: SegmentedView? = null

    var contentView: View? = null

    var warningView: TextView? = null
    var timeView: TextView? = null
    var timerJob: Job? = null

    val scope = createDefaultScope()

    /**
     * Holds day numbers parallel to the items shown in daysView, so selector position n maps to
     * selectedDays[n].
     */
    var selectedDays = ArrayList<Int>()
    val dayNames = AddressFormatter.instance.getDayNames()

    /**
     * Clears shift before dismissing, and swallows any exception thrown by Dialog.dismiss. The
     * dismiss listener set in show then cancels the countdown.
     */
    fun dismiss() {
        shift = null
        try {
            dialog?.dismiss()
        } catch (_: java.lang.Exception) {
        }
    }

    /**
     * Joins one line per fact. It lists the company markup, then the franchise markup only when it
     * is a number, then a balancing notice when the balancing setting is positive. Last comes the
     * schedule label, prefixed with the days-of-week text unless the shift is a time range.
     */
    fun buildSummary(shift: PaidShiftModel): String {
        val lines = buildList {
            add("${context.getString(R.string.paid_shift_markup)} ${
                NumberFormatter.formatDoubleSmart(
                    shift.companyPercent
                )
            }%")
            if (!shift.franchPercent.isNaN()) {
                add("${context.getString(R.string.paid_shift_franch_markup)} ${
                    NumberFormatter.formatDoubleSmart(
                        shift.franchPercent
                    )
                }%")
            }
            if (PultSettings.getBalancingSetting().getValue() > 0) {
                add(context.getString(R.string.paid_shift_no_matter_balancing))
            }
            if (shift.type == PaidShiftModel.ScheduleType.TIME_RANGE) {
                add(shift.getTypeLabel(context))
            } else {
                add("${context.getString(R.string.paid_shift_on_days_of_week)} ${shift.getTypeLabel(context)}")
            }
        }

        return lines.joinToString(separator = "\n")
    }

    /**
     * For a time-range shift the text starts with the server time three minutes from now,
     * formatted in the device time zone: 14:00 server time shows 14:03. The line about checking on
     * the next shift is always appended.
     */
    fun buildCountdownText(): String {
        var text = ""
        if (shift?.type == PaidShiftModel.ScheduleType.TIME_RANGE) {
            val serverTime = ServerTime.instance
            val time = serverTime.getCalendar()
            time.add(Calendar.MINUTE, 3)
            val timeString = DateFormats.instance.getShortTimeFormat().format(
                time, serverTime.getDeviceTimeZone()
            )
            text =
                text + context.getString(R.string.paid_shift_buy_dialog_time_running_out, timeString) + "\n"
        }
        text = text + context.getString(R.string.paid_shift_buy_dialog_time_check_on_next_shift)
        return text
    }

    /**
     * Weekly shifts need a selected day. A negative selection, or a position outside selectedDays,
     * shows an error toast and keeps the dialog open. Any other type, or a null shift after
     * dismiss, confirms with null and closes the dialog.
     */
    fun confirm() {
        if (shift?.type == PaidShiftModel.ScheduleType.DAYS_OF_WEEK) {
            // A missing day selector yields -1 and takes the no-selection branch.
            val selectedIndex = daysView?.get_selected() ?: -1
            if (selectedIndex >= 0) {
                val day = selectedDays.getOrNull(selectedIndex)

                if (day != null) {
                    onConfirmed(day)
                    dismiss()
                } else {
                    ToastHelper.showError(context, ErrorCodes.getNoDaySelectedError())
                }
            } else {
                ToastHelper.showError(context, ErrorCodes.getNoDaySelectedError())
            }
        } else {
            onConfirmed(null)
            dismiss()
        }
    }

    fun show(shift: PaidShiftModel) {
        Analytics.instance.trackScreen(context, "PaidShiftBuyConfirmationDialog")

        // The dialog is built only once. Later calls reuse the same Dialog and view references and
        // only refresh their contents below.
        if (dialog == null) {
            dialog = Dialog(context, R.style.TransparentDialogFullscreen)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.attributes?.windowAnimations = R.style.TransparentDialogAnimation
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.layout_zero_dialog)
            // Dismissal by any route, including the cross button, stops the countdown coroutine.
            dialog?.setOnDismissListener {
                cancelCountdown()
            }
            dialog?.window?.apply {
                val lp = attributes
                lp.gravity = Gravity.CENTER
                attributes = lp
            }

            titleView = dialog?.findViewById(R.id.title)
            detailsView = dialog?.findViewById(R.id.details)
            amountView = dialog?.findViewById(R.id.amount)
            daysView = dialog?.findViewById(R.id.days)

            contentView = dialog?.findViewById(R.id.content)

            warningView = dialog?.findViewById(R.id.warning)
            timeView = dialog?.findViewById(R.id.time)
            dialog?.findViewById<View>(R.id.cross)?.setOnClickListener {
                dismiss()
            }
            dialog?.findViewById<View>(R.id.button)?.setOnClickListener {
                confirm()
            }
            // All day names are set at first. Weekly shifts replace them below with only their
            // allowed days.
            daysView?.setItems(AddressFormatter.instance.getDayNames())

            contentView?.let { IdGenerator.applySize(it, DisplayUtils.intDpToPixels(context, 50)) }
        }

        this.shift = shift
        titleView?.setText(if (shift.type == PaidShiftModel.ScheduleType.DAYS_OF_WEEK) {
            R.string.paid_shift_weekly_summary_buy_dialog
        } else {
            R.string.paid_shift_buy_shift_dialog
        })
        detailsView?.text = buildSummary(shift)
        // Points use a plural resource with the cost truncated to Int, so a cost of 2.9 shows the
        // quantity 2. An unknown buy type shows the raw double.
        when (shift.buyType) {
            PaidShiftModel.BuyType.FOR_MONEY -> amountView?.text = NumberFormatter.Price(shift.cost).withSpaced(false)
                .toDisplayString()

            PaidShiftModel.BuyType.FOR_BALLS -> amountView?.text = context.resources.getQuantityString(
                R.plurals.balls, shift.cost.toInt(), shift.cost.toInt()
            )

            PaidShiftModel.BuyType.UNKNOWN -> amountView?.text = shift.cost.toString()
            else -> {}
        }
        if (shift.type == PaidShiftModel.ScheduleType.DAYS_OF_WEEK) {
            // Cleared so that days from a previously shown shift do not stay mapped to selector
            // positions.
            selectedDays.clear()

            daysView?.visibility = View.VISIBLE
            var title = ArrayList<String>()
            // For each day index that BitOps reports set, the name goes to the selector and the
            // 1-based number goes to selectedDays. For example, indices 0 and 2 set give two items
            // mapped to days 1 and 3. A null daysBits leaves both lists empty, so confirm can only
            // show the error.
            shift.daysBits?.toLong()?.let { bits ->
                for (i in dayNames.indices) {
                    if (BitOps.instance.isBitSet(bits, i)) {
                        title.add(dayNames[i])
                        selectedDays.add(i + 1)
                    }
                }
            }
            daysView?.setItems(title, -1)
        } else {
            daysView?.visibility = View.GONE
        }
        // Set at once because the coroutine first updates the text only after its initial
        // five-second delay.
        timeView?.text = buildCountdownText()
        startCountdown()

        // A non-empty description of missing parameters shows the warning, and an empty one hides
        // it.
        val missingParams = shift.describeMissingParams(context)
        if (missingParams.isNotEmpty()) {
            warningView?.visibility = View.VISIBLE
            warningView?.text = missingParams
        } else {
            warningView?.visibility = View.GONE
        }
        dialog?.show()
    }

    fun startCountdown() {
        if (shift?.type == PaidShiftModel.ScheduleType.TIME_RANGE) {
            // Starts at most one job at a time, so repeated show calls do not stack timers. A job
            // cancelled on dismiss is no longer active and is replaced on the next show.
            if (timerJob == null || !timerJob!!.isActive) {
                timerJob = scope.launch(Dispatchers.Main) {
                    // Waiting for at least 5 sec.
                    while (true) {
                        delay(5000L)
                        // Ends the loop once isScopeActive reports false. A cancel that arrives
                        // during delay also ends it there.
                        if (!this.isScopeActive()) break
                        timeView?.text = buildCountdownText()
                    }
                }
            }

        }
    }

    fun hideContent() {
        contentView?.visibility = View.GONE
    }

    fun showContent() {
        contentView?.visibility = View.VISIBLE
    }

    /**
     * Only requests cancellation. timerJob keeps the reference, and startCountdown checks isActive
     * before replacing it.
     */
    fun cancelCountdown() {
        timerJob?.cancel()
    }
}
