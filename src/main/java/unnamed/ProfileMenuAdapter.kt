/*
 * Builds the profile menu grid's items from the visible BadgeItems and the order string kept in
 * the settings, and writes that string back after a drag or a group edit. load resolves each saved
 * token to an entry or a group, skips names that are hidden, unknown or already placed, appends
 * the rest, and numbers every item by its place. Drags reorder the list through moveItem;
 * onDragFinished saves it. refresh and clearItems rebuild the list from the saved string, and
 * badge states gathered by updateBadges are copied onto the entries after each load.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.BadgeView
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Aliases let code outside the adapter name the nested item classes directly.
 */
typealias FilterEntry = ProfileMenuAdapter.FilterEntry
typealias FilterItem = ProfileMenuAdapter.FilterItem

/**
 * The profile tab's menu grid: the visible [BadgeItem]s, single or gathered into groups, in the
 * order the driver dragged them into. The order and the groups are kept in the settings as
 * "A;B;group name:C,D;E" (entries by name); items not named there are appended.
 */
class ProfileMenuAdapter(
    context: Context,
    private val onClick: (View) -> Unit,
    private val dragListener: ItemDragListener
) : RecyclerView.Adapter<ProfileMenuAdapter.ItemHolder>(), TemplateDragCallback.DragListener {

    /** value is the item's place in the grid. */
    abstract class FilterItem(var value: Int)

    class FilterEntry(val option: BadgeItem, value: Int = 0) : FilterItem(value) {
        var hasBadge = false
    }

    class FilterGroup(var name: String, val items: MutableList<FilterEntry>, value: Int = 0) : FilterItem(value)

    private val inflater = LayoutInflater.from(context)
    private val appContext = context.applicationContext
    private val items = ArrayList<FilterItem>()
    /**
     * Badge states accumulate across updateBadges calls, so a key keeps its last reported state
     * until it is reported again.
     */
    private val badges = HashMap<BadgeItem, Boolean>()

    init {
        load()
    }

    private fun load() {
        val visible = BadgeItem.values().filter { it.isVisible() }
        val placed = HashSet<BadgeItem>()
        // placed.add fails for a name already used, so a name repeated in the saved string yields
        // only its first entry; hidden or unknown names give null and are dropped.
        fun entryOf(name: String) = visible.firstOrNull { it.name == name && placed.add(it) }?.let { FilterEntry(it) }
        val saved = order.value.orEmpty()
        for (token in saved.split(";").filter { it.isNotEmpty() }) {
            val group = token.split(":")
            // Only a token with exactly one colon is a group, e.g. "Docs:A,B" gives group Docs
            // holding A and B.
            if (group.size == 2) {
                val members = group[1].split(",").mapNotNull { entryOf(it) }
                // A group whose members all resolve to nothing is not kept.
                if (members.isNotEmpty()) items.add(FilterGroup(group[0], members.toMutableList()))
            } else {
                entryOf(token)?.let { items.add(it) }
            }
        }
        for (option in visible.filter { it !in placed }) {
            // Only a grid never arranged before gathers the items into their default groups.
            val groupName = if (saved.isEmpty() && option.groupRes != 0) appContext.getString(option.groupRes) else null
            // The name test needs a non-null groupName; when groupName is null the first branch of
            // the when is taken anyway. With an empty saved string, two options sharing a groupRes
            // give one group: the first creates it, the second is appended to it.
            val group = items.firstOrNull { it is FilterGroup && it.name == groupName } as FilterGroup?
            when {
                groupName == null -> items.add(FilterEntry(option))
                group == null -> items.add(FilterGroup(groupName, mutableListOf(FilterEntry(option))))
                else -> group.items.add(FilterEntry(option))
            }
        }
        // Renumbering by index makes value match the list order after a load and before any save.
        items.forEachIndexed { i, item -> item.value = i }
        applyBadges()
    }

    private fun save() {
        items.sortWith(ValueComparator())
        order.value = items.joinToString(";") {
            // Writes groups as "name:A,B" and single entries by name, joined by ";", the form load
            // reads back.
            if (it is FilterGroup) it.name + ":" + it.items.joinToString(",", transform = NameSelector) else (it as FilterEntry).option.name
        }
    }

    private fun applyBadges() {
        for (item in items) {
            val entries = if (item is FilterGroup) item.items else listOf(item as FilterEntry)
            // An item with no reported state shows no badge.
            entries.forEach { it.hasBadge = badges[it.option] == true }
        }
    }

    /** The number of cells the grid would show now; it changes when the menu flags change. */
    fun computeSpanCount(): Int = BadgeItem.values().count { it.isVisible() }

    fun getItem(position: Int): FilterItem? = items.getOrNull(position)

    /** Builds the items again from the flags and the kept order. */
    fun clearItems() {
        items.clear()
        load()
        notifyDataSetChanged()
    }

    /** Keeps a group's edits (its name, the items taken out of it) and shows the grid again. */
    fun refresh() {
        // Empty groups are dropped before saving. The rebuild reads a non-empty saved string, so
        // an entry taken out of a group comes back as a single item at the end.
        items.removeAll { it is FilterGroup && it.items.isEmpty() }
        save()
        clearItems()
    }

    fun updateBadges(states: HashMap<BadgeItem, Boolean>) {
        badges.putAll(states)
        applyBadges()
        notifyDataSetChanged()
    }

    override fun canDrop(fromPosition: Int, toPosition: Int) = true

    override fun moveItem(fromPosition: Int, toPosition: Int): Boolean {
        // An index out of range leaves the list untouched and reports no move.
        if (fromPosition !in items.indices || toPosition !in items.indices) return false
        // Remove and reinsert shift the items between: [A,B,C] moved from 0 to 2 gives [B,C,A].
        items.add(toPosition, items.removeAt(fromPosition))
        items.forEachIndexed { i, item -> item.value = i }
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * The order is written only when a drag ends, not on every intermediate move.
     */
    override fun onDragFinished() = save()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemHolder(inflater.inflate(R.layout.item_filter, parent, false))

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        when (val item = items[position]) {
            is FilterEntry -> {
                holder.icon.setImageResource(item.option.icon)
                holder.label.setText(item.option.titleRes)
                if (item.hasBadge) holder.badge.setBadgeText() else holder.badge.hideAll()
            }
            is FilterGroup -> {
                holder.icon.setImageResource(R.drawable.ic_menu_group)
                holder.label.text = item.name
                if (item.items.any { it.hasBadge }) holder.badge.setBadgeText() else holder.badge.hideAll()
            }
        }
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val label: FontableTextView = view.findViewById(R.id.label)
        val badge: BadgeView = view.findViewById(R.id.badge)

        init {
            // The shared item layout's action button is hidden here.
            view.findViewById<View>(R.id.action_button).visibility = View.GONE
            view.setOnClickListener(onClick)
            // Returning true consumes the long press, so starting a drag does not also fire the
            // click listener.
            view.setOnLongClickListener {
                dragListener.onStartDrag(this)
                true
            }
        }
    }

    companion object {
        /**
         * The default empty string marks a grid never arranged, which makes load gather items into
         * their default groups.
         */
        private val order = AppSettings.StringSetting("PROFILE_MENU_ORDER", "")
    }
}
