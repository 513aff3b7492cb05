/*
 * Shows a list of orders, one inflated LinearLayout row per order, rebuilt on each bind with one
 * AddressView per address. The first address uses the bold text style and later ones the normal
 * style. A tap on any row passes the row's view to the itemClick callback.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.AddressView

class SelectOrderAdapter(
    val context: Context,
    private val orders: List<OrderModel>,
    val itemClick: (android.view.View) -> Unit
) : RecyclerView.Adapter<SelectOrderAdapter.OrderViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The click listener is set once per holder, so recycled rows keep calling itemClick with
     * their own view.
     */
    inner class OrderViewHolder(view: android.view.View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener {
                itemClick(view)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OrderViewHolder {
        val view = inflater.inflate(
            R.layout.layout_order_item,
            parent,
            false
        )
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: OrderViewHolder,
        position: Int
    ) {
        // Binding does nothing if the inflated root is not a LinearLayout.
        val container = holder.itemView as? LinearLayout ?: return
        // Recycled rows still hold the previous order's address views, so they are cleared first.
        container.removeAllViews()

        orders[position].addresses.forEachIndexed { index, item ->
            val addressView = AddressView(
                context,
                null,
                if (index == 0) {
                    R.style.TextView_FontSize_Small_Weight_Bold
                } else {
                    R.style.TextView_FontSize_Small_Weight_Normal
                }
            )
            // Horizontal padding of 5 dp, turned into pixels for this context.
            val padding = BitmapUtils.dpToPx(context, 5)
            addressView.setPadding(padding, 0, padding, 0)
            addressView.bindAddress(index, item.displayText, item.parent, item.note)
            container.addView(addressView)
        }
    }

    override fun getItemCount(): Int = orders.size
    /**
     * All rows share one view type.
     */
    override fun getItemViewType(position: Int): Int = 0
}
