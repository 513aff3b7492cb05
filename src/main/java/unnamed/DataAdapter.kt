/*
 * Backs a RecyclerView with a mixed list of category headers and titled value rows. The rows live
 * in a private list that setItems replaces wholesale, while upsertItem, removeItem and
 * updateWarnings change it in place, each followed by the matching notify call. getItemViewType
 * maps CategoryItem to 0 and everything else to 1, and onCreateViewHolder picks the holder layout
 * from that number. Rows that carry an action become clickable and pass the tapped view to
 * onClick, and getItemType turns a position back into its ItemKind.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

class DataAdapter(val context: Context, private val onClick: (View)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read only in the view holders' init blocks, so it must be set before holders are created;
     * holders that already exist keep their padding.
     */
    var editMode = false
    private var data = arrayListOf<DataItem>()
    private val inflater = LayoutInflater.from(context)
    /**
     * Both colors are resolved once at construction and reused for every bound title.
     */
    private val normalColor = ContextColors.getColor(context, R.color.text_details_normal)
    private val attentionColor = ContextColors.getColor(context, R.color.text_attention)

    /**
     * Each kind carries the string resource for its row title. Every _HOUR kind reuses the title
     * of its non-hour twin, so GRUZ_PRICE_AUTO_HOUR and GRUZ_PRICE_AUTO show the same label.
     */
    enum class ItemKind(@StringRes val title: Int) {
        ORDER_NOTE(R.string.details_order_note),
        PORTER_NOTE(R.string.details_porter_note),
        PACKAGING_NOTE(R.string.details_packaging_note),
        ASSEMBLY_NOTE(R.string.details_assembly_note),
        PRICE_MINIMALKA(R.string.details_price_minimalka),
        PAID_WAITING(R.string.details_paid_waiting),
        ADDITIONAL_SERVICES(R.string.details_additional_services),
        OPERATOR_PRICE(R.string.details_operator_price),
        TYPE_AUTO_NAME(R.string.details_type_auto_name),
        CLIENT_RATE(R.string.details_client_rate),
        ATTENTION(R.string.details_attention),
        GRUZ_PASSANGERS(R.string.details_gruz_passengers),
        GRUZ_PORTERS(R.string.details_gruz_porters),
        GRUZ_PRICE_AUTO(R.string.details_gruz_price_auto),
        GRUZ_PRICE_PORTERS(R.string.details_gruz_price_porters),
        GRUZ_PRICE_EXPEDITION(R.string.details_gruz_price_expedition),
        GRUZ_PRICE_ASSEMBLY(R.string.details_gruz_price_assembly),
        GRUZ_PRICE_PACKAGING(R.string.details_gruz_price_packaging),
        GRUZ_PRICE_TAKELAJ(R.string.details_gruz_price_takelaj),
        GRUZ_PRICE_AUTO_HOUR(R.string.details_gruz_price_auto),
        GRUZ_PRICE_PORTERS_HOUR(R.string.details_gruz_price_porters),
        GRUZ_PRICE_EXPEDITION_HOUR(R.string.details_gruz_price_expedition),
        GRUZ_PRICE_ASSEMBLY_HOUR(R.string.details_gruz_price_assembly),
        GRUZ_PRICE_PACKAGING_HOUR(R.string.details_gruz_price_packaging),
        GRUZ_PRICE_TAKELAJ_HOUR(R.string.details_gruz_price_takelaj),
        GRUZ_TIME(R.string.details_gruz_time),
        GRUZ_ADD_TIME(R.string.details_gruz_add_time),
        GRUZ_TRIP_TYPE(R.string.details_gruz_trip_type)
    }
    enum class ActionType { EDIT, RATE }

    open class DataItem
    /**
     * warning is mutable so updateWarnings can flag rows in place without rebuilding the list.
     */
    class ValueItem(val item: ItemKind, val value: String, val action: ActionType? = null, var warning: Boolean = false): DataItem()
    class CategoryItem(@StringRes val name: Int): DataItem()

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    fun setItems(data: List<DataItem>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Sets warning on every ValueItem to whether its kind is in diffs. Kinds not listed are
     * cleared, an empty set clears all flags, and categories are skipped.
     */
    fun updateWarnings(diffs: Set<ItemKind>) {
        data.forEach {
            if (it is ValueItem){
                it.warning = diffs.contains(it.item)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Only the first row of that kind is removed. If none matches, indexOfFirst gives -1, takeIf
     * turns it into null and nothing happens.
     */
    fun removeItem(item: ItemKind) {
        data.indexOfFirst { (it as? ValueItem)?.item == item }.takeIf { it != -1 }?.let {
            data.removeAt(it)
            notifyItemRemoved(it)
        }
    }

    /**
     * A row is matched by ItemKind alone: an existing row is replaced at its position, otherwise
     * the new row is appended. The let block ends in a Unit call, so it is never null and the
     * elvis lambda runs only when no match was found. For example, with [category, ORDER_NOTE],
     * upserting PORTER_NOTE adds it at index 2.
     */
    fun upsertItem(item: ValueItem){
        data.indexOfFirst { (it as? ValueItem)?.item == item.item }.takeIf { it != -1 }?.let {
            data[it] = item
            notifyItemChanged(it)
        } ?: {
            data.add(item)
            notifyItemInserted(data.lastIndex)
        }()
    }

    /**
     * Positions past the end fall back to 1 rather than throwing.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.getOrNull(position) is CategoryItem) 0 else 1
    }


    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> CategoryViewHolder(inflater.inflate(R.layout.data_category_item, container, false))
            else -> SubItemViewHolder(inflater.inflate(R.layout.data_sub_item, container, false))
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        // A holder whose type does not match the item at that position is left unbound.
        when (holder) {
            is CategoryViewHolder -> {
                if (item is CategoryItem) {
                    (holder.itemView as? FontableTextView)?.setText(item.name)
                }
            }
            is SubItemViewHolder -> {
                if (item is ValueItem) {
                    holder.titleView.setText(item.item.title)
                    // Only the ATTENTION row gets the attention color; all others use the normal
                    // one.
                    holder.titleView.setTextColor(if (item.item == ItemKind.ATTENTION) attentionColor else normalColor)
                    holder.valueView.text = item.value
                    // The divider serves as the marker for the warning flag set by updateWarnings.
                    holder.dividerView.visibility = if (item.warning) View.VISIBLE else View.GONE
                    item.action?.let {
                        holder.action.visibility = View.VISIBLE
                        when (it) {
                            ActionType.EDIT -> {
                                holder.action.setDrawableResources(R.drawable.ic_edit_value)
                                holder.action.setText(R.string.action_edit)
                            }
                            ActionType.RATE -> {
                                holder.action.setDrawableResources(R.drawable.ic_rate_value)
                                holder.action.setText(R.string.action_rate)
                            }
                        }
                    } ?: {
                        holder.action.visibility = View.GONE
                    }()

                    // The listener is cleared explicitly because a recycled holder may still hold
                    // one from an earlier row with an action.
                    if (item.action != null) {
                        holder.itemView.setOnClickListener { onClick(it) }
                    } else {
                        holder.itemView.setOnClickListener(null)
                    }
                }
            }
        }
    }

    /**
     * Returns null for category rows and out-of-range positions, letting the click handler map a
     * clicked position back to its kind.
     */
    fun getItemType(position: Int): ItemKind? = (data.getOrNull(position) as? ValueItem)?.item

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            if (editMode) {
                // Edit mode drops the horizontal padding and keeps the vertical padding.
                view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
            }
        }
    }
    inner class SubItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = itemView.findViewById<FontableTextView>(R.id.titleView)
        val valueView = itemView.findViewById<FontableTextView>(R.id.valueView)
        val action = itemView.findViewById<FontableTextView>(R.id.actionView)
        val dividerView = itemView.findViewById<View>(R.id.dividerView)

        init {
            if (editMode) {
                view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
            }
        }
    }
}
