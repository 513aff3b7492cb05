/*
 * Lists gift values by 1-based place and highlights the one row that matches the driver's place.
 * onCreateViewHolder inflates a card for each row. onBindViewHolder fills its texts and picks one
 * of two color sets stored at construction. No row is highlighted when driver_in_this_group is
 * false or driver_position is outside 1..gifts.size.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

class GiftsAdapter(private val context: Context, private val gifts: List<Int>, private val driver_in_this_group: Boolean, private val driver_position: Int) : RecyclerView.Adapter<GiftsAdapter.GiftViewHolder>() {

    /**
     * Colors are resolved once here, so each bind only chooses between stored ints.
     */
    private val defaultCardColor = ContextColors.getColor(context, R.color.pult_surface)
    private val highlightCardColor = ContextColors.getColor(context, R.color.pult_yellow)
    private val defaultTextColor = ContextColors.getColor(context, R.color.pult_gray900)
    private val highlightTextColor = ContextColors.getColor(context, R.color.pult_tannie)
    private val defaultNumberColor = ContextColors.getColor(context, R.color.pult_gray100)
    private val highlightNumberColor = ContextColors.getColor(context, R.color.pult_yellow3)
    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {
        // driver_position is 1-based, adapter positions are 0-based
        val isCurrentPosition = driver_in_this_group && position == driver_position - 1

        holder.positionText.text = (position + 1).toString()
        holder.valueText.text = gifts[position].toString()
        // INVISIBLE rather than GONE keeps the mark's space, so highlighted and plain rows keep
        // the same layout.
        holder.markText.visibility = if (isCurrentPosition) View.VISIBLE else View.INVISIBLE

        (holder.itemView as? CardView)?.setCardBackgroundColor(if (isCurrentPosition) highlightCardColor else defaultCardColor)

        // Both branches set every color because holders are recycled, and a row bound after a
        // highlighted one would otherwise keep the highlight colors.
        holder.positionText.setTextColor(if (isCurrentPosition) highlightTextColor else defaultTextColor)
        holder.markText.setTextColor(if (isCurrentPosition) highlightTextColor else defaultTextColor)
        holder.valueText.setTextColor(if (isCurrentPosition) highlightNumberColor else defaultNumberColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder =
        GiftViewHolder(inflater.inflate(R.layout.item_league_gift, parent, false))

    override fun getItemCount(): Int = gifts.size

    inner class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val positionText: TextView = itemView.findViewById(R.id.tvJackpotCurrentsCellTitle)
        val valueText: TextView = itemView.findViewById(R.id.tvJackpotCurrentsCellValue)
        val markText: TextView = itemView.findViewById(R.id.tvJackpotCurrentsCellSubValue)
    }
}
