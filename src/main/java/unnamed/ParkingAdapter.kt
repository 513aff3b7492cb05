/*
 * Lists parking entries, each showing a name, a formatted price and an optional note. Tapping the
 * delete icon passes the entry to on_delete and does not remove the row itself. removeParking then
 * takes the matching entry out and animates its removal. The view holders read the adapter's
 * recyclerView and parkings, which is why the holder is an inner class.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class ParkingAdapter(
        private val context: Context,
        val on_delete: (OrderParking) -> Unit
) : RecyclerView.Adapter<ParkingAdapter.ParkingViewHolder>() {

    /**
     * Set when attached. While it is null, delete clicks resolve to position -1 and are ignored.
     */
    private var recyclerView: RecyclerView? = null
    private val parkings: ArrayList<OrderParking> = arrayListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParkingViewHolder {
        val itemView = inflater.inflate(R.layout.item_parkings, parent, false)
        return ParkingViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ParkingViewHolder, position: Int) {
        val parking = parkings[position]

        holder.apply {
            nameText.text = parking.name
            priceText.text = NumberFormatter.Price(parking.price).withSpaced(false).toDisplayString()

            // VISIBLE is set again explicitly because a recycled holder may have been hidden for
            // an earlier entry.
            if (parking.note.isEmpty()) {
                detailText.visibility = View.GONE
            } else {
                detailText.visibility = View.VISIBLE
                detailText.text = parking.note
            }
        }
    }

    fun removeParking(parking: OrderParking) {
        // Entries match on id, price and note together. Only the first match is removed, and no
        // match leaves the list unchanged.
        val position = parkings.indexOfFirst {
            it.id == parking.id && it.price == parking.price && it.note == parking.note
        }

        if (position != -1) {
            parkings.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun setParkings(data: List<OrderParking>) {
        parkings.clear()
        parkings.addAll(data)
    }

    override fun getItemCount(): Int = parkings.size

    inner class ParkingViewHolder(item_view: View) : RecyclerView.ViewHolder(item_view) {
        val nameText: FontableTextView = item_view.findViewById(R.id.tv_name_parking)
        val detailText: FontableTextView = item_view.findViewById(R.id.tv_detail_parking)
        val priceText: FontableTextView = item_view.findViewById(R.id.tv_price_parking)
        private val deleteView: ImageView = item_view.findViewById(R.id.iv_delete)

        init {
            deleteView.setOnClickListener {
                // The position is looked up at click time, so it reflects removals made after
                // binding.
                val position = recyclerView?.getChildAdapterPosition(item_view) ?: -1

                if (position >= 0) {
                    // getOrNull drops a position that falls outside the current list.
                    parkings.getOrNull(position)?.let {
                        on_delete(it)
                    }
                }
            }
        }
    }
}
