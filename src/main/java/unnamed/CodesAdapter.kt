/*
 * Recycler adapter that lists pool products, each with its matching QR code if one exists. setData
 * pairs every product with the first code whose id equals the product id. onBindViewHolder shows
 * the code container, the show-code button and the validity text only when such a code was found.
 * Clicks on a row and on its button are passed to the constructor callbacks together with that
 * row's item view.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import java.util.Locale
import ru.seltetia.android.pult.ui.view.FontableTextView

class CodesAdapter(context: Context,
                   on_click: (View) -> Unit,
                   on_show_code_click: (View) -> Unit) : RecyclerView.Adapter<CodesAdapter.CodeViewHolder>() {
    private val items = ArrayList<CodeItem>()
    private val context = context
    private val inflater = LayoutInflater.from(context)
    val onClickListener = on_click
    val onShowCodeClickListener = on_show_code_click

    override fun onBindViewHolder(holder: CodeViewHolder, p1: Int) {
        val item = items[p1]
        holder.titleView.text = item.product.name
        item.code?.let { qr_code ->
            holder.codeContainer.visibility = View.VISIBLE
            holder.showCodeButton.visibility = View.VISIBLE
            holder.validUntilView.visibility = View.VISIBLE
            // The validity time is formatted with the shared date-time format, put into the
            // code_valid_until string and lower-cased in the default locale.
            holder.validUntilView.text = context.getString(R.string.code_valid_until, DateFormats.instance.dateTimeFormat.format(qr_code.validUntil.time)).toLowerCase(Locale.getDefault())
        } ?: kotlin.run {
            // The views are set to GONE so that a recycled holder which earlier showed a code does
            // not keep showing it.
            holder.codeContainer.visibility = View.GONE
            holder.showCodeButton.visibility = View.GONE
            holder.validUntilView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): CodeViewHolder {
        val view = inflater.inflate(R.layout.item_partner_shop, p0, false)
        return CodeViewHolder(view)
    }

    /**
     * The adapter is not notified here, so a refresh must follow this call; a product with no
     * matching code is stored with a null code.
     */
    fun setData(data: List<OrderPoolData.PoolProduct>, codes: List<OrderPoolData.QrCode>) {
        items.clear()
        data.forEach { product ->
            val code = codes.firstOrNull { it.id == product.id }
            items.add(CodeItem(product, code))
        }
    }

    /**
     * Returns null instead of throwing when the position is outside the list.
     */
    fun getProductId(position: Int): Int? = items.getOrNull(position)?.product?.id

    override fun getItemCount(): Int {
        return items.size
    }

    inner class CodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: FontableTextView = itemView.findViewById(R.id.codeTitleView)
        val priceView: FontableTextView = itemView.findViewById(R.id.codePriceView)
        val codeContainer: View = itemView.findViewById(R.id.codeContainer)
        val showCodeButton: View = itemView.findViewById(R.id.showCodeButton)
        val validUntilView: TextView = itemView.findViewById(R.id.validTimeView)

        init {
            // Both callbacks receive the row's itemView rather than the button that was clicked.
            showCodeButton.setOnClickListener { onShowCodeClickListener(itemView) }
            itemView.setOnClickListener { onClickListener(it) }
        }
    }

    class CodeItem(val product: OrderPoolData.PoolProduct, val code: OrderPoolData.QrCode?)
}
