/*
 * Shows one row per key of the positions map, with a type name and a "position/total" text whose
 * "/total" part is recoloured and shrunk. setPositions refills and sorts the items but does not
 * notify the adapter, so the caller must do that. Every row click calls the same onClick with no
 * arguments.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView

class DriversQueueAdapter(val context: Context, val onClick: () -> (Unit)) : RecyclerView.Adapter<DriversQueueAdapter.DriverQueueViewHolder>() {
    /**
     * Each triple holds the map key, the position and the total, in that order.
     */
    var items: ArrayList<Triple<Int, Int, Int>> = kotlin.collections.arrayListOf()
    val color: Int = ColorResolver.getColor(context, R.color.darkish_purple)

    inner class DriverQueueViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val positionView = itemView.findViewById<FontableTextView>(R.id.item_position)
        val valueView = itemView.findViewById<FontableTextView>(R.id.item_value)

        init {
            itemView.setOnClickListener {
                onClick.invoke()
            }
        }
    }

    override fun onBindViewHolder(holder: DriverQueueViewHolder, position: Int) {
        val item = items[position]
        // Key -405 shows the hidden-name string; any other key is looked up through CardTypes.
        holder.valueView.text = if (item.first == -405) {
            context.getString(R.string.orders_list_resource_hidden_name)
        } else {
            CardTypes.getTypeName(item.first)
        }

        // For position 3 of a total of 10, text is "3/10" and positionStr is "/10", so both the
        // colour span and the span at 0.7 of the text size are given "/10" as their target.
        val positionStr = "/" + item.third
        val text = "${item.second}${positionStr}"
        SpannableBuilder(holder.positionView)
            .addSpan(SpannableBuilder.colorSpan(color, arrayOf(positionStr)))
            .addSpan(SpannableBuilder.sizeSpan(arrayOf(positionStr), (0.7 * holder.positionView.textSize).toInt()))
            .setText(text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverQueueViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drivers_queue, parent, false)
        return DriverQueueViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setPositions(positions: MapPositions.PositionsData) {
        items.clear()
        if (!positions.queues.isEmpty()) {
            items.addAll(positions.queues.map { Triple(it.key, it.value.position, it.value.total) })
        }
        // An empty or one-item list is already in order, so sorting is skipped.
        if (items.size > 1) {
            items.sortWith(QueueComparator())
        }
    }

    /**
     * Orders by key ascending; position and total play no part.
     */
    class QueueComparator: Comparator<Triple<Int, Int, Int>> {
        override fun compare(a: Triple<Int, Int, Int>, b: Triple<Int, Int, Int>): Int {
            return a.first.compareTo(b.first)
        }
    }
}
