/*
 * Shows a dialog, anchored to the bottom of the screen, where the user picks at most one auto type
 * and one work status to build a filter. show copies the incoming OptionState, builds the window
 * and its checkbox chips once, then syncChips checks the chips that match the copy. The header
 * buttons dismiss, apply or reset. apply reads the checked chip tags back into the copy and hands
 * it to the callback. reset clears the copy and re-syncs the chips. Each chip's listener keeps a
 * single checked chip per group.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.CompoundButton
import com.google.android.material.chip.ChipGroup
import ru.seltetia.android.pult.ui.view.FontableTextView
import java.util.Locale

/**
 * callback is only invoked from apply, so closing through back_button or dismiss delivers nothing
 * to the caller.
 */
class DriverFilterDialog(private val context: Context, private val callback: Function1<OptionState, Unit>) {
    /**
     * Assigned in show before any listener exists, so apply and reset, reachable only from those
     * listeners, always see it set.
     */
    private lateinit var filter: OptionState
    private var dialog: Dialog? = null
    private var driverChips: ChipGroup? = null
    private var statusChips: ChipGroup? = null

    fun show(driver: AutoDriverInfo, filter: OptionState) {
        // The dialog works on a copy, so reset and chip changes reach the caller only through the
        // callback in apply.
        this.filter = filter.copy()

        Analytics.instance.trackScreen(context, "DriversQueueFilterDialog")

        // Views and chips are built on the first call only; later calls reuse them,
        // with the chips from the first driver.
        if (dialog == null) {
            dialog = Dialog(context, R.style.DialogFullscreen)
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.window?.attributes?.windowAnimations = R.style.MapsPoisDialogAnim
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.driver_filter_dialog_layout)

            val lp = dialog!!.window?.attributes
            lp?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dialog!!.window?.attributes = lp

            dialog!!.findViewById<View>(R.id.back_button)?.setOnClickListener(this::dismissOnClick)
            dialog!!.findViewById<View>(R.id.header_apply_button_text)?.setOnClickListener(this::applyOnClick)
            // The progressContainer view acts as the reset control.
            dialog!!.findViewById<View>(R.id.progressContainer)?.setOnClickListener(this::resetOnClick)

            val title = dialog!!.findViewById<FontableTextView>(R.id.header_title)
            if (title != null) {
                val queueName = WorkStatusManager.QueueState.getQueueName().lowercase(Locale.getDefault())
                title.setText(context.getString(R.string.title_work_status_filter, queueName))
            }

            val driverHeader = dialog!!.findViewById<View>(R.id.chips_drivers_header)
            val workStatusHeader = dialog!!.findViewById<View>(R.id.chips_work_status_header)
            driverChips = dialog!!.findViewById<ChipGroup>(R.id.chips_drivers)
            statusChips = dialog!!.findViewById<ChipGroup>(R.id.chips_work_status)

            // The driver section appears only with two or more auto types. With one or none it
            // stays empty, and apply leaves typeAutoId as reset sets it.
            if (driver.availableTypesAuto.size > 1) {
                driverHeader?.visibility = View.VISIBLE
                for (typeId in driver.availableTypesAuto) {
                    // The tag holds the type id as text. apply parses it back with toIntOrNull,
                    // and syncChips compares it to typeAutoId.toString().
                    val chip = createChip(typeId.toString())
                    chip.text = CardTypes.getTypeName(typeId)
                    driverChips?.addView(chip)
                }
            } else {
                driverHeader?.visibility = View.GONE
            }

            // The status section is hidden only when the driver has neither terminal nor any auto
            // option.
            if (!driver.terminal && driver.autoOptions.isEmpty()) {
                workStatusHeader?.visibility = View.GONE
            } else {
                workStatusHeader?.visibility = View.VISIBLE

                if (driver.terminal) {
                    // apply and syncChips match the literal tag terminal to set or show
                    // filter.terminal instead of an option id.
                    val chip = createChip("terminal")
                    chip.setText(R.string.textValueTerminal)
                    statusChips?.addView(chip)
                }

                val parents = PultSettings.cityTariffs
                if (parents != null) {
                    for (autoOption in driver.autoOptions) {
                        // An option gets a chip only if cityTariffs holds an enabled entry with
                        // the same id. If cityTariffs is null, no option chips are added, though
                        // the header still shows.
                        val parent = parents.firstOrNull { it.enabled && (it.id == autoOption) }
                        if (parent != null) {
                            val chip = createChip(autoOption.toString())
                            chip.text = parent.name
                            statusChips?.addView(chip)
                        }
                    }
                }
            }
        }
        // Runs on every call, so the reused chips reflect the filter passed this time.
        syncChips()
        dialog!!.show()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun applyOnClick(view: View) {
        apply()
    }

    private fun apply() {
        // The copy is cleared first, so a group with no checked chip leaves its fields as reset
        // sets them.
        filter.reset()

        var drivers: String? = null
        val driverViews = driverChips?.let { childViews(it) }
        if (driverViews != null) {
            // If more than one chip were checked, the last one in child order would win.
            for (view in driverViews) {
                if (view is CheckBox && view.isChecked) {
                    drivers = view.tag as? String
                }
            }
        }

        var workStatus: String? = null
        val statusViews = statusChips?.let { childViews(it) }
        if (statusViews != null) {
            for (view in statusViews) {
                if (view is CheckBox && view.isChecked) {
                    workStatus = view.tag as? String
                }
            }
        }

        if (drivers != null) {
            // A tag that is not a number becomes -1.
            filter.typeAutoId = drivers.toIntOrNull() ?: -1
        }

        if (workStatus != null) {
            // Terminal and option ids share one group, so only one of terminal or option is set
            // here. The other keeps its reset value.
            if (workStatus == "terminal") {
                filter.terminal = true

            } else {
                filter.option = workStatus.toIntOrNull() ?: -1
            }
        }

        callback.invoke(filter)
        dismiss()
    }

    private fun resetOnClick(view: View) {
        reset()
    }

    private fun reset() {
        // Only the copy and the chips change. The callback is not called, so the caller sees
        // nothing until apply.
        filter.reset()
        syncChips()
    }

    fun dismiss() {
        // Any exception from dismissing is swallowed, so this method itself does not throw.
        try {
            dialog?.dismiss()

        } catch (ignored: Exception) { }
    }

    private fun syncChips() {
        driverChips?.let {
            childViews(it)?.forEach { chip ->
                if (chip is CheckBox) {
                    // Checks the chip whose tag equals typeAutoId as text. A typeAutoId of -405
                    // leaves every driver chip unchecked. Setting isChecked to true fires
                    // uncheckOthers for that chip.
                    chip.isChecked = filter.typeAutoId != -405
                            && chip.tag == filter.typeAutoId.toString()
                }
            }
        }
        statusChips?.let {
            childViews(it)?.forEach { chip ->
                if (chip is CheckBox) {
                    // The terminal chip is checked when terminal is true. With option -1 every
                    // other chip is unchecked; otherwise only the chip tagged with option as text
                    // is checked. Example: terminal false and option 7 check only the chip tagged
                    // 7. If terminal is true and option also matches a chip, uncheckOthers leaves
                    // only the chip checked last.
                    chip.isChecked = when {
                        filter.terminal && chip.tag == "terminal" -> true
                        filter.option == -1 -> false
                        else -> chip.tag == filter.option.toString()
                    }
                }
            }
        }
    }

    /**
     * The box drawable is removed so only the background and text show. The tag carries the value
     * that apply and syncChips read.
     */
    private fun createChip(tag: String): CheckBox {
        val checkBox = CheckBox(context)
        checkBox.tag = tag
        checkBox.buttonDrawable = null
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        checkBox.setBackgroundResource(R.drawable.back_dialog_filter_chip)
        checkBox.setOnCheckedChangeListener(this::uncheckOthers)
        return checkBox
    }

    // Keeps at most one chip checked within the same group
    private fun uncheckOthers(compoundButton: CompoundButton, checked: Boolean) {
        // Acts only on a check and compares tags rather than identity, so other chips with the
        // same tag stay checked. Unchecking the only checked chip leaves the group empty.
        if (checked) {
            val chipGroup = compoundButton.parent as? ChipGroup
            chipGroup?.apply {
                childViews(this)?.forEach {
                    if (it is CheckBox && it.tag != compoundButton.tag) {
                        it.isChecked = false
                    }
                }
            }
        }
    }
}
