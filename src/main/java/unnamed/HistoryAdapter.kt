/*
 * Shows rating records as a day-grouped list. setItems flattens the records into date headers and
 * value rows. getItemViewType maps value rows to 0 and headers to 1, and onCreateViewHolder picks
 * the matching layout. onBindViewHolder fills the views, with a green up arrow or a red down arrow
 * from comparing each record with the next one. setItems does not notify the RecyclerView itself.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import ru.seltetia.android.pult.ui.view.FontableTextView

class HistoryAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<Item>()
    private val dateFormatter = DateFormats.dayMonthTimeFormat
    /**
     * Both colours are resolved once, at construction.
     */
    private var positiveColor = ContextColors.getColor(context, R.color.green)
    private var negativeColor = ContextColors.getColor(context, R.color.red)

    fun setItems(data: List<RatingRecord>) {
        items.clear()

        if (data.isNotEmpty()) {
            data.forEachIndexed { i, d ->
                val prevDate = if (i == 0) null else data.getOrNull(i - 1)?.date
                // A header goes before the first record and wherever the day differs from
                // the previous record. Both YEAR and DAY_OF_YEAR are compared, so the same date in
                // different years gets its own header.
                if (prevDate == null || prevDate.get(Calendar.YEAR) != d.date.get(Calendar.YEAR) ||
                    prevDate.get(Calendar.DAY_OF_YEAR) != d.date.get(Calendar.DAY_OF_YEAR)) {
                    items.add(DateHeaderItem(d.date))
                }

                // valueIncreased is true for the last record or when the rating is at least the
                // next record's. For example, ratings [50, 52, 48] give false, true, true.
                items.add(ValueItem(d, i >= data.size - 1 || d.rating >= data[i + 1].rating))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // A position out of range binds nothing.
        val data = items.getOrNull(position) ?: return

        if (holder is ValueHolder) {
            // A holder whose item has the wrong type is left unbound.
            val item = data as? ValueItem ?: return
            holder.dateView.text = dateFormatter.format(item.model.date.time)
            holder.descriptionView.text = getTypeDescription(item.model.type)
            holder.valueView.text = item.model.rating.toString()
            // Only the third drawable slot gets an arrow; 0 clears the others.
            holder.valueView.setDrawableResources(0, 0, if (item.valueIncreased) R.drawable.ic_round_arrow_up else R.drawable.ic_round_arrow_down)
            holder.valueView.setTextColor(if (item.valueIncreased) positiveColor else negativeColor)
            holder.valueView.setDrawableTint(if (item.valueIncreased) positiveColor else negativeColor)
        } else if (holder is DateHeaderHolder) {
            val item = data as? DateHeaderItem ?: return
            // TODAY and YESTERDAY get words; any other relation gets the full date.
            val relation = DateUtils.getDayRelation(item.date)
            (holder.itemView as? FontableTextView)?.text = when (relation) {
                DateUtils.DayRelation.TODAY -> context.getString(R.string.today)
                DateUtils.DayRelation.YESTERDAY -> context.getString(R.string.yesterday)
                else -> DateFormats.dateFormat.format(item.date.time)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 is a header and any other type a value row, matching getItemViewType.
        if (viewType == 1) {
            return DateHeaderHolder(inflater.inflate(R.layout.item_history_header, parent, false))
        }
        return ValueHolder(inflater.inflate(R.layout.item_history_value, parent, false))
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        // An out-of-range position reports the header type.
        val data = items.getOrNull(position) ?: return 1

        return if (data is ValueItem) 0 else 1
    }

    inner class DateHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The header colour is set once here, because binding sets only the text.
         */
        init {
            (itemView as? FontableTextView)?.setTextColor(ContextColors.getColor(context, R.color.list_divider_text))
        }
    }

    inner class ValueHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dateView = itemView.findViewById<FontableTextView>(R.id.date)
        val valueView = itemView.findViewById<FontableTextView>(R.id.value)
        val descriptionView = itemView.findViewById<FontableTextView>(R.id.description)
    }

    open class Item
    class DateHeaderItem(val date: Calendar) : Item()
    class ValueItem(val model: RatingRecord, val valueIncreased: Boolean) : Item()

    /**
     * Types 7 and 8 share a text. Types 6, 9, 10 and any unlisted code get the generic "other"
     * string.
     */
    private fun getTypeDescription(type: Int): String {
        val res = when (type) {
            1 -> R.string.rating_ap_reason_1
            2 -> R.string.rating_ap_reason_2
            3 -> R.string.rating_ap_reason_3
            4 -> R.string.rating_ap_reason_4
            5 -> R.string.rating_ap_reason_5
            7, 8 -> R.string.rating_ap_reason_7
            11 -> R.string.rating_ap_reason_11
            12 -> R.string.rating_ap_reason_12
            13 -> R.string.rating_ap_reason_13
            else -> R.string.rating_ap_reason_other
        }

        return context.getString(res)
    }

    companion object {
    }
}
