/*
 * Lists (id, name) city pairs, filtered by case-insensitive substring match on the name, and
 * highlights at most one selected id with a card stroke. setCities stores the full list and
 * reapplies the current filter. filterCities rebuilds the shown rows and drops the selection when
 * the selected city is filtered out. selectCity rebinds only the old and new rows. Clicks pass the
 * row view to onItemClick, and getCityIdAt maps a position back to an id.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import ru.seltetia.android.pult.R

class StockCityPicker(
    private val context: Context,
    val onItemClick: (View) -> Unit
) : RecyclerView.Adapter<StockCityPicker.CityViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * A value of -1 means nothing is selected.
     */
    val selectedId: Int
        get() = _selectedId
    var filter: String? = null

    private var _selectedId = -1

    private val cities: MutableList<Pair<Int, String>> = mutableListOf()
    /**
     * Holds the rows currently displayed; positions and getItemCount refer to this list, not to
     * cities.
     */
    private val shownItems: MutableList<Pair<Int, String>> = mutableListOf()

    private val selectedStrokeWidth = DisplayUtils.instance.intDpToPixels(context, 2)

    fun setCities(cities: List<Pair<Int, String>>) {
        this.cities.clear()
        this.cities.addAll(cities)

        filterCities(filter)
    }

    fun filterCities(filter: String?) {
        this.filter = filter

        shownItems.clear()
        if (filter.isNullOrEmpty()) {
            shownItems.addAll(cities)
        } else {
            shownItems.addAll(cities.filter { it.second.contains(filter, true) })
        }

        // For example, selecting 7 and then filtering it out sets the selection to -1, and
        // clearing the filter later does not bring it back.
        if (!shownItems.any { it.first == _selectedId }) {
            _selectedId = -1
        }

        notifyDataSetChanged()
    }

    /**
     * An id that is not currently shown clears the selection. The previously selected row is
     * rebound so its stroke disappears.
     */
    fun selectCity(id: Int) {
        val oldId = _selectedId
        val newIndex = shownItems.indexOfFirst { it.first == id }
        _selectedId = if (newIndex >= 0) id else -1
        val oldIndex = shownItems.indexOfFirst { it.first == oldId }
        if (oldIndex >= 0) {
            notifyItemChanged(oldIndex)
        }
        if (newIndex >= 0) {
            notifyItemChanged(newIndex)
        }
    }

    fun getCityIdAt(position: Int): Int? {
        return shownItems.getOrNull(position)?.first
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = inflater.inflate(R.layout.item_city, parent, false)
        return CityViewHolder(view)
    }

    override fun getItemCount() = shownItems.size

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val item = shownItems[position]
        holder.cityText.setText(item.second)
        (holder.itemView as? MaterialCardView)?.strokeWidth = if (item.first == _selectedId) selectedStrokeWidth else 0
    }

    inner class CityViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val cityText: TextView = itemView.findViewById(R.id.city_text)

        init {
            itemView.setOnClickListener { onItemClick(it) }
        }

    }

}
