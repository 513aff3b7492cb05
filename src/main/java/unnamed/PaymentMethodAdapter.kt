/*
 * Shows payment methods in a RecyclerView, each row with an icon, a title, an optional subtitle, a
 * check mark and a divider. Callers load rows with setMethods and mark one with setSelected, and
 * onBindViewHolder reads both to fill a row. A click or long click on a row is turned back into
 * its type and id through the adapter position and handed to on_click or on_long_click.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PaymentMethodAdapter(
    private val context: Context,
    val on_click: (PaymentMethodType, String?) -> Unit,
    val on_long_click: (PaymentMethodType, String?) -> Unit
) : RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Set on attach and used only to turn a clicked view into an adapter position.
     */
    private var recyclerView: RecyclerView? = null
    private var methods = ArrayList<PaymentMethod>()

    /**
     * A row shows the check only when both type and id match, so (CARD, "42") checks only the CARD
     * row with id "42", and null checks no row.
     */
    private var selected: Pair<PaymentMethodType, String?>? = null

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * reach it.
     */
    fun setMethods(methods: List<PaymentMethod>) {
        this.methods.clear()
        this.methods.addAll(methods)
    }

    fun setSelected(selected: Pair<PaymentMethodType, String?>) {
        this.selected = selected
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: PaymentMethodViewHolder, position: Int) {
        // getOrNull leaves the row's content as it was for a position past the list, while the
        // divider below is still set.
        methods.getOrNull(position)?.let { method ->
            holder.iconView.setImageResource(method.method.iconRes)

            // A null or empty title falls back to the type's string resource.
            if (method.title.isNullOrEmpty()) {
                holder.titleView.setText(method.method.titleRes)
            } else {
                holder.titleView.text = method.title
            }

            if (method.subtitle.isNullOrEmpty()) {
                holder.subtitleView.visibility = View.GONE
            } else {
                holder.subtitleView.visibility = View.VISIBLE
                holder.subtitleView.text = method.subtitle
            }

            holder.checkView.visibility = if (selected?.first == method.method && selected?.second == method.id) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }

        // Only the last row hides its divider: with 3 items, positions 0 and 1 show it and
        // position 2 does not.
        holder.dividerView.visibility = if (position < itemCount - 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentMethodViewHolder {
        val view = inflater.inflate(R.layout.item_payment_method, parent, false)
        return PaymentMethodViewHolder(view)
    }

    override fun getItemCount(): Int {
        return methods.size
    }

    /**
     * Declared inner so the click handlers can read the adapter's list, its RecyclerView and its
     * callbacks.
     */
    inner class PaymentMethodViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var iconView: ImageView = itemView.findViewById(R.id.method_icon_view)
        var titleView: TextView = itemView.findViewById(R.id.method_title_view)
        var subtitleView: TextView = itemView.findViewById(R.id.method_subtitle_view)
        var checkView: View = itemView.findViewById(R.id.method_check_view)
        var dividerView: View = itemView.findViewById(R.id.method_divider_view)

        init {
            itemView.setOnClickListener { dispatchClick(it, true) }

            // Returning true consumes the long press, so a plain click is not also fired.
            itemView.setOnLongClickListener {
                dispatchClick(it, false)
                true
            }
        }

        private fun dispatchClick(view: View, simple_click: Boolean) {
            // Before attach there is no RecyclerView and the position is -1, and a view that is no
            // longer bound also reports -1, so such clicks are ignored.
            val position = recyclerView?.getChildAdapterPosition(view) ?: -1

            if (position >= 0) {
                methods.getOrNull(position)?.let {
                    if (simple_click) {
                        on_click(it.method, it.id)
                    } else {
                        on_long_click(it.method, it.id)
                    }
                }
            }
        }
    }

    enum class PaymentMethodType constructor(val titleRes: Int, val iconRes: Int) {

        CARD(R.string.lbl_card, R.drawable.ic_card_payment),
        ADD_CARD(R.string.lbl_add_card, R.drawable.ic_add_payment_method);
    }

    /**
     * id tells apart entries that share a type and takes part in the selection match.
     */
    class PaymentMethod constructor(

        val method: PaymentMethodType,
        val id: String? = null,
        val title: String? = null,
        val subtitle: String? = null
    )
}
