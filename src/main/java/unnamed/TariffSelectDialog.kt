/*
 * Bottom-anchored picker that lists the account's available tariff ids in a two-column grid and
 * reports the chosen ids through a callback. The dialog and its views are built on the first show
 * and reused afterwards, while each show refills the adapter with the current available types and
 * the given selection. Item clicks toggle ids in the adapter. confirmSelection reads the adapter's
 * selection, hands it to whichever callback a constructor stored and then dismisses.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The primary constructor is private, so callers choose a mode by picking a secondary constructor.
 */
class TariffSelectDialog private constructor(private val context: Context) {

    private var dialog: Dialog? = null
    private var tariffAdapter: TariffAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null

    private var singleCallback: ((Int?) -> Unit)? = null
    private var multiCallback: ((Set<Int>) -> Unit)? = null
    private var multiSelectMode = false
    /**
     * 0 means the layout's own title is kept.
     */
    private var customTitle = 0

    constructor(context: Context, callback: (Int?) -> Unit) : this(context) {
        this.singleCallback = callback
    }

    // Always multi-select; the flag's value is not used
    constructor(context: Context, callback: (Set<Int>) -> Unit, multiSelectMode: Boolean) : this(context) {
        this.multiCallback = callback
        this.multiSelectMode = true
    }

    constructor(context: Context, customTitle: Int, callback: (Int?) -> Unit) : this(context) {
        singleCallback = callback
        this.customTitle = customTitle
    }

    @SuppressLint("RtlHardcoded")
    fun show(selectedTariffs: Set<Int>) {
        Analytics.trackScreen(context, "SelectTypeAutoDialog")

        val availableTypes = ArrayList(CardTypes.getTypeIdsWith(AccountManager.getAutoType()))
        // With no tariffs for the account's auto type, nothing is created or shown.
        if (availableTypes.isEmpty()) return

        // One-time setup. The mode and custom title are read only here, which works because both
        // are fixed at construction.
        if (dialog == null) {
            dialog = Dialog(context, R.style.AppTheme)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.attributes?.windowAnimations = R.style.AppTheme_DialogAnimation_Bottom_Top
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.setContentView(R.layout.dialog_tariff_select)
            val params = dialog?.window?.attributes?.apply { gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL }
            dialog?.window?.attributes = params
            recyclerView = dialog?.findViewById(R.id.recycler_view)
            titleView = dialog?.findViewById(R.id.tariff_select_dialog_title)

            dialog?.findViewById<View>(R.id.tariff_select_dialog_clear)
                    ?.setOnClickListener { clearSelection() }
            dialog?.findViewById<View>(R.id.tariff_select_dialog_confirm)
                    ?.setOnClickListener { confirmSelection() }

            // The adapter receives the clicked item view, which onItemClick maps back to a
            // position.
            tariffAdapter = TariffAdapter(context, multiSelectMode) { onItemClick(it) }
            val grid = GridLayoutManager(context, 2)
            recyclerView?.layoutManager = grid
            recyclerView?.addItemDecoration(
                    SpacingItemDecoration(DisplayUtils.intDpToPixels(context, 6),
                            DisplayUtils.intDpToPixels(context, 8)))
            recyclerView?.adapter = tariffAdapter

            dialog?.findViewById<View>(R.id.dialog_tariff_close)?.setOnClickListener {
                dismiss()
            }

            if (customTitle != 0) {
                titleView?.setText(customTitle)
            }
        }

        // Every show resets the tariffs and the selection, so toggles made before an earlier
        // dismiss without confirm are discarded.
        tariffAdapter?.setTariffs(availableTypes)
        tariffAdapter?.setSelection(selectedTariffs)

        tariffAdapter?.notifyDataSetChanged()
        dialog?.show()
    }

    fun showSingle(selectedTariffId: Int?) {
        // A null id opens the dialog with nothing selected.
        this.show(if (selectedTariffId == null) setOf() else setOf(selectedTariffId))
    }

    fun clearSelection() {
        tariffAdapter?.clearSelection()
    }

    fun confirmSelection() {
        // Null when the dialog was never shown, which the callbacks below turn into an empty set
        // or null.
        val typed = tariffAdapter?.getSelection()

        // Multi-select passes the whole selection, while single mode passes only its first
        // element, or null or an empty set when nothing is chosen.
        if (multiSelectMode) {
            multiCallback?.invoke(typed?.toSet() ?: setOf())
        } else {
            multiCallback?.invoke(if (typed.isNullOrEmpty()) setOf() else setOf(typed.first()))

            singleCallback?.invoke(typed?.firstOrNull())
        }
        dismiss()
    }

    fun onItemClick(view: View) {
        // Views that are not current children of the list yield a negative position and are
        // ignored.
        val pos = recyclerView?.getChildAdapterPosition(view) ?: -1
        if (pos >= 0) {
            tariffAdapter?.getTariffId(pos)?.let { clicked ->
                tariffAdapter?.toggle(clicked)
            }
        }
    }

    fun dismiss() {
        // Exceptions from dismissing are swallowed so that closing never crashes the caller.
        try {
            dialog?.dismiss()
        } catch (ignored: Exception) {
        }
    }
}
