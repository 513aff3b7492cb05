package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * A multiple-choice dialog: the required options of a tariff (AbstractSettingsFragment). The items
 * and the line under the title (filter) are set before each show; the buttons' actions read
 * selectedIndexes and close the dialog themselves (dismiss).
 */
class FilterDialog private constructor(private val builder: Builder) {

    class ChoiceItem(val name: String, val checked: Boolean)

    /** Shown as the dialog's title when set, e.g. "Тариф «Комфорт» требует опций". */
    var filter: String? = null

    private var items: List<ChoiceItem> = emptyList()
    private val checked = sortedSetOf<Int>()
    private var dialog: AlertDialog? = null

    /** The positions of the checked items, in list order. */
    val selectedIndexes: List<Int> get() = checked.toList()

    fun setItems(items: List<ChoiceItem>) {
        this.items = items
        checked.clear()
        items.forEachIndexed { index, item -> if (item.checked) checked.add(index) }
    }

    fun show() {
        dialog?.dismiss()
        val context = builder.context
        val shown = AlertDialog.Builder(context)
            .setTitle(filter ?: builder.title?.let { context.getString(it) })
            .setCancelable(builder.cancelable)
            .setMultiChoiceItems(items.map { it.name }.toTypedArray(), BooleanArray(items.size) { it in checked }) { _, which, isChecked ->
                if (isChecked) checked.add(which) else checked.remove(which)
            }
            .setPositiveButton(builder.positive?.first ?: android.R.string.ok, null)
            .setNegativeButton(builder.negative?.first ?: android.R.string.cancel, null)
            .show()
        // The buttons run their actions without closing the dialog, so an action can keep it open.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { builder.positive?.second?.invoke() ?: dismiss() }
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener { builder.negative?.second?.invoke() ?: dismiss() }
        dialog = shown
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    class Builder(val context: Context) {
        var title: Int? = null
        var cancelable = true
        var positive: Pair<Int, () -> Unit>? = null
        var negative: Pair<Int, () -> Unit>? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = title }
        fun setCancelable(flag: Boolean) = apply { cancelable = flag }
        fun setPositiveButton(@StringRes text: Int, onClick: () -> Unit) = apply { positive = text to onClick }
        fun setNegativeButton(@StringRes text: Int, onClick: () -> Unit) = apply { negative = text to onClick }
        fun build() = FilterDialog(this)
    }

    object Factory {
        fun create(context: Context) = Builder(context)
    }
}
