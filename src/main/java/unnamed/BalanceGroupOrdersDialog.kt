/*
 * Shows a dialog previewing one group of balance operations. bindModel fills the header (date,
 * payments, address, surcharge rows) from the group's first child and lists all children, and
 * loadOrders requests balance detailing for a four-week range and the stored balance amount, then
 * appends the result. The init block inflates the custom layout once and caches its views in
 * nullable fields, so every later step uses safe calls and skips any view that is missing.
 * bindModel has to run before loadOrders, because it sets balanceAmount. Tapping the balance
 * container then starts loadOrders, which hides that container.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.AddressView
import ru.seltetia.android.pult.ui.view.FontableTextView
import ru.seltetia.android.pult.ui.view.PaymentView

class BalanceGroupOrdersDialog(val context: Context) {
    private var dateView: FontableTextView? = null
    private var paymentView: PaymentView? = null
    private var additionalPaymentView: PaymentView? = null
    private var addressView: AddressView? = null
    private var previewAdapter: DataAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var detailsAdapter: BalanceHistoryAdapter? = null
    private var dialog: ConfirmDialog? = null
    /**
     * Balance amount of the bound order, sent with the detailing request. It is 0 when the first
     * child is not a CompletedOrderEntry, and then the balance container stays hidden.
     */
    private var balanceAmount: Long = 0
    private var balanceContainer: View? = null
    /**
     * Shown while a detailing request is in flight and hidden on any response or error, whatever
     * type the response has.
     */
    private var emptyView: View? = null

    init {
        dialog = ConfirmDialog.builder(context).apply {
            setTitle(R.string.tab_balance_history_title)
            setPositiveButton(R.string.ok)
            setCustomView(R.layout.view_balance_order_group_preview)
        }.build()

        dateView = dialog?.dialog?.findViewById<View>(R.id.dateView) as FontableTextView?
        paymentView = dialog?.dialog?.findViewById<View>(R.id.paymentView) as PaymentView?
        additionalPaymentView = dialog?.dialog?.findViewById<View>(R.id.additionalPayment) as PaymentView?
        addressView = dialog?.dialog?.findViewById<View>(R.id.addressView) as AddressView?
        recyclerView = dialog?.dialog?.findViewById<View>(R.id.previewRecyclerView) as RecyclerView?
        previewAdapter = DataAdapter(context) {}
        // The list with the details id gets the edit-mode DataAdapter of surcharge rows, while
        // recyclerView, found by the preview id, gets the balance history adapter set up below.
        val previewList = dialog?.dialog?.findViewById<View>(R.id.detailsRecyclerView) as RecyclerView?
        previewAdapter = DataAdapter(context) {}.apply { editMode = true }
        previewList?.apply {
            layoutManager = LinearLayoutManager(this@BalanceGroupOrdersDialog.context)
            isNestedScrollingEnabled = false
            adapter = previewAdapter
        }

        balanceContainer = dialog?.dialog?.findViewById(R.id.balance_container)
        emptyView = dialog?.dialog?.findViewById(R.id.empty_view)
        // This is the only call of loadOrders inside this class, so balanceAmount must already be
        // set by bindModel when the container is tapped.
        balanceContainer?.setOnClickListener { loadOrders() }
        detailsAdapter = BalanceHistoryAdapter(context).apply {
            this.setMode(BalanceHistoryAdapter.DisplayMode.GROUP_ORDERS_DETAILS)
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@BalanceGroupOrdersDialog.context)
            isNestedScrollingEnabled = false
            adapter = detailsAdapter
            addItemDecoration(DividerDecoration(color = ContextColors.getColor(this@BalanceGroupOrdersDialog.context, R.color.List_Divider)))
        }
    }

    fun loadOrders() {
        balanceContainer?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
        // The range starts from now and keeps the current time of day. With Monday-first weeks,
        // stepping back one week and setting Sunday gives the end of the last full week, and three
        // more weeks back on Monday gives its start, so from..to covers four whole weeks. With
        // Sunday-first weeks, the Sunday lands at the start of that week, so the span is shorter.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.WEEK_OF_YEAR, -1)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        val to = Date(calendar.timeInMillis)
        calendar.add(Calendar.WEEK_OF_YEAR, -3)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        val from = Date(calendar.timeInMillis)
        // Each GroupedDataResult's data is appended after the items already in the details list.
        // An ErrorResponse shows a toast only when its error is non-null, and any other response
        // type only hides the empty view.
        RequestSender.sendRepeated(PultRequests.getBalanceDetailing(from, to, balanceAmount), object : TransactionCallbacks.TransactionCallback {
            override fun onResponse(type: RequestType, result: BaseResponse) {
                emptyView?.visibility = View.GONE
                when (result) {
                    is GroupedDataResult -> {
                        detailsAdapter?.appendItems(result.allData)
                        detailsAdapter?.notifyDataSetChanged()
                    }
                    is ErrorResponse -> {
                        result.error?.let { ToastHelper.showError(context, it) }
                    }
                }
            }

            override fun onError(type: RequestType) {
                emptyView?.visibility = View.GONE
            }
        })
    }

    /**
     * Null hides the date view. Otherwise the first line shows the time in the city time zone. For
     * any day other than today, a second line with 'tomorrow' or the full date is added at 70% of
     * the text size, so 40 px text gives a 28 px second line.
     */
    private fun showDate(date: Calendar?) {
        if (date != null) {
            dateView?.visibility = View.VISIBLE
            dateView?.text = DateFormats.shortTimeFormat.format(date, ServerTime.city_tmz())
            val day = DateUtils.getDayRelation(date)
            if (day != DateUtils.DayRelation.TODAY) {
                val dateDisplay: String =
                    when (day) {
                        DateUtils.DayRelation.TOMORROW -> context.getString(R.string.tomorrow)
                        else -> DateFormats.dateFormat.format(date, ServerTime.city_tmz())
                    }
                dateView?.apply {
                    val text = "${this.text}\n$dateDisplay"
                    SpannableBuilder(this)
                        .addSpan(SpannableBuilder.SpanFactory.sizeSpan(arrayOf(dateDisplay), (this.textSize * 0.7).toInt()))
                        .setText(text)
                }
            }
        } else {
            dateView?.visibility = View.GONE
        }
    }

    /**
     * The main payment view is always set. The additional payment view is shown only when price_b
     * is positive, so 0 or a negative amount hides it.
     */
    private fun showPayment(price: Int, price_b: Int, payment_type: Int, payment_type_b: Int) {
        paymentView?.apply {
            this.set_price(price)
            this.set_payment_type(payment_type)
        }

        if (price_b > 0) {
            additionalPaymentView?.apply {
                this.visibility = View.VISIBLE
                this.set_price(price_b)
                this.set_payment_type(payment_type_b)
            }
        } else {
            additionalPaymentView?.visibility = View.GONE
        }
    }

    /**
     * children must not be empty, or first() throws. Only that first item drives the header.
     */
    fun bindModel(model: OperationGroup) {
        Analytics.trackScreen(context, "BalanceGroupOrdersPreviewDialog")
        val first = model.children.first()
        val fromOrder = first as? CompletedOrderEntry
        balanceAmount = fromOrder?.balanceAmount ?: 0L
        balanceContainer?.visibility = if (balanceAmount > 0) View.VISIBLE else View.GONE
        if (fromOrder != null) {
            showDate(fromOrder.orderDate)
            showPayment(fromOrder.price, fromOrder.priceB, fromOrder.paymentType, fromOrder.paymentTypeB)
            // Surcharge rows are added in a fixed order (minimal price, paid waiting, additional
            // services), each only when its amount is positive, and formatted without spacing.
            val previewItems: ArrayList<DataAdapter.DataItem> = arrayListOf()
            if (fromOrder.minimalPrice > 0) {
                previewItems.add(
                    DataAdapter.ValueItem(
                        DataAdapter.ItemKind.PRICE_MINIMALKA,
                        NumberFormatter.Price(fromOrder.minimalPrice).withSpaced(false).toDisplayString()
                    )
                )
            }
            if (fromOrder.paidWaitingPrice > 0) {
                previewItems.add(
                    DataAdapter.ValueItem(
                        DataAdapter.ItemKind.PAID_WAITING,
                        NumberFormatter.Price(fromOrder.paidWaitingPrice).withSpaced(false).toDisplayString()
                    )
                )
            }
            if (fromOrder.additionalServicesPrice > 0) {
                previewItems.add(
                    DataAdapter.ValueItem(
                        DataAdapter.ItemKind.ADDITIONAL_SERVICES,
                        NumberFormatter.Price(fromOrder.additionalServicesPrice).withSpaced(false).toDisplayString()
                    )
                )
            }
            previewAdapter?.setItems(previewItems)
            previewAdapter?.notifyDataSetChanged()
            addressView?.bindAddress(0, fromOrder.address)
        } else if (first is TransferItem) {
            showDate(first.orderDate)
            addressView?.bindAddress(0, first.orderAddress)
            previewAdapter?.setItems(emptyList())
            previewAdapter?.notifyDataSetChanged()
        }

        // All children, not just the first, replace the details list. Any later loadOrders results
        // are appended after them.
        detailsAdapter?.setItems(model.children)
        detailsAdapter?.notifyDataSetChanged()
        dialog?.clear()
    }

    /**
     * Any exception thrown by dismiss is swallowed, so it never propagates to the caller.
     */
    fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
            // Ignore
        }
    }
}
