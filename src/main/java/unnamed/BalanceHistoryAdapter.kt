/*
 * Shows a list of balance operations in a RecyclerView, one inflated row per item. The adapter
 * keeps its own item list, filled by setItems or appendItems, and a display mode. onBindViewHolder
 * hands each item to the holder's bind, which picks the type title, amount colour and sign,
 * balance text and description from the item's concrete class and the current mode. The mode is
 * read both when a holder is created (row padding) and on every bind, so it should be set before
 * rows are created. An optional click listener is attached to every row.
 */
package unnamed

import androidx.core.content.ContextCompat
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Адаптер для списка операций с балансом
 */
class BalanceHistoryAdapter(
        private val context: Context,
        val onClick: ((View) -> Unit)? = null
) : RecyclerView.Adapter<BalanceHistoryAdapter.HistoryViewHolder>() {

    /**
     * Режим отображения. Немного отличается для разного использования
     */
    enum class DisplayMode {
        DEFAULT,

        FILTER_ORDERS,

        /**
         * Показывает баланс до и после операции, описание скрыто, у строки нет боковых отступов.
         */
        GROUP_ORDERS_DETAILS
    }

    private val inflater = LayoutInflater.from(context)
    private val items = arrayListOf<BalanceOperation>()

    private var mode = DisplayMode.DEFAULT

    @ColorInt private val positiveColor = ContextCompat.getColor(context, R.color.orangeAmount)
    @ColorInt private val negativeColor = ContextCompat.getColor(context, R.color.blueAmount)

    /**
     * Row views are looked up once per holder. The type label and date are nullable, so a layout
     * without those ids still binds and the safe calls just skip them.
     */
    inner class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val typeLabel: FontableTextView? = itemView.findViewById(R.id.operation_type)
        val descriptionView: FontableTextView = itemView.findViewById(R.id.operation_description)
        val dateView: FontableTextView? = itemView.findViewById(R.id.operation_date)
        val headerView: View = itemView.findViewById(R.id.operation_header)
        val amountView: FontableTextView = itemView.findViewById(R.id.operation_amount)
        val balanceView: FontableTextView = itemView.findViewById(R.id.operation_balance)

        // Runs once per holder, so the padding follows the mode at creation time, and a holder
        // created in another mode keeps its side padding after setMode. The same onClick listener
        // is used for every row and receives the row view.
        init {
            if (mode == DisplayMode.GROUP_ORDERS_DETAILS) {
                itemView.setPadding(0, itemView.paddingTop, 0, itemView.paddingBottom)
            }
            if (onClick != null) {
                itemView.setOnClickListener(onClick)
            }
        }

        // Every branch sets visibility explicitly because a recycled holder still carries the
        // state of the previous item it showed.
        fun bind(item: BalanceOperation) {
            val timeZone = ServerTime.instance.getDeviceTimeZone()

            // Puts the date on the first line and the long time on the second, both formatted in
            // the device time zone.
            dateView?.text = DateFormats.instance.getDateFormat()
                    .format(item.getOperationDate(), timeZone) + "\n" +
                    DateFormats.instance.longTimeFormat
                            .format(item.getOperationDate(), timeZone)
            val isGroup = item is OperationGroup
            // Для группы заказов её название показывается в описании
            if (isGroup) {
                typeLabel?.setText(R.string.order)
                // A group's description stays visible even in GROUP_ORDERS_DETAILS, because that
                // mode hides the description only for non-group rows further down.
                descriptionView.visibility = View.VISIBLE
                val group = item as OperationGroup
                descriptionView.text = if (group.title.isNotEmpty()) group.title else ""
            } else if (item is CompletedOrderEntry) {
                // A successful entry (ok true) gets the loaded-order title, otherwise the plain
                // order title.
                typeLabel?.text = if (item.ok) {
                    context.getString(R.string.title_order_loaded)
                } else {
                    context.getString(R.string.order)
                }
            } else if (item is TransferItem) {
                // Здесь устанавливаем заголовок в зависимости от типов операции
                typeLabel?.text = when {
                    // Bit 4 is tested before bit 2, so an item with both bits set gets the
                    // delivery title. With neither bit set, it falls back to the order title.
                    BitOps.instance.isBitSet(item.orderOpt, 4) -> context.getString(R.string.cassa_delivery)
                    BitOps.instance.isBitSet(item.orderOpt, 2) -> context.getString(R.string.cassa_pickup)
                    else -> context.getString(R.string.order)
                }
            } else {
                typeLabel?.text = if (item is BalanceEntry) {
                    // Any other type gives an empty title, as does an item that is none of the
                    // handled classes.
                    when (item.type) {
                        BalanceFilter.REFILL -> context.getString(R.string.balance_refill)
                        BalanceFilter.WRITE_OFF -> context.getString(R.string.order_write_off)
                        else -> ""
                    }
                } else ""
            }
            // Groups show only the header, with amount and balance hidden. Other rows hide the
            // header.
            if (isGroup) {
                headerView.visibility = View.VISIBLE
                amountView.visibility = View.GONE
                balanceView.visibility = View.GONE
            } else {
                headerView.visibility = View.GONE
                amountView.visibility = View.VISIBLE
                balanceView.visibility = View.VISIBLE

                // Example: an amount of -150 gets negativeColor and no added '+', while 150 gets
                // positiveColor and a '+' prefix. An amount of 0 gets positiveColor but no '+'.
                amountView.setTextColor(if (item.amount < 0) negativeColor else positiveColor)
                amountView.text = (if (item.amount > 0) "+" else "") +
                        NumberFormatter.Price(item.amount).withSpaced(false).toDisplayString()

                if (mode == DisplayMode.GROUP_ORDERS_DETAILS) {
                    // In details mode the balance reads previous balance, then " » ", then new
                    // balance, and the description is always hidden.
                    balanceView.text = NumberFormatter.Price(item.previousBalance)
                            .withSpaced(false)
                            .toDisplayString() + " » " +
                            NumberFormatter.Price(item.newBalance)
                                    .withSpaced(false)
                                    .toDisplayString()
                    descriptionView.visibility = View.GONE
                } else {
                    balanceView.text = NumberFormatter.Price(item.newBalance)
                            .withSpaced(false)
                            .toDisplayString()
                    // The description comes from the order name, the order address or a non-empty
                    // note, depending on the class. If none applies, it is hidden.
                    if (item is CompletedOrderEntry) {
                        descriptionView.visibility = View.VISIBLE
                        descriptionView.text = item.orderName
                    } else if (item is TransferItem) {
                        descriptionView.visibility = View.VISIBLE
                        descriptionView.text = item.orderAddress
                    } else if (item is BalanceEntry && !item.note.isNullOrEmpty()) {
                        descriptionView.visibility = View.VISIBLE
                        descriptionView.text = item.note
                    } else {
                        descriptionView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Only stores the mode. Rows already bound show the old mode until they are rebound.
     */
    fun setMode(mode: DisplayMode) {
        this.mode = mode
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller must call a notify method
     * afterwards.
     */
    fun setItems(data: List<BalanceOperation>) {
        items.clear()
        items.addAll(data)
    }

    /**
     * Adds to the end of the list. As with setItems, nothing is notified.
     */
    fun appendItems(data: List<BalanceOperation>) {
        items.addAll(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        // With attachToRoot false, RecyclerView adds the view itself, and the parent only supplies
        // layout params.
        val view = inflater.inflate(R.layout.item_balance_detailing, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }
}
