/*
 * Shows a mixed list of header texts and label/value rows in a RecyclerView. Each item's class and
 * typeBig flag pick one of three view types, and the type picks the binding inflated in
 * onCreateViewHolder. onBindViewHolder then fills whichever holder it receives from the item's
 * fields. setItems replaces the whole list and redraws every row.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.LabelValueGapView

class InfoListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<ListItem>()
    private val typeRow = 0
    private val typeHighlight = 1
    private val typeHeader = 2
    /**
     * Background for rows whose value is not positive; rows with a positive value stay
     * transparent.
     */
    private val defaultBackgroundColor = ContextColors.getColor(context, R.color.option_row_disabled)

    fun setItems(items: List<ListItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Items that are neither TextItem nor LabelValueItem fall back to the plain row type, and
     * onBindViewHolder leaves such rows unfilled.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].let {
            when (it) {
                is LabelValueItem -> {
                    if (it.typeBig)
                        typeHighlight
                    else
                        typeRow
                }
                is TextItem -> {
                    typeHeader
                }
                else -> {
                    typeRow
                }
            }
        }
    }

    /**
     * typeRow and any unknown type both inflate LargeRowBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            typeHeader -> {
                TextRowHolder(TextRowBinding.inflate(inflater, parent, false))
            }
            typeHighlight -> {
                GapRowHolder(GapRowBinding.inflate(inflater, parent, false))
            }
            else -> {
                LargeRowHolder(LargeRowBinding.inflate(inflater, parent, false))
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = items[position]
        // A TextItem is written only when the holder is a TextRowHolder whose root is a TextView;
        // otherwise the row keeps whatever it showed before.
        if (data is TextItem) {
            val holder = holder as? TextRowHolder
            (holder?.binding?.root as? TextView)?.let {
                it.text = data.text
            }
        } else if (data is LabelValueItem) {
            // Both row bindings have a root with setLabelValue, so the two branches differ only in
            // the holder class.
            if (holder is LargeRowHolder) {
                val view = holder.binding.root
                view.setLabelValue(data.label, data.value)
                view.setBackgroundColor(if (!data.positiveValue) defaultBackgroundColor else Color.TRANSPARENT)
            } else if (holder is GapRowHolder) {
                val view = holder.binding.root
                view.setLabelValue(data.label, data.value)
                view.setBackgroundColor(if (!data.positiveValue) defaultBackgroundColor else Color.TRANSPARENT)
            }
        }
    }

    inner class GapRowHolder(val binding: GapRowBinding) : RecyclerView.ViewHolder(binding.root)
    inner class LargeRowHolder(val binding: LargeRowBinding) : RecyclerView.ViewHolder(binding.root)
    inner class TextRowHolder(val binding: TextRowBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * An open base class lets a single list mix header items and row items.
     */
    open class ListItem
    class TextItem(val text: String) : ListItem()
    class LabelValueItem(val label: String, val value: String, val positiveValue: Boolean, val typeBig: Boolean = false) : ListItem()
}
