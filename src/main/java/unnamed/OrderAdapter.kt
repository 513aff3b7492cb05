/*
 * A RecyclerView adapter that lists orders in two card layouts. Active orders show a type label, a
 * timing subtitle, optional payment buttons and their route; completed or canceled orders show
 * price, date, a paid-cancellation mark and a rating bar. setOrders fills the item list.
 * getItemViewType picks a layout from the item kind and order status, onCreateViewHolder inflates
 * the matching binding, and onBindViewHolder hands the order to that holder's bind. The id set
 * through setCurrentOrderId, read together with WorkStatusManager.status, decides on every bind
 * which row is highlighted as current. Clicks go out through the three constructor callbacks, each
 * given the row's itemView.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.AddressView
import java.util.concurrent.TimeUnit

/**
 * on_click receives the tapped row's itemView, on_pay_click receives the itemView plus the payment
 * method of the tapped button, and on_rate receives the itemView plus a rating that the user set.
 */
class OrderAdapter(context: Context, on_click: (View) -> Unit, on_pay_click: (View, PaymentLauncher.PaymentMethod) -> Unit, on_rate: (View, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context
    private val inflater: LayoutInflater
    /**
     * View type codes are activeOrderType 0, twoLinesType 1 for header rows and completedType 2.
     * onCreateViewHolder compares against them, so the three values must stay distinct.
     */
    private val twoLinesType = 1
    private val completedType = 2
    private val items = ArrayList<ListItem>()
    private var activeOrderType = 0

    private val spacing: Int
    val onItemClick: (View) -> Unit
    val onPayClick: (View, PaymentLauncher.PaymentMethod) -> Unit
    val onRateClick: (View, Int) -> Unit

    /**
     * -1 means no order is current until setCurrentOrderId is called; every row compares its
     * orderId against this value.
     */
    private var currentOrderId: Long = -1

    /**
     * Each row is either a HeaderItem holding plain text or an OrderItem wrapping one OrderModel.
     */
    open class ListItem {}
    class HeaderItem(val text: String) : ListItem()
    class OrderItem(val order: OrderModel) : ListItem()

    init {
        this.context = context
        this.onItemClick = on_click
        this.onPayClick = on_pay_click
        this.onRateClick = on_rate
        this.inflater = LayoutInflater.from(this.context)
        this.spacing = BitmapUtils.instance.dpToPx(this.context, 5)
    }

    /**
     * Any row can be affected by the current id through its title, divider and address style, so a
     * change rebinds the whole list. The old current row and the new one both need redrawing.
     * Setting the same id again does nothing.
     */
    fun setCurrentOrderId(id: Long) {
        if (this.currentOrderId != id) {
            this.currentOrderId = id
            notifyDataSetChanged()
        }
    }

    /**
     * Listeners are attached once per holder and pass itemView, so callers must work out the order
     * from the view. firstButton always reports LIFEPAY and secondButton always reports TAP2GO.
     */
    inner class ActiveOrderViewHolder constructor(private val binding: RouteLayoutBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        init {
            itemView.setOnClickListener { onItemClick(itemView) }
            binding.firstButton.setOnClickListener { onPayClick(itemView, PaymentLauncher.PaymentMethod.LIFEPAY) }
            binding.secondButton.setOnClickListener { onPayClick(itemView, PaymentLauncher.PaymentMethod.TAP2GO) }
        }

        fun bind(order: OrderModel) {
            // Holders are recycled, so both optional areas are hidden first and only the branches
            // below that apply show them again.
            this.binding.infoText.setVisibility(View.GONE)
            this.binding.bottomLinear.setVisibility(View.GONE)
            when (order.type) {
                OrderType.EXECUTING -> {
                    // A current order is labeled current only while the driver is not
                    // CONDITIONALLY_FREE. Payment buttons then appear only when the terminals
                    // feature is on, the card is in the car and at least one method is available,
                    // and each button is shown only if its own method is in the list.
                    if (order.orderId == currentOrderId && WorkStatusManager.status !== DriverStatus.CONDITIONALLY_FREE) {
                        this.binding.titleText.setText(R.string.order_type_current)
                        this.binding.titleText.setDrawableResources(right = BitmapUtils.vehicleIconResId)
                        if (FeatureFlags.isEnabled(FeatureFlags.Feature.ORDER_PAY_WITH_TERMINALS) && PaymentLauncher.isCardInCar(order)) {
                            val methods: List<PaymentLauncher.PaymentMethod> = PaymentLauncher.getAvailablePaymentMethods(context)
                            if (!methods.isEmpty()) {
                                this.binding.bottomLinear.setVisibility(View.VISIBLE)
                                this.binding.firstButton.setVisibility(if (methods.contains(PaymentLauncher.PaymentMethod.LIFEPAY)) View.VISIBLE else View.GONE)
                                this.binding.secondButton.setVisibility(if (methods.contains(PaymentLauncher.PaymentMethod.TAP2GO)) View.VISIBLE else View.GONE)
                            } else {
                                this.binding.bottomLinear.setVisibility(View.GONE)
                            }
                        } else {
                            this.binding.bottomLinear.setVisibility(View.GONE)
                        }
                    } else if (AccountManager.isTypeOneOf(ServiceGroup.GRUZ, ServiceGroup.TOW_TRUCK)
                        && items.count { (it as? OrderItem)?.order?.status == TaskState.EXECUTING } == 1) {
                        // A single executing order needs no type label in these services
                        this.binding.titleText.setText("")
                        this.binding.titleText.setDrawableResources(right = -1)
                    } else {
                        // Executing orders that are neither current nor the single executing order
                        // in a GRUZ or TOW_TRUCK account get the generic order label and the
                        // executing icon.
                        this.binding.titleText.setText(R.string.order_type_order)
                        this.binding.titleText.setDrawableResources(right = R.drawable.ic_order_type_executing)
                    }
                }
                else -> {
                    // Besides EXECUTING, only BOOK gets its own label; every other type is drawn
                    // like a plain order.
                    if (order.type == OrderType.BOOK) {
                        this.binding.titleText.setText(R.string.order_type_book)
                        this.binding.titleText.setDrawableResources(right = R.drawable.ic_order_type_book)
                        // A BOOK order without its booked time (finishTime, from "ttc_dt") keeps the
                        // book-time view hidden by the reset above.
                        if (order.finishTime != null) {
                            // A booked time that falls today prints as a time only, and any other
                            // day prints as date and time, both in the server time zone.
                            val formatted: String = if (DateUtils.getDayRelation(order.finishTime!!) == DateUtils.DayRelation.TODAY) {
                                DateFormats.instance.timeFormat().format(order.finishTime!!, ServerTime.timeZone)
                            } else {
                                DateFormats.instance.dateTimeFormat().format(order.finishTime!!, ServerTime.timeZone)
                            }
                            this.binding.infoText.setVisibility(View.VISIBLE)
                            this.binding.infoText.setText(context.getString(R.string.order_book_time, formatted))
                        }
                    } else {
                        this.binding.titleText.setText(R.string.order_type_order)
                        this.binding.titleText.setDrawableResources(right = R.drawable.ic_order_type_executing)
                    }
                }
            }
            // The divider uses the same condition as the current title, so at most the current row
            // shows it.
            this.binding.divider.setVisibility(if (order.orderId == currentOrderId && WorkStatusManager.status !== DriverStatus.CONDITIONALLY_FREE) View.VISIBLE else View.GONE)
            // The subtitle has three cases. An executing order with diffMinAddCreate at or below
            // zero is shown as rush, with its time only when RUSH_ORDER_SHOW_TIME is enabled.
            if (order.type == OrderType.EXECUTING && order.diffMinAddCreate <= 0) {
                if (FeatureFlags.isEnabled(FeatureFlags.Feature.RUSH_ORDER_SHOW_TIME)) {
                    this.binding.subtitleText.setText(context.getString(R.string.order_time_rush, DateFormats.instance.timeFormat().format(order.date, ServerTime.timeZone)))
                } else {
                    this.binding.subtitleText.setText(R.string.order_rush)
                }
            } else if (order.type == OrderType.EXECUTING && order.orderId == currentOrderId
                && WorkStatusManager.status !== DriverStatus.NOT_ARRIVED && WorkStatusManager.status !== DriverStatus.CONDITIONALLY_FREE) {
                // A current executing order, once the driver is neither NOT_ARRIVED nor
                // CONDITIONALLY_FREE, shows just its time with no countdown.
                this.binding.subtitleText.setText(DateFormats.instance.timeFormat().format(order.date, ServerTime.timeZone))
            } else {
                val formattedTime: String = DateFormats.instance.timeFormat().format(order.date, ServerTime.timeZone)
                // Seconds from the server clock to order.date, negative when the order is late.
                // With the order at 14:00 and server time 13:15 this gives 2700, which is under 3
                // hours and today, so the "in" text is used. At 14:10 it gives -600, so the late
                // text is used with 600 seconds.
                val secondsLeft: Int = ((order.date.getTimeInMillis() - ServerTime.getServerTimeMillis()) / 1000).toInt()
                val text: String = if (secondsLeft < 0) {
                    context.getString(R.string.order_time_late, formattedTime, NumberFormatter.TimeFormatter.formatDurationWords(context, Math.abs(secondsLeft)))
                } else {
                    when (DateUtils.getDayRelation(order.date)) {
                        // Three hours is 10800 seconds; a countdown is shown only for orders due
                        // today within that window.
                        DateUtils.DayRelation.TODAY -> if (secondsLeft < TimeUnit.HOURS.toSeconds(3L)) {
                            context.getString(R.string.order_time_in, formattedTime, NumberFormatter.TimeFormatter.formatDurationWords(context, secondsLeft))
                        } else {
                            context.getString(R.string.order_time_today, formattedTime)
                        }
                        DateUtils.DayRelation.TOMORROW -> context.getString(R.string.order_time_tomorrow, formattedTime)
                        else -> DateFormats.instance.dateTimeFormat().format(order.date, ServerTime.timeZone)
                    }
                }
                this.binding.subtitleText.setText(text)
            }
            // The address views are rebuilt on every bind, so their style follows the
            // current-order state at that moment.
            fillAddresses(this.binding.topLinear, order)
        }
    }

    inner class CompletedOrderViewHolder constructor(private val binding: CompletedOrderBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        init {
            itemView.setOnClickListener { onItemClick(itemView) }
            // After any change the bar is set back to zero, so it never keeps a star value. A
            // rating reaches callers only through onRateClick, and only when the change came from
            // the user.
            binding.viewRateBar.set_on_rating_changed { v, rating, fromUser ->
                if (fromUser) {
                    onRateClick(itemView, rating)
                }
                v.set_rating(0.0f)
            }
        }

        fun bind(order: OrderModel) {
            // Canceled orders show no price or date; completed ones show the total without
            // currency and the order date in server time.
            if (order.status === TaskState.CANCELED) {
                this.binding.viewTvPrice.setVisibility(View.GONE)
                this.binding.viewTvDate.setVisibility(View.GONE)
            } else {
                this.binding.viewTvPrice.setVisibility(View.VISIBLE)
                this.binding.viewTvDate.setVisibility(View.VISIBLE)
                this.binding.viewTvPrice.setText(NumberFormatter.Price(order.totalCost).withCurrency(false).format())
                this.binding.viewTvDate.setText(DateFormats.instance.dateTimeFormat().format(order.date, ServerTime.timeZone))
            }
            // A paid cancellation is marked unless the payment is plain cash. For example, first
            // CASH with second UNKNOWN hides the mark, and any other pair of types shows it.
            this.binding.viewTvPaidCancellation.setVisibility(
                if (order.paidCancellation && (order.paymentTypeFirst !== PaymentType.CASH || order.paymentTypeSecond !== PaymentType.UNKNOWN)) View.VISIBLE else View.GONE
            )
            fillAddresses(this.binding.viewAddressesParent, order)
            // The rating area needs both the client-rating setting and RatingPolicy to allow this
            // order.
            if (PultSettings.clientRatingEnabled.isEnabled() && RatingPolicy.instance.canRate(order)) {
                this.binding.viewRateLayout.setVisibility(View.VISIBLE)
            } else {
                this.binding.viewRateLayout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The root of TextViewBinding is used directly as the text view that holds the header text.
     */
    inner class HeaderViewHolder constructor(private val binding: TextViewBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        fun bindText(text: String) {
            this.binding.getRoot().setText(text)
        }
    }

    /**
     * Clears the container, then adds one AddressView per address point with its position starting
     * at 0. Each view's style depends on the order: a current order uses CurrentFirst for the
     * first point and Current for the rest, then canceled, then regular.
     */
    private fun fillAddresses(parent: ViewGroup, order: OrderModel) {
        parent.removeAllViews()
        var index = 0
        for (point in order.addresses) {
            var layoutRes: Int = 0
            if (order.orderId == this.currentOrderId && WorkStatusManager.status !== DriverStatus.CONDITIONALLY_FREE) {
                layoutRes = if (index == 0) R.style.AppTheme_AddressView_CurrentFirst else R.style.AppTheme_AddressView_Current
            } else if (order.status === TaskState.CANCELED) {
                layoutRes = R.style.AppTheme_AddressView_Canceled
            } else {
                layoutRes = R.style.AppTheme_AddressView_Regular
            }
            // layoutRes holds a style resource and is passed as the view's third constructor
            // argument.
            val view: AddressView = AddressView(this.context, null, layoutRes)
            view.setPadding(0, 0, 0, 0)
            view.bindAddress(index, point.displayText, point.parent, point.note)
            parent.addView(view)
            index++
        }
    }

    /**
     * Finds the first order row with this id and only rebinds it through notifyItemChanged. When
     * no row matches, nothing happens.
     */
    fun scrollToOrder(order_id: Long) {
        val index: Int = this.items.indexOfFirst { it is OrderItem && it.order.orderId == order_id }
        if (index != -1) {
            notifyItemChanged(index)
        }
    }

    /**
     * Replaces the list with one OrderItem per order, kept in the given order. No header rows are
     * added here, and the RecyclerView is not notified by this method.
     */
    fun setOrders(orders: List<OrderModel>) {
        this.items.clear()
        for (order in orders) {
            this.items.add(OrderItem(order))
        }
    }

    /**
     * COMPLETED and CANCELED orders share the completed layout, and all other statuses use the
     * active layout. Any other ListItem subclass also falls back to completedType.
     */
    override fun getItemViewType(position: Int): Int {
        val item: ListItem = this.items.get(position)
        if (item is HeaderItem) {
            return this.twoLinesType
        }
        if (item is OrderItem) {
            if (item.order.status === TaskState.COMPLETED || item.order.status === TaskState.CANCELED) {
                return this.completedType
            }
            return this.activeOrderType
        }
        return this.completedType
    }

    /**
     * An item is bound only when its kind matches the holder type; a mismatched pair leaves the
     * row showing its recycled content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ListItem = this.items.get(position)
        if (holder is ActiveOrderViewHolder) {
            if (item is OrderItem) {
                holder.bind(item.order)
            }
        } else if (holder is CompletedOrderViewHolder) {
            if (item is OrderItem) {
                holder.bind(item.order)
            }
        } else if (holder is HeaderViewHolder && item is HeaderItem) {
            holder.bindText(item.text)
        }
    }

    /**
     * Any view type other than active or header, including completedType, inflates the
     * completed-order layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == this.activeOrderType) {
            val binding = RouteLayoutBinding.inflate(this.inflater, parent, false)
            return ActiveOrderViewHolder(binding)
        } else if (viewType == this.twoLinesType) {
            val binding = TextViewBinding.inflate(this.inflater, parent, false)
            return HeaderViewHolder(binding)
        } else {
            val binding = CompletedOrderBinding.inflate(this.inflater, parent, false)
            return CompletedOrderViewHolder(binding)
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * Returns null for a position outside the list or for a header row.
     */
    fun getItem(position: Int): OrderModel? {
        val item: ListItem? = this.items.getOrNull(position)
        return (item as? OrderItem)?.order
    }
}
