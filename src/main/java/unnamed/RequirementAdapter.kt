/*
 * Shows a checkable list of products with their prices and reports which product ids are checked.
 * updateItems rebuilds the row list from products and preselected ids, and bound rows read from
 * that list. Clicks go to the onClick callback with the row view, and toggleItem flips a row so
 * that getSelectedIds reflects it.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class RequirementAdapter(val context: Context, val onClick: (View)->Unit) : RecyclerView.Adapter<RequirementAdapter.RequirementHolder>(){

    /**
     * enabled only decides the name colour in this adapter; it does not block toggling.
     */
    class RequirementItem(val model: Product, var checked: Boolean, val enabled: Boolean)
    private val items: ArrayList<RequirementItem> = ArrayList()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val enabledColor = ContextColors.getColor(context, R.color.colorPrimaryText)
    private val disabledColor = ContextColors.getColor(context, R.color.colorDisabledText)

    inner class RequirementHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: FontableTextView = itemView.findViewById(R.id.text)
        val valueView: FontableTextView = itemView.findViewById(R.id.value)
        val checkBox: CheckBox = itemView.findViewById(R.id.check_box)

        init {
            // The callback gets the clicked row view, not its position, so the position must be
            // resolved from the view before calling toggleItem or getIdAt.
            itemView.setOnClickListener { onClick(it) }
        }
    }

    override fun onBindViewHolder(holder: RequirementHolder, position: Int) {
        val item = items[position]
        holder.nameView.setTextColor(if (item.enabled) enabledColor else disabledColor)
        holder.nameView.text = item.model.name
        holder.checkBox.isChecked = item.checked
        // A negative price is shown through the free-registration string with its absolute value,
        // so -3 fills in 3; zero and above are formatted as a price.
        if (item.model.price < 0) {
            holder.valueView.text = context.getString(R.string.add_type_free_reg, Math.abs(item.model.price))
        } else {
            holder.valueView.text = NumberFormatter.Price(item.model.price).withSpaced(false).toDisplayString()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequirementHolder {
        val itemView = inflater.inflate(R.layout.requirement_item, parent, false)
        return RequirementHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelectedIds(): IntArray {
        // Ids come out in list order, and duplicate products give duplicate ids.
        val filter =  items.filter { it.checked }.map { it.model.id }
        return filter.toIntArray()
    }

    /**
     * @param selectedIds массив идентификаторов, которые должны быть отмечены галкой
     */
    fun updateItems(data: List<Product>, selectedIds: IntArray?, onlyDisablingAvailable: Boolean) {
        items.clear()
        data.forEach {
            val selected: Boolean = selectedIds?.contains(it.id) == true
            // With onlyDisablingAvailable set, only preselected rows are enabled; a null
            // selectedIds selects nothing.
            val enabled: Boolean = if (!onlyDisablingAvailable) true else selected
            items.add(RequirementItem(it, selected, enabled))
        }
    }

    fun toggleItem(pos: Int) {
        // An out-of-range position is ignored.
        items.getOrNull(pos)?.apply { this.checked = !this.checked; notifyItemChanged(pos) }
    }

    fun getIdAt(position: Int): Int? {
        return items.getOrNull(position)?.model?.id
    }
}
