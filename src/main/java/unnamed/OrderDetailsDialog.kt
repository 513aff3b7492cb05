/*
 * Shows a dialog that breaks an order's price down into the order's totals, a discount row and a
 * list of every nonzero percentage or fixed adjustment, followed by a total section. bindOrder
 * stores the order and calls fetchDetails when nothing has loaded yet or the order id or update
 * version changed. fetchDetails sends one request, and its callback hides the progress indicator,
 * records the outcome in loaded and passes the response's params to showCommissions.
 * showCommissions rebuilds the whole item list for InfoListAdapter. The order fields and loaded
 * are shared by these methods and decide whether a rebind refetches.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Views are looked up once in init and only written to afterwards, so a layout change needs
 * matching ids here.
 */
class OrderDetailsDialog(private val context: Context) : DialogController {
    /**
     * Each view is nullable because it is found through dialog?.dialog with safe calls, and every
     * later write uses ?. so a missing view is silently skipped.
     */
    private val amountView: TextView?
    private val feeView: TextView?
    private val discountContainer: View?
    private val badgeView: FontableTextView?
    private val counterView: TextView?
    private val itemsList: RecyclerView?
    private val adapter = InfoListAdapter(context)
    /**
     * The only button closes the dialog through dismiss().
     */
    private val dialog: ConfirmDialog? = ConfirmDialog.builder(context)
            .title(R.string.order_details_title)
            .view(R.layout.dialog_order_details)
            .setPositiveButton(R.string.action_close) { dismiss() }
            .build()

    /**
     * orderId 0 is treated as "no order" and stops fetchDetails, while orderState holds the
     * order's updateVersion for change detection.
     */
    private var order: OrderModel? = null
    private var orderId: Long = 0
    /**
     * True after any response, even one of an unexpected type, and false after an error, so a
     * failed load is retried on the next bind.
     */
    private var loaded = false
    private var orderState = 0

    init {
        // If the dialog or its inner dialog is null, every view field stays null and all drawing
        // becomes a no-op.
        val root = dialog?.dialog
        amountView = root?.findViewById(R.id.dialog_order_details_amount)
        feeView = root?.findViewById(R.id.dialog_order_details_fee)
        discountContainer = root?.findViewById(R.id.dialog_order_details_discount_container)
        badgeView = root?.findViewById(R.id.dialog_order_offer_dialog_discount)
        counterView = root?.findViewById(R.id.dialog_order_details_counteroffer)
        itemsList = root?.findViewById(R.id.dialog_order_details_list)

        itemsList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Adds 8 dp of spacing between commission rows.
        itemsList?.addItemDecoration(DividerDecoration(DisplayUtils.intDpToPixels(context, 8), 0))
        itemsList?.adapter = adapter
    }

    private fun fetchDetails() {
        // Guard for an unbound dialog or an order without an id, so no request is sent for id 0.
        if (orderId == 0L) {
            return
        }
        dialog?.setProgressVisible(true)
        val mspRequest = PultRequests.OrderApi.getOrderPercentsLog(orderId)
        RequestSender.send(mspRequest, object : TransactionCallbacks.TransactionCallback {
            override fun onResponse(type: RequestType, response: BaseResponse) {
                dialog?.setProgressVisible(false)
                // Set even when the response is not a ProcParamsResponse. In that case
                // showCommissions gets null and only the order part is drawn.
                loaded = true
                showCommissions((response as? ProcParamsResponse)?.params)
            }

            // On failure the dialog reports a load error and closes instead of showing partial
            // data.
            override fun onError(type: RequestType) {
                dialog?.setProgressVisible(false)
                loaded = false
                ToastHelper.logError(ErrorCodes.loadError())
                dismiss()
            }
        })
    }

    fun bindOrder(order: OrderModel) {
        // The previous id and version must be read before they are overwritten, since the refetch
        // check compares old against new.
        dialog?.clear()
        val prevOrderId = orderId
        val prevState = orderState

        this.order = order
        orderId = order.orderId
        orderState = order.updateVersion

        // Example: the first bind of order 5 at version 3 fetches because loaded is false, and
        // rebinding 5 at version 3 after success skips, keeping the drawn content. Version 4 or
        // order 6 fetches again. A skipped fetch means showCommissions is not called, so the views
        // keep the previous result.
        if (!loaded || prevOrderId != orderId || prevState != orderState) {
            fetchDetails()
        }
    }

    /**
     * Builds the list from scratch on each call and replaces the adapter's items at the end, so
     * nothing from an earlier order survives. The order part is drawn only when an order is bound,
     * and the commission part only when commissions is non-null.
     */
    fun showCommissions(commissions: DriverProcParams?) {
        val items = ArrayList<InfoListAdapter.ListItem>()

        order?.let { order ->
            amountView?.text = NumberFormatter.Price(order.totalCost).toDisplayString()
            feeView?.text = NumberFormatter.Price(order.driverPrice).toDisplayString()

            // Not shown for cargo accounts
            if (order.calcWith >= 0 && !AccountManager.isTypeOneOf(ServiceGroup.GRUZ)) {
                discountContainer?.visibility = View.VISIBLE
                counterView?.text = NumberFormatter.Price(order.calcWith).toDisplayString()
                // The star shows only when a positive minimum is set and the counter price equals
                // it, for example currentMinimalka 300 with calcWith 300. With currentMinimalka 0
                // the star never appears.
                if (order.currentMinimalka > 0 && order.calcWith == order.currentMinimalka) {
                    badgeView?.setDrawableResources(left = R.drawable.ic_star_16dp)
                } else {
                    badgeView?.clearLeftDrawable()
                }
            } else {
                discountContainer?.visibility = View.GONE
            }

            // Adds a highlighted operator-pay row labelled with the order's option description,
            // only when operPay is positive.
            if (order.operPay > 0) {
                val currentPay = OrderCardBinder.describeOrderOptions(context, order)
                val operPay = NumberFormatter.Price(order.operPay).toDisplayString()
                items.add(InfoListAdapter.LabelValueItem(currentPay, operPay, true))
            }
        }

        // Each adjustment below follows one pattern: zero is skipped, the sign picks the increase
        // or decrease label and the "increased" flag, and the signed value is formatted as a
        // percent. For example, addDriverProcGeo -1.5 adds the geo decrease label with the
        // formatted -1.5 and a percent sign.
        commissions?.let { commissions ->
            if (commissions.addDriverProcByFranch != 0.0) {
                val extra = commissions.addDriverProcByFranch
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_franch_inc else R.string.order_details_comission_franch_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcRating != 0.0) {
                val extra = commissions.addDriverProcRating
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_rate_inc else R.string.order_details_comission_rate_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcHexoDelta != 0.0) {
                val extra = commissions.addDriverProcHexoDelta
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_coeff_inc else R.string.order_details_comission_coeff_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcGeo != 0.0) {
                val extra = commissions.addDriverProcGeo
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_geo_inc else R.string.order_details_comission_geo_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcOptions != 0.0) {
                val extra = commissions.addDriverProcOptions
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_opts_inc else R.string.order_details_comission_opts_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcPaymentType != 0.0) {
                val extra = commissions.addDriverProcPaymentType
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_payment_inc else R.string.order_details_comission_payment_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcExperience != 0.0) {
                val extra = commissions.addDriverProcExperience
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_experience_inc else R.string.order_details_comission_experience_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            if (commissions.addDriverProcApRating != 0.0) {
                val extra = commissions.addDriverProcApRating
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_comission_ap_rate_inc else R.string.order_details_comission_ap_rate_dec)
                val value = NumberFormatter.formatDoubleSmart(extra) + "%"
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            // This adjustment is an integer amount, so it is formatted as a price rather than a
            // percent.
            if (commissions.addDriverProcApRatingFix != 0) {
                val extra = commissions.addDriverProcApRatingFix
                val increased = extra > 0
                val label = context.getString(if (increased) R.string.order_details_fix_ap_rate_inc else R.string.order_details_fix_ap_rate_dec)
                val value = NumberFormatter.Price(extra).toDisplayString()
                items.add(InfoListAdapter.LabelValueItem(label, value, increased))
            }

            // buildProcPairs may return null, and each present pair supplies a ready label (first)
            // and value (second). The increase flag comes from the sign of the matching
            // dynamicProcs field.
            val calc = OrderCardBinder.buildProcPairs(context, commissions.dynamicProcs)
            calc?.let {
                calc.baseProc?.let {
                    val increased = commissions.dynamicProcs.proc > 0
                    items.add(InfoListAdapter.LabelValueItem(it.first, it.second, increased))
                }
                calc.franchProc?.let {
                    val increased = commissions.dynamicProcs.franchProc > 0
                    items.add(InfoListAdapter.LabelValueItem(it.first, it.second, increased))
                }
                calc.baseFix?.let {
                    val increased = commissions.dynamicProcs.fix > 0
                    items.add(InfoListAdapter.LabelValueItem(it.first, it.second, increased))
                }
                calc.franchFix?.let {
                    val increased = commissions.dynamicProcs.franchFix > 0
                    items.add(InfoListAdapter.LabelValueItem(it.first, it.second, increased))
                }
            }

            // Итого
            val sumLabel = context.getString(R.string.total)
            // A text-only row separates the adjustments from the total rows, and each total row
            // passes true as the fourth argument.
            items.add(InfoListAdapter.TextItem(sumLabel))

            // Комиссия / вознаграждение
            val remuneration = context.getString(R.string.service_comission)
            // The base commission row is always added, even at 0, unlike the franchise and fixed
            // rows below, which appear only when nonzero.
            val remuneProc = NumberFormatter.formatDoubleSmart(commissions.driverProcBase) + "%"
            val remuneIncreased = commissions.driverProcBase > 0
            items.add(InfoListAdapter.LabelValueItem(remuneration, remuneProc, remuneIncreased, true))
            if (commissions.franchProc != 0.0) {
                val franchise = context.getString(R.string.orders_pool_proc_franch)
                val franchProc = NumberFormatter.formatDoubleSmart(commissions.franchProc) + "%"
                val increased = commissions.franchProc > 0
                items.add(InfoListAdapter.LabelValueItem(franchise, franchProc, increased, true))
            }
            if (commissions.driverFix != 0) {
                val remuneration = context.getString(R.string.service_comission_fix)
                val remuneProc = NumberFormatter.Price(commissions.driverFix).toDisplayString()
                val increased = commissions.driverFix > 0
                items.add(InfoListAdapter.LabelValueItem(remuneration, remuneProc, increased, true))
            }
            if (commissions.franchFix != 0) {
                val remuneration = context.getString(R.string.orders_pool_fix_franch)
                val remuneProc = NumberFormatter.Price(commissions.franchFix).toDisplayString()
                val increased = commissions.franchFix > 0
                items.add(InfoListAdapter.LabelValueItem(remuneration, remuneProc, increased, true))
            }
        }

        // When commissions is null, only the order part of the list (at most the operator-pay row)
        // is shown.
        adapter.setItems(items)
    }

    override fun isVisible(): Boolean {
        return dialog?.isVisible() ?: false
    }

    /**
     * Intentionally empty, with no state reset here.
     */
    override fun clear() {
    }

    override fun dismiss() {
        dialog?.dismiss()
    }
}
