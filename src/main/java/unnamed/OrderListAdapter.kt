/*
 * Feeds a RecyclerView with order cards, optionally grouped under category headers, and lets
 * callers update, remove and look up orders by their timestamp. setOrders rebuilds the flat item
 * list that every view type is read from, but it sends no notification, so the caller must refresh
 * the view afterwards. The selected order gets a stroke, using the priority colour when it is paid
 * and the default colour otherwise. Clicks on a card or on its hide button go to the constructor
 * callbacks.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.RecyclerView

class OrderListAdapter(
    val context: Context,
    val onItemClick: (View) -> Unit,
    val onHideClick: ((View) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than the category code gets an order holder.
     */
    private var orderViewType = 0
    private val categoryViewType = 1

    private var items = ArrayList<ListItem>()
    /**
     * Matched against PurchaseInfo.timestamp, which acts as the order id throughout this adapter.
     */
    var selectedOrderId = -1L
    private val inflater = LayoutInflater.from(context)
    private val smallPadding = DisplayUtils.instance.intDpToPixels(context, 6)
    private val largePadding = DisplayUtils.instance.intDpToPixels(context, 20)

    private val defaultStrokeColor = ContextColors.getColor(context, R.color.blue)
    private val priorityStrokeColor = ContextColors.getColor(context, R.color.orange)

    open class ListItem
    class HeaderItem(val textResId: Int) : ListItem()
    class OrderItem(val order: PurchaseInfo) : ListItem()

    fun notifyOrderChanged(orderId: Long) {
        /**
         * Headers never match, and a result of -1 (not found) is ignored.
         */
        val position = items.indexOfFirst { val get = (it as? OrderItem); get?.order?.timestamp == orderId }
        if (position >= 0) {
            notifyItemChanged(position)
        }
    }

    fun removeOrder(orderId: Long) {
        val position = items.indexOfFirst { val get = (it as? OrderItem); get?.order?.timestamp == orderId }
        if (position >= 0) {
            // Removing the last order of a category leaves its header in place.
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun setOrders(orders: List<PurchaseInfo>, categorized: Boolean = false) {
        items.clear()
        if (categorized) {
            // Categories follow orderBy, and only a category with at least one matching order gets
            // a header followed by its orders.
            OrderType.values().sortedWith(CategoryComparator()).forEach { type ->
                orders
                    .filter { it.statusInfo == type }
                    .map {
                        OrderItem(it)
                    }
                    .let { orderItems ->
                        if (orderItems.isNotEmpty()) {
                            items.add(HeaderItem(getCategoryTitleRes(type)))
                            items.addAll(orderItems)
                        }
                    }
            }
        } else {
            // Paid orders are inserted at the front, so they come out in reverse input order; e.g.
            // input [A paid, B, C paid] yields [C, A, B].
            orders.forEach { order ->
                if (order.isPaid) items.add(0, OrderItem(order)) else items.add(OrderItem(order))
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] is HeaderItem) {
            categoryViewType
        } else {
            orderViewType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is OrderItem -> (holder as? OrderViewHolder)?.bind(item.order)
            is HeaderItem -> (holder as? HeaderViewHolder)?.titleView?.apply {
                setText(item.textResId)
                // The first header gets the small top padding, and later headers get the larger
                // gap from the group above.
                updatePadding(top = if (position == 0) smallPadding else largePadding)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == categoryViewType) {
            val binding = inflater.inflate(R.layout.view_category, parent, false)
            HeaderViewHolder(binding)
        } else {
            val binding = OrderItemBinding.inflate(inflater, parent, false)
            OrderViewHolder(binding)
        }
    }

    /**
     * Returns null for headers and for out-of-range positions.
     */
    fun getOrderAt(position: Int) = (items.getOrNull(position) as? OrderItem)?.order

    inner class OrderViewHolder(private val binding: OrderItemBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.viewContent.viewOpcBtnHide.setOnClickListener(::handleHideClick)
            binding.root.setOnClickListener(::handleItemClick)
        }


        /**
         * Passes the whole card view, not the clicked button, to the callback.
         */
        private fun handleHideClick(v: View) = onHideClick?.invoke(itemView)

        private fun handleItemClick(v: View) = onItemClick.invoke(v)

        fun bind(order: PurchaseInfo) {
            // The last argument tells the binder whether a hide callback was supplied.
            OrderCardBinder.instance.bindOrder(
                order,
                binding.viewContent,
                OrderCardBinder.ViewMode.LIST,
                onHideClick != null
            )
            if (order.timestamp == selectedOrderId) {
                if (order.isPaid) {
                    binding.root.setStrokeColor(priorityStrokeColor)
                } else {
                    binding.root.setStrokeColor(defaultStrokeColor)
                }
            } else {
                // Holders are recycled, so the stroke must be cleared explicitly or a card would
                // keep the stroke from an earlier selected order.
                binding.root.setStrokeColor(0)
            }
        }

    }


    /**
     * Types without a listed title map to 0.
     */
    private fun getCategoryTitleRes(type: OrderType): Int {
        return when (type) {
            OrderType.BOOK -> R.string.a_tariff_list_category_planning
            OrderType.PRE_ORDERS -> R.string.a_tariff_list_category_preorders
            OrderType.ILS -> R.string.a_tariff_list_category_ils
            OrderType.PRE_ORDERS_CHECKLIST -> R.string.a_pre_orders_checklist_title
            else -> 0
        }
    }

    class CategoryComparator : Comparator<OrderType> {
        override fun compare(o1: OrderType, o2: OrderType): Int {
            return compareValues(o1.orderBy, o2.orderBy)
        }
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Null when the inflated category layout root is not a TextView, and binding then leaves
         * the header untouched.
         */
        val titleView = itemView as? TextView
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
