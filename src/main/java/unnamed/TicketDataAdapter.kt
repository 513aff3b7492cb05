/*
 * Shows a list of ticket rows, each with a title, a price and an optional value line. setItems
 * copies the given rows into the adapter's own list and redraws everything. Each holder's bind
 * sets the title height according to whether a value is shown.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

class TicketDataAdapter(private val context: Context) : RecyclerView.Adapter<TicketDataAdapter.ItemViewHolder>() {

    inner class ItemViewHolder(val binding: TicketItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: TicketRow) {
            binding.titleView.text = item.title
            binding.priceView.text = item.price
            // Both branches set visibility and title height because holders are recycled;
            // otherwise a row without a value would keep the previous row's visible value and
            // layout.
            if (!item.value.isNullOrEmpty()) {
                binding.valueView.visibility = View.VISIBLE
                binding.valueView.text = item.value
                (binding.titleView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            } else {
                binding.valueView.visibility = View.GONE
                (binding.titleView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // Without a value the title takes the fixed row height, read from a dimension
                    // resource and truncated to whole pixels.
                    height = itemHeight
                }
            }
        }
    }

    class TicketRow(val title: String, val price: String, val value: String? = null)

    private val itemHeight = context.resources.getDimension(R.dimen.price_list_item_height).toInt()

    private val inflater = LayoutInflater.from(context)
    private val items: ArrayList<TicketRow> = ArrayList()

    fun setItems(items: List<TicketRow>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = TicketItemBinding.inflate(inflater, parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

}
