/*
 * Backs a RecyclerView of route choices: two fixed rows, save current and draw new, always come
 * first, followed by one row per saved Geozone. Every row uses the same layout, and
 * onBindViewHolder switches icon, title and the visibility of the divider, selection mark and more
 * button by row type. Selection lives in each Geozone's home flag, which selectById rewrites, and
 * removeSavedById filters the saved rows; both redraw the whole list. Row and more button clicks
 * go straight to the constructor callbacks with the clicked views.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Адаптер списка пунктов выбора маршрута.
 *
 * Пункты списка:
 *  - SAVE_CURRENT: сохранить текущий
 *  - DRAW_NEW: нарисовать новый
 *  - SAVED: сохраненные маршруты (с отметкой выбранного и кнопкой дополнительных действий)
 */
class RouteOptionsAdapter(
    private val context: Context,
    val onClick: (View) -> Unit,
    val onMoreClick: (View, View) -> Unit
) : RecyclerView.Adapter<RouteOptionsAdapter.OptionViewHolder>() {

    enum class OptionType {
        SAVED, SAVE_CURRENT, DRAW_NEW
    }

    /**
     * model is null for the two fixed rows and set for SAVED rows.
     */
    class OptionItem(val type: OptionType, val model: Geozone? = null)

    private val items: ArrayList<OptionItem> = ArrayList()
    private val inflater = LayoutInflater.from(context)

    /**
     * The fixed rows are present even before setData is called, so the list starts with two
     * options.
     */
    init {
        items.add(OptionItem(OptionType.SAVE_CURRENT))
        items.add(OptionItem(OptionType.DRAW_NEW))
    }

    /**
     * Rebuilds the list from scratch in the fixed order, so repeated calls do not duplicate
     * entries; an empty list leaves only the fixed rows.
     */
    fun setData(data: List<Geozone>) {
        items.clear()
        items.add(OptionItem(OptionType.SAVE_CURRENT))
        items.add(OptionItem(OptionType.DRAW_NEW))
        if (data.isNotEmpty()) {
            for (route in data) {
                items.add(OptionItem(OptionType.SAVED, route))
            }
        }
    }

    /**
     * Returns null for positions outside the list, such as -1.
     */
    fun getItem(position: Int): OptionItem? = items.getOrNull(position)

    fun selectById(routeId: Int) {
        // Marks routes with the matching id as home and clears the flag on every other route;
        // fixed rows have no model and are skipped.
        for (item in items) {
            item.model?.let { model ->
                model.setIsHome(model.id == routeId)
            }
        }
        notifyDataSetChanged()
    }

    fun removeSavedById(routeId: Int) {
        // Fixed rows have a null model, so the comparison is false for them and they are never
        // removed.
        items.removeAll { it.model?.id == routeId }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val view = inflater.inflate(R.layout.item_route_line_option, parent, false)
        return OptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
        val item = items[position]
        when (item.type) {
            OptionType.SAVE_CURRENT -> {
                holder.title.setText(R.string.route_option_save_current)
                holder.icon.setImageResource(R.drawable.icon_star)
                holder.divider.visibility = View.GONE
                holder.selectedIcon.visibility = View.GONE
                holder.moreButton.visibility = View.GONE
            }
            OptionType.DRAW_NEW -> {
                holder.title.setText(R.string.route_option_draw_new)
                holder.icon.setImageResource(R.drawable.icon_plus)
                holder.divider.visibility = View.GONE
                holder.selectedIcon.visibility = View.GONE
                holder.moreButton.visibility = View.GONE
            }
            OptionType.SAVED -> {
                holder.title.text = item.model?.name ?: ""
                holder.icon.setImageResource(R.drawable.ic_favorite)
                // The divider appears only above the first saved route: at position 2 the previous
                // row is DRAW_NEW, so it is visible, while at position 3 the previous row is SAVED
                // and it is hidden.
                val prev = items.getOrNull(position - 1)
                holder.divider.visibility = if (prev?.type != OptionType.SAVED) View.VISIBLE else View.GONE
                holder.selectedIcon.visibility = if (item.model?.isHome == true) View.VISIBLE else View.GONE
                holder.moreButton.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Inner so the listeners can reach the adapter's callbacks; the more button passes both itself
     * and its row view.
     */
    inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: FontableTextView = itemView.findViewById(R.id.title)
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selected_icon)
        val moreButton: ImageView = itemView.findViewById(R.id.more)
        val divider: View = itemView.findViewById(R.id.divider)

        init {
            itemView.setOnClickListener { onClick(it) }
            moreButton.setOnClickListener { onMoreClick(it, itemView) }
        }
    }
}
