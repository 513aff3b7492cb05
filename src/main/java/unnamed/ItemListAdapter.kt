/*
 * Shows a mixed list of text headers, expandable groups and single settings items in a
 * RecyclerView, choosing a holder by item type. New lists arrive through updateItems, which diffs
 * them against the current list before swapping it in. expandAll switches rows to their expanded
 * look and rebinds them all. Expanded groups inflate their child rows into a container on each
 * bind, and clicks on a group's title or counter, a child row or a single row go out through the
 * two callbacks.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import ru.seltetia.android.pult.R

class ItemListAdapter(private val context: Context,
                      private val onGroupItemClick: (item: ApSettGroupItem) -> Unit,
                      private val onSingleItemClick: (item: ApSettItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Colors are resolved once, when the adapter is built, and are not re-read afterwards.
     */
    private val groupBackgroundColor = context.getColorCompat(R.color.ap_sett_group_background_expanded)
    private val groupTitleColor = context.getColorCompat(R.color.ap_sett_active)

    private val groupCountColor = context.getColorCompat(R.color.text_details_normal)
    private val groupCountActiveColor = context.getColorCompat(R.color.ap_sett_active)
    private val groupDividerColor = context.getColorCompat(R.color.rate_bar_label)

    /**
     * Passed as a color int to the counter's text color and drawable tint when a group has
     * selections.
     */
    private val noColor = -1

    private val singleTextColor = context.getColorCompat(R.color.text_details_normal)
    private val singleIconColor = context.getColorCompat(R.color.ap_sett_icon)

    private val singleIconActiveColor = context.getColorCompat(R.color.ap_sett_icon_active)
    private val singleIconDisabledColor = context.getColorCompat(R.color.ap_sett_icon_disabled)
    private val singleTextActiveColor = singleIconActiveColor

    private val noColorFilter = -1
    private val selectedTintColor = Color.parseColor("#4CFFFFFF")

    private val groupBackgroundDrawable = R.drawable.bg_ap_sett_item_locked
    private val singleBackgroundDrawable = R.drawable.bg_ap_sett_item

    private val groupBackgroundDrawableAlt = R.drawable.bg_ap_sett_item_alt
    private val groupBackgroundDrawableActive = R.drawable.bg_ap_sett_item_expanded

    private val singleBackgroundDrawableAlt = R.drawable.bg_ap_sett_item

    private val groupTextColorAlt = context.getColorCompat(R.color.text_details_normal)
    private val groupTextActiveColor = singleTextActiveColor
    private val singleTextDisabledColor = singleIconDisabledColor

    private var recyclerView: RecyclerView? = null
    private val inflater = LayoutInflater.from(context)
    private var items: List<AbstractBase> = emptyList()
    private var expandedAll: Boolean = false
    /**
     * Read once at construction, and decides whether tariff items show their tariffId after the
     * name.
     */
    private val isTester = RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)

    /**
     * The when has no else branch, so these three cases must cover every AbstractBase subtype; the
     * numbers must match the branches in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is TextResource -> 0
        is ApSettGroupItem -> 1
        is ApSettSingleItem -> 2
    }

    /**
     * Sets a flag that nothing in this class clears, then rebinds every row, which changes group
     * card backgrounds and the drawable of locked single rows.
     */
    fun expandAll() {
        expandedAll = true
        notifyDataSetChanged()
    }

    /**
     * The diff is computed on the calling thread against the old list. items is replaced before
     * dispatch so that any rebinds triggered by the updates read the new list.
     */
    fun updateItems(newItems: List<AbstractBase>) {
        val diffCallback = ItemDiffCallback(items, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        items = newItems
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Safe casts mean a holder of the wrong type is left unbound instead of throwing.
        when (val item = items[position]) {
            is TextResource -> (holder as? HeaderViewHolder)?.bind(item)
            is ApSettGroupItem -> (holder as? GroupViewHolder)?.bind(item)
            is ApSettSingleItem -> (holder as? SingleViewHolder)?.bind(item.item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> HeaderViewHolder(FontTextBinding.inflate(inflater, parent, false))
            1 -> GroupViewHolder(GroupItemBinding.inflate(inflater, parent, false))
            else -> SingleViewHolder(SingleItemBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int = items.size

    class ItemDiffCallback(private val oldList: List<AbstractBase>, private val newList: List<AbstractBase>) :
        DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        /**
         * Items match on class alone, so any two of the same type count as the same row. For
         * example, old [header, group A] and new [header, group B] report a change at position 1,
         * not a removal plus an insert.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem::class.java == newItem::class.java
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]
    }

    inner class HeaderViewHolder(private val binding: FontTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: TextResource) {
            binding.root.setText(item.textRes)
        }
    }

    inner class GroupViewHolder(private val binding: GroupItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // Listeners are attached once per holder and look up the item when clicked, so they
            // follow the holder through recycling; getOrNull returns null for NO_POSITION (-1), so
            // such clicks are dropped.
            binding.counter.setOnClickListener { v ->
                val item = items.getOrNull(adapterPosition) as? ApSettGroupItem ?: return@setOnClickListener
                onGroupItemClick.invoke(item)
            }
            binding.title.setOnClickListener { v ->
                val item = items.getOrNull(adapterPosition) as? ApSettGroupItem ?: return@setOnClickListener
                onGroupItemClick.invoke(item)
            }
        }

        fun bind(item: ApSettGroupItem) {
            // Applied only after expandAll; no branch here sets a different card color otherwise.
            if (expandedAll) {
                binding.root.setCardBackgroundColor(groupBackgroundColor)
            }

            // For example, selectedCount 2 and childCount 5 format the counter string with 2 and 5
            // and switch the title, icon, counter text and background to their active variants,
            // while 0 keeps the normal ones.
            val hasSelected = item.selectedCount > 0
            binding.title.setText(item.name)
            binding.title.setTextColor(if (hasSelected) groupTitleColor else groupCountColor)
            binding.icon.setColorFilter(if (hasSelected) groupCountActiveColor else groupDividerColor)
            binding.counter.text = context.getString(R.string.ap_settings_group_counter, item.selectedCount, item.childCount)
            binding.counter.setTextColor(if (hasSelected) noColor else singleTextColor)
            binding.counter.setDrawableTint(if (hasSelected) noColor else singleTextColor)
            binding.counter.setBackgroundResource(if (hasSelected) R.drawable.bg_ap_sett_counter_active else R.drawable.bg_ap_sett_counter)

            if (item.isExpanded) {
                // Animates only when the container is really going from hidden to shown, so
                // rebinding an open group does not replay the transition.
                if (binding.itemsContainer.visibility != View.VISIBLE) {
                    ViewUtils.animateLayoutChange(binding.itemsContainer)
                }

                binding.itemsContainer.visibility = View.VISIBLE
                // Children are rebuilt from scratch on every bind, so rows from an item bound
                // earlier to this recycled holder never remain.
                binding.itemsContainer.removeAllViews()

                for (item1 in item.items) {
                    val view = inflater.inflate(R.layout.item_ap_sett_child, binding.itemsContainer, false)
                    val image = view.findViewById<ImageView>(R.id.icon)
                    val name = view.findViewById<TextView>(R.id.text)

                    // Precedence is selected, then editable, then locked, so a selected item that
                    // is also editable shows the checked icon.
                    image.setImageResource(when {
                        item1.isSelected -> R.drawable.ic_ap_sett_checked
                        item1.isEditable -> R.drawable.ic_ap_sett_unchecked
                        else -> R.drawable.ic_ap_sett_locked
                    })

                    val tint = when {
                        item1.isSelected -> singleTextActiveColor
                        item1.isEditable -> noColorFilter
                        else -> selectedTintColor
                    }

                    image.setColorFilter(tint)

                    name.text = item1.name

                    // The suffix is appended right after the name is set, so each bind starts from
                    // the plain name and the suffix never repeats.
                    if (isTester && item1 is TariffItem) {
                        name.append(" ${item1.tariffId}")
                    }

                    name.setTextColor(
                        when {
                            item1.isSelected -> singleIconActiveColor
                            item1.isEditable -> singleIconDisabledColor
                            else -> singleIconColor
                        }
                    )

                    val backgroundRes = when {
                        item1.isEditable || item1.isSelected -> singleBackgroundDrawable
                        else -> groupBackgroundDrawable
                    }

                    view.setBackgroundResource(backgroundRes)
                    // The item travels on the view's tag, so the child click handler does not
                    // depend on adapter positions.
                    view.tag = item1
                    view.setOnClickListener { v ->
                        val item = v.tag as? ApSettItem ?: return@setOnClickListener
                        onSingleItemClick.invoke(item)
                    }
                    binding.itemsContainer.addView(view)
                }
            } else {
                if (binding.itemsContainer.visibility != View.GONE) {
                    ViewUtils.animateLayoutChange(binding.itemsContainer)
                }
                binding.itemsContainer.removeAllViews()
                binding.itemsContainer.visibility = View.GONE
            }
        }
    }

    inner class SingleViewHolder(private val binding: SingleItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                // The position is read when clicked, and an invalid position or a row that is not
                // a single item ignores the click.
                val item = items.getOrNull(adapterPosition) as? ApSettSingleItem ?: return@setOnClickListener
                val item1 = item.item ?: return@setOnClickListener
                onSingleItemClick.invoke(item1)
            }
        }

        fun bind(item: ApSettItem) {
            binding.label.text = item.name
            binding.icon.setImageResource(when {
                item.isSelected -> R.drawable.ic_ap_sett_checked
                item.isEditable -> R.drawable.ic_ap_sett_unchecked
                else -> R.drawable.ic_ap_sett_locked
            })

            val colorFilter = when {
                item.isSelected -> singleTextActiveColor
                item.isEditable -> noColorFilter
                else -> selectedTintColor
            }

            binding.icon.setColorFilter(colorFilter)
            binding.label.setTextColor(
                when {
                    item.isSelected -> groupTextActiveColor
                    item.isEditable -> singleTextDisabledColor
                    else -> groupTextColorAlt
                }
            )

            // The label text was reset above, so the tester suffix does not pile up across binds.
            if (isTester && item is TariffItem) {
                binding.label.append(" ${item.tariffId}")
            }

            // Locked single rows switch to the expanded drawable once expandAll has been called,
            // while editable or selected rows always use the plain item drawable.
            val backgroundRes = when {
                item.isEditable || item.isSelected -> singleBackgroundDrawableAlt
                else -> if (expandedAll) groupBackgroundDrawableActive else groupBackgroundDrawableAlt
            }

            binding.root.setBackgroundResource(backgroundRes)
        }
    }
}

/**
 * Resolves a color resource through ContextCompat; every color field above uses it.
 */
private fun Context.getColorCompat(id: Int) = ContextCompat.getColor(this, id)
