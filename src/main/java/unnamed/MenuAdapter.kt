/*
 * Shows a mixed menu of headers, text rows and action rows in a RecyclerView. Each ListItem
 * carries its own view type. getItemViewType reports it, so onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder then dispatches on the item's class. Clicks on phone rows
 * and on action rows pass the clicked View to the onClick callback given at construction.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MenuAdapter(private val context: Context, val onClick: (View) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val items = ArrayList<ListItem>()

    private var recyclerView: RecyclerView? = null

    /**
     * Replaces the whole list with the given items and rebinds every visible row. The items are
     * copied into the adapter's own list, so later changes to data are not seen.
     */
    fun setItems(data: List<ListItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView)
    {
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * View type codes that each ListItem subclass passes to its constructor; onCreateViewHolder
     * maps them back to holder classes.
     */
    companion object {
        private const val ITEM = 1
        private const val HEADER = 0
        private const val ACTION = 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The safe casts skip binding when holder and item disagree; since the holder was chosen
        // from the item's viewType, they normally match.
        when (val item = items[position]) {
            is HeaderItem ->
                (holder as? HeaderViewHolder)?.bindHeader(item)
            is ActionItem ->
                (holder as? ActionViewHolder)?.bindAction(item)
            is RowItem ->
                (holder as? ItemViewHolder)?.bindRow(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any code other than ACTION or HEADER, ITEM included, gets a row holder; a plain ListItem
        // carrying such a code is then left unbound by onBindViewHolder.
        return when (viewType) {
            ACTION ->
                ActionViewHolder(
                    ItemActionBinding.inflate(inflater, parent, false)
                )
            HEADER ->
                HeaderViewHolder(
                    ItemHeaderBinding.inflate(inflater, parent, false)
                )
            else ->
                ItemViewHolder(
                    ItemRowBinding.inflate(inflater, parent, false)
                )
        }
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0 until getItemCount().
     */
    fun getItem(position: Int) = items[position]

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int =
        items[position].viewType

    enum class PhoneType {
        PHONE2
    }

    inner class ItemViewHolder(private val binding: ItemRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindRow(item: RowItem) {
            binding.title.text = item.text
            // Disabled rows only dim the title to 0.56 alpha; whether a row is clickable depends
            // on PhoneItem, not on isEnabled.
            binding.title.alpha = if (item.isEnabled) 1f else 0.56f
            binding.subtitle.text = item.subtext
            // Both branches set the icon, listener and clickability because holders are recycled:
            // a holder last bound to a phone row would otherwise stay clickable for a plain row.
            if (item is PhoneItem) {
                binding.actionIcon.visibility = View.VISIBLE
                binding.root.setOnClickListener {
                    handleClick(this@MenuAdapter, it)
                }
                binding.root.isClickable = true
            } else {
                binding.actionIcon.visibility = View.INVISIBLE
                binding.root.setOnClickListener(null)
                binding.root.isClickable = false
            }
        }

        private fun handleClick(menu: MenuAdapter, view: View) {
            menu.onClick.invoke(view)
        }
    }

    enum class ActionType {
        CHANGE_CAR,
        CHANGE_PARTNER,
    }

    inner class ActionViewHolder(private val binding: ItemActionBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set once at creation because every action row is clickable; bindAction leaves the
         * listener alone.
         */
        init {
            binding.root.setOnClickListener {
                handleClick(this@MenuAdapter, it)
            }
        }

        fun bindAction(item: ActionItem) {
            // Both 0 and -1 mean no icon; INVISIBLE keeps the icon's space so titles stay aligned,
            // and it also resets recycled holders.
            if (item.icon != 0 && item.icon != -1) {
                binding.icon.setImageResource(item.icon)
                binding.icon.visibility = View.VISIBLE
            } else
                binding.icon.visibility = View.INVISIBLE
            binding.title.text = item.text
        }

        private fun handleClick(menu: MenuAdapter, view: View) {
            menu.onClick.invoke(view)
        }
    }

    inner class HeaderViewHolder(private val binding: ItemHeaderBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bindHeader(item: HeaderItem) {
            binding.root.text = item.name
        }
    }

    open class ListItem(val viewType: Int)

    class HeaderItem(val name: String) : ListItem(HEADER)

    open class RowItem(
        val text: String,
        val subtext: String,
        val isEnabled: Boolean = true,
        private val icon: Int = 0
    ) : ListItem(ITEM)

    class PhoneItem(
        val phoneType: PhoneType,
        text: String,
        subtext: String,
        isEnabled: Boolean = true,
        icon: Int = 0
    ) : RowItem(text, subtext, isEnabled, icon)

    class ActionItem(val type: ActionType, val text: String, val icon: Int) : ListItem(ACTION)
}
