/*
 * Shows parking zones in a RecyclerView, one row per zone. Each row holds the zone name and one
 * inflated tariff view per schedule entry. setItems swaps the list, and getItemCount and
 * onBindViewHolder read it, treating null as empty.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView

internal class StepAdapter(val context: Context) : RecyclerView.Adapter<StepAdapter.StepViewHolder>() {


    val inflater = LayoutInflater.from(context)

    private var items: List<ParkingZone>? = null

    internal inner class StepViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<FontableTextView>(R.id.zoneTitle)
        val container = itemView.findViewById<LinearLayout>(R.id.planContainer)
        val divider = itemView.findViewById<View>(R.id.divider)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): StepViewHolder {
        return StepViewHolder(inflater.inflate(R.layout.item_zone_plan, viewGroup, false))
    }

    override fun onBindViewHolder(viewHolder: StepViewHolder, i: Int) {
        // An index outside the list leaves the holder as it was.
        items?.getOrNull(i)?.also {
            viewHolder.title.text = it.getName()

            // Holders are reused, so tariff views from an earlier binding are removed before this
            // zone's are added.
            viewHolder.container.removeAllViews()

            // Every row except the last shows the divider; with 3 items, rows 0 and 1 show it.
            viewHolder.divider.visibility = if (i < itemCount - 1) View.VISIBLE else View.GONE

            val schedule = it.getSchedule()

            if (!schedule.isEmpty()) {
                for (plan in schedule) {
                    // With a null parent, no layout params come from the tariff root's layout
                    // attributes, and addView gives it the container's defaults.
                    val tariffView = inflater.inflate(R.layout.item_tariff, null, false)
                    val time = tariffView.findViewById<TextView>(R.id.tariffTime)
                    val rate = tariffView.findViewById<TextView>(R.id.tariffRate)
                    val carsLimit = tariffView.findViewById<FontableTextView>(R.id.tariffCarsLimit)
                    val tariffShift = tariffView.findViewById<View>(R.id.tariffShift)
                    val tariffNoGeozone = tariffView.findViewById<View>(R.id.tariffNoGeozone)

                    // The cars limit shows as "> N" only when positive: 5 shows "> 5", and 0 hides
                    // the view.
                    if (plan.getRateAp() > 0) {
                        carsLimit.visibility = View.VISIBLE
                        carsLimit.text = "> " + plan.getRateAp()
                    } else {
                        carsLimit.visibility = View.GONE
                    }

                    // Shift and no-geozone markers are set on every row, because each tariff view
                    // is freshly inflated.
                    tariffShift.visibility = if (plan.getShiftOn()) View.VISIBLE else View.GONE
                    tariffNoGeozone.visibility = if (plan.getNoGeozone()) View.VISIBLE else View.GONE

                    rate.text = Price(plan.getValue()).withSpaced(false).toDisplayString()
                    // The text reads "from - to", with each end rendered in TimeOfDay's string
                    // form.
                    time.text = "${TimeOfDay(plan.getTimeFrom())} - ${TimeOfDay(plan.getTimeTo())}"

                    viewHolder.container.addView(tariffView)
                }
            }


        }
    }

    /**
     * Only stores the list; no notify call is made here, so rows update when the caller triggers a
     * refresh.
     */
    fun setItems(items: List<ParkingZone>?) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
