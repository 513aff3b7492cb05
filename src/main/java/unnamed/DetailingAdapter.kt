/*
 * Shows a queue of AutoDriverInfo entries in a RecyclerView, one row per driver, numbered from 1.
 * submitQueue replaces the list but does not notify the adapter, so the caller must trigger a
 * refresh. getItemViewType gives type 1 to the row whose idDriver matches
 * AccountManager.getDriverId(), and onCreateViewHolder inflates the "mine" layout for that type.
 * onBindViewHolder fills in the type names, a "mine" suffix, and zone, airport and tariff tags. It
 * also hides the separator after the last row and before the current driver's row.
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

class DetailingAdapter(val context: Context) : RecyclerView.Adapter<DetailingAdapter.DetailingViewHolder>() {

    /**
     * Used as the joinToString transform to turn each numeric type in availableTypesAuto into its
     * display name through CardTypes.getTypeName.
     */
    object IntToTextMapper : (Int)->CharSequence{
        override fun invoke(p1: Int): CharSequence {
            return CardTypes.getTypeName(p1)
        }
    }
    class DetailingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val iconView : ImageView = view.findViewById(R.id.itemOrderTypeIcon)
        val numberView : FontableTextView = view.findViewById(R.id.deviceOrdinal)
        val detailView : FontableTextView = view.findViewById(R.id.deviceDetail)
        val tagsView : FontableTextView = view.findViewById(R.id.deviceTags)

        /**
         * Nullable, and binding only touches it when the inflated layout provides it.
         */
        val separatorView : View? = view.findViewById(R.id.deviceSeparator)
    }

    private val items = mutableListOf<AutoDriverInfo>();

    override fun onBindViewHolder(holder: DetailingViewHolder, position: Int) {
        val item = items [position]

        holder.numberView.text = (position + 1).toString()
        // Example: a driver with types [1, 2] who is the current driver gets "name1, name2 (mine
        // title)". The ids are compared by their string form.
        holder.detailView.text =
            item.availableTypesAuto.joinToString(", ",transform = IntToTextMapper) +
                    ((if (item.idDriver.toString() == AccountManager.getDriverId()) " (" + context.getString(R.string.title_mine) + ")"  else ""));

        val details = mutableListOf<CharSequence>()

        if(item.zoneMode!=0)
            details.add(context.resources.getString(R.string.OrderDetailWithinZone))

        if(item.terminal)
            details.add(context.resources.getString(R.string.OrderDetailAirport))

        // An empty option list becomes null, so the tariff loop is skipped.
        val tariffResId = if(item.autoOptions.isNotEmpty()) item.autoOptions else null
        if(tariffResId!=null){
            for(tariffId in tariffResId) {
                // Looks up each option id among the city tariffs that are enabled and not hidden.
                // A null tariff list, no match or an empty name adds nothing.
                val tariffName = PultSettings.getCityTariffs()?.firstOrNull { it.enabled && it.hidden == false && it.id == tariffId }?.name
                if (tariffName != null && tariffName.isNotEmpty())
                    details.add(tariffName)
            }

        }

        // With no tags, the tags view is collapsed with GONE instead of showing empty text.
        if (details.isNotEmpty()) {
            holder.tagsView.text =
                details.joinToString(", ")
            holder.tagsView.visibility = View.VISIBLE
        }else{
            holder.tagsView.visibility = View.GONE

        }

        if(holder.separatorView!=null) {
            // Example: with 3 items, position 2 is last and hides its separator. Position 0 hides
            // its separator when item 1 belongs to the current driver.
            val nextType = if (position == itemCount - 1) null else items.getOrNull(position + 1)?.idDriver?.toString()

            holder.separatorView.visibility =
                if (position == itemCount - 1 ||
                    nextType==AccountManager.getDriverId()) View.GONE else View
                    .VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DetailingViewHolder(inflater.inflate(
            if(viewType==1)
                R.layout.item_detailing_mine
            else
                R.layout.item_detailing,parent,false)

        )
    }

    fun submitQueue(queue:List<AutoDriverInfo>){
        items.clear()
        items.addAll(queue)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Type 1 selects item_detailing_mine in onCreateViewHolder; every other driver gets type 0 and
     * the plain layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if( items [position].idDriver.toString() == AccountManager.getDriverId())
            1
        else
            0
    }
}
