package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R

/**
 * The map layers the driver may choose: the available ones, each with its name, the count of its
 * orders where it has one, the mark of the chosen layer and the star of the default layer. A tap on
 * an item goes to onSelect, a tap on its star to onDefaultClick, both with the item's view.
 */
class LayerAdapter(
    context: Context,
    private val onSelect: (View) -> Unit,
    private val onDefaultClick: (View) -> Unit
) : RecyclerView.Adapter<LayerAdapter.Holder>() {
    class Item(val layer: MapLayer, var count: Int = 0)

    private val inflater = LayoutInflater.from(context)
    private val items = MapLayer.getAvailableLayers().filter { it != MapLayer.NONE }.map { Item(it) }
    private var selected = MapLayer.NONE
    private var defaultLayer = MapLayer.getDefaultLayer()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.layer_title)
        val count: TextView = view.findViewById(R.id.layer_count)
        val star: TextView = view.findViewById(R.id.layer_default)
    }

    fun getItem(position: Int): Item? = items.getOrNull(position)

    fun setSelectedLayer(layer: MapLayer) {
        selected = layer
        notifyDataSetChanged()
    }

    fun setCount(layer: MapLayer, count: Int) {
        items.firstOrNull { it.layer == layer }?.count = count
    }

    /** Re-reads the saved default layer. */
    fun refresh() {
        defaultLayer = MapLayer.getDefaultLayer()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_map_layer, parent, false))
        holder.itemView.setOnClickListener { onSelect(it) }
        holder.star.setOnClickListener { onDefaultClick(holder.itemView) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = holder.itemView.context.getString(nameOf(item.layer))
        holder.count.text = item.count.toString()
        holder.count.visibility = if (item.count > 0) View.VISIBLE else View.GONE
        holder.itemView.isSelected = item.layer == selected
        holder.star.isSelected = item.layer == defaultLayer
        holder.star.setText(if (item.layer == defaultLayer) R.string.layer_default_on else R.string.layer_default_off)
    }

    private fun nameOf(layer: MapLayer): Int = when (layer) {
        MapLayer.COEFFICIENT -> R.string.layer_coefficients
        MapLayer.ORDERS -> R.string.layer_orders
        MapLayer.OPEN_ORDERS -> R.string.layer_open_orders
        MapLayer.HOT_ORDERS -> R.string.layer_hot_orders
        MapLayer.PRE_ORDERS -> R.string.layer_pre_orders
        MapLayer.MINIMALKI -> R.string.minimalkas
        MapLayer.VERVEX_GAZ_STATIONS -> R.string.layer_gas_stations
        MapLayer.DRIVERS_MAP -> R.string.layer_drivers
        MapLayer.NONE -> R.string.layer_none
    }
}
