/*
 * Shows QueueItems as rows with a 1-based position, a title, a rating bar and a hint that is
 * visible only while the rating is 0 or less. Ratings the user sets are passed to on_rate_changed
 * with the row's item view, not the item itself.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class RateAdapter(val context: Context, val on_rate_changed: (View, Int) -> Unit) :
    RecyclerView.Adapter<RateAdapter.RateViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val items = ArrayList<QueueItem>()


    inner class RateViewHolder(private val binding: RateItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        val numberText = binding.numberText
        val rateBar = binding.rateBar
        val titleText = binding.titleText
        val hintView = binding.hintView

        init {
            // Set once per holder rather than on every bind; the hint follows each rating change,
            // whatever its source.
            rateBar.set_on_rating_changed { _, rating, fromUser ->
                // Only user-made changes are reported to the listener
                if (fromUser) {
                    on_rate_changed(itemView, rating)
                }
                hintView.visibility = if (rating > 0) View.INVISIBLE else View.VISIBLE
            }
        }

        fun bind(item: QueueItem) {
            // The row number is 1-based and shows the total, e.g. the third of 5 items passes 3
            // and 5 to the format string.
            numberText.text = context.getString(
                R.string.format_queue_item_number,
                adapterPosition + 1,
                items.size,
            )
            titleText.text = item.title
            rateBar.set_rating(item.rating)
            hintView.visibility = if (item.rating > 0) View.INVISIBLE else View.VISIBLE
        }
    }


    override fun onBindViewHolder(holder: RateViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RateViewHolder {
        val binding = RateItemBinding.inflate(inflater, parent, false)
        return RateViewHolder(binding)
    }

    /**
     * Replaces all items and calls notifyDataSetChanged, so every row's number and total are
     * refreshed too.
     */
    fun setItems(list: List<QueueItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }


}
