/*
 * Shows a nullable list of HeatMapItem rows in a RecyclerView, each with a title, an optional
 * description and a divider. Every row sends clicks to the single onClick lambda with the clicked
 * View, so callers must work out the item themselves. setItems only swaps the reference and
 * notifies nothing.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class HeatMapAdapter(private val context: Context, val onClick: (View) -> Unit) : RecyclerView.Adapter<HeatMapAdapter.ItemHolder>() {
    private var items: List<HeatMapItem>? = null
    private val inflater = LayoutInflater.from(context)


    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        items?.getOrNull(position)?.let {
            // Despite the name, this is true for every row except the final one. With 3 items,
            // positions 0 and 1 show the divider and position 2 hides it.
            val isLast = position < itemCount - 1
            holder.divider.visibility = if (isLast) View.VISIBLE else View.GONE
            holder.titleText.text = it.title
            // Both branches set visibility because holders are recycled; an empty description
            // collapses the view.
            if (it.description.isNotEmpty()) {
                holder.descriptionText.visibility = View.VISIBLE
                holder.descriptionText.text = it.description
            } else {
                holder.descriptionText.visibility = View.GONE
            }
        }
    }

    fun setItems(value: List<HeatMapItem>?) {
        items = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(inflater.inflate(R.layout.item_heat_map, parent, false))
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: FontableTextView = view.findViewById(R.id.title)
        val descriptionText: FontableTextView = view.findViewById(R.id.description)
        val divider: View = view.findViewById(R.id.divider)

        init {
            view.setOnClickListener(onClick)
        }
    }
}
