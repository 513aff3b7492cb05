/*
 * Shows auction pool orders as RecyclerView cards. Each card has the first and last address, the
 * distance, the car class, client and driver prices with their percentage against the base price,
 * and a countdown bar. setOrders replaces the backing list without notifying RecyclerView, so a
 * notify call has to follow before rows redraw. updatePrices writes new TTL values into the same
 * TaxiOrder objects and updates the progress bars of visible holders directly, through the
 * RecyclerView saved in onAttachedToRecyclerView. The card backgrounds and the blink animation are
 * created once and shared by all holders.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.mvp.presenter.pools.PoolAuctionOrdersPresenter
import ru.seltetia.android.pult.ui.view.FontableTextView
import kotlin.math.abs

class PoolAuctionOrdersAdapter(
    val context: Context,
    viewType: PoolAuctionOrdersPresenter.DisplayMode,
    val onItemClick: (View) -> Unit
) : RecyclerView.Adapter<PoolAuctionOrdersAdapter.PoolOrderViewHolder>() {

    /**
     * Holds the same TaxiOrder instances passed to setOrders, and updatePrices and bindOrder
     * modify them in place.
     */
    private val orders = ArrayList<TaxiOrder>()
    private val inflater = LayoutInflater.from(context)
    /**
     * Three prebuilt tab drawables, one per card colour. Each instance is assigned to every holder
     * that shows that colour.
     */
    private val driverBackground = CornerTabDrawable(CornerTabDrawable.Gravity2.BOTTOM_LEFT,
            context.resources.getDimension(R.dimen.corner_radius), ContextColors.getColor(context, R.color.colorAuctionCardDriverBg))
    private val clientBackground = CornerTabDrawable(CornerTabDrawable.Gravity2.BOTTOM_RIGHT,
            context.resources.getDimension(R.dimen.corner_radius), ContextColors.getColor(context, R.color.colorAuctionCardClientBg))
    private val neutralBackground = CornerTabDrawable(CornerTabDrawable.Gravity2.BOTTOM_RIGHT,
            context.resources.getDimension(R.dimen.corner_radius), ContextColors.getColor(context, R.color.colorAuctionCardNeutralBg))
    /**
     * A single animation instance, started on whichever client price view needs to blink.
     */
    private val blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_repeat)
    /**
     * Stays null until the adapter is attached. Until then, updatePrices changes the orders but no
     * views.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    fun orderAt(position: Int): TaxiOrder? {
        // getOrNull turns an out-of-range position into null, which onBindViewHolder treats as
        // nothing to bind.
        return orders.getOrNull(position)
    }

    fun getProgressPercent(order: TaxiOrder): Int {
        // Share of the TTL left, on the 0–100 scale of the progress bar: 15000 ms of 60000 gives
        // 25. toInt truncates, so 59 ms of 60000 gives 0.
        return (order.ttlMillis / order.maxTtlMillis.toFloat() * 100).toInt()
    }

    override fun getItemViewType(position: Int) = 0

    override fun getItemCount() = orders.size

    override fun onBindViewHolder(holder: PoolOrderViewHolder, position: Int) {
        val order = orderAt(position) ?: return
        holder.bindOrder(order)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoolOrderViewHolder {
        val binding = ItemPoolOrderBinding.inflate(inflater, parent, false)

        return PoolOrderViewHolder(binding)
    }

    fun setOrders(orders: List<TaxiOrder>) {
        // Copying into the adapter's own list means later changes to the caller's list do not
        // reach the adapter.
        this.orders.clear()
        this.orders.addAll(orders)
    }

    fun updatePrices(data: Map<String, Long>) {
        // Each map value, looked up by order id, is stored as that order's ttlMillis. Orders
        // missing from the map keep their old value.
        orders.forEachIndexed { i, order ->
            val ttlMillis = data[order.id]
            if (ttlMillis != null) {
                order.ttlMillis = ttlMillis

                // Only rows currently laid out have a holder. For other rows this is null, and
                // they pick up the new TTL when they are next bound.
                val viewHolder = (recyclerView?.findViewHolderForAdapterPosition(i) as? PoolOrderViewHolder)

                // Update progressBar
                if (order.status == OrderStatus.ACCEPTED) {
                    // The bar is shown only for ACCEPTED orders, the same rule bindOrder uses.
                    viewHolder?.progressBar?.visibility = View.VISIBLE
                    viewHolder?.progressBar?.progress = getProgressPercent(order)
                } else {
                    viewHolder?.progressBar?.visibility = View.GONE
                }
            }
        }
    }

    fun setDiscountText(view: FontableTextView, price: Int, basePrice: Int) {
        // Gives the signed difference from the base price in whole percent: 450 against 500 gives
        // -(1 - 0.9) * 100 = -10, shown as " (-10%)", and 550 gives " (+10%)". toInt truncates
        // toward zero, so a difference under 1% hides the view.
        val discountPercent = (-(1 - price / basePrice.toFloat()) * 100).toInt()
        if (discountPercent != 0) {
            val discountSign = if (discountPercent > 0) "+" else "-"
            view.text = " ($discountSign${abs(discountPercent)}%)"
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    inner class PoolOrderViewHolder(val binding: ItemPoolOrderBinding)
        : RecyclerView.ViewHolder(binding.root) {

        init {
            // 100 matches the percent scale returned by getProgressPercent.
            binding.viewRequestProgress.max = 100
            // The client price always uses driverBackground, set once per holder. The driver side
            // switches between clientBackground and neutralBackground in bindOrder.
            binding.viewTvClientPrice.background = driverBackground

            // The callback receives the card's root view, not an order or a position.
            binding.root.setOnClickListener { onItemClick(itemView) }
        }

        val progressBar: ProgressBar
            get() = binding.viewRequestProgress

        fun bindOrder(order: TaxiOrder) {
            val addressesSize = order.addresses.size
            val firstAddress = order.addresses.getOrNull(0)
            // With one address, first and last are the same element, so both rows show it. With no
            // addresses, both rows are hidden.
            val lastAddress = order.addresses.getOrNull(addressesSize - 1)

            if (firstAddress != null) {
                binding.viewAddressFirst.visibility = View.VISIBLE
                binding.viewAddressFirst.bindAddress(0, firstAddress.displayText, firstAddress.parent)

                // Показываем расстояние
                val distanceKm = String.format("%.1f", order.distanceMeters / 1000F)
                // Meters become kilometres with one decimal in the default locale, so 2500 m gives
                // "2.5", or "2,5" where a comma is the decimal separator.
                val distanceDisplay = context.getString(R.string.order_distance_km_format, distanceKm)
                binding.viewAddressFirst.showDistance(distanceDisplay, false)
            } else {
                binding.viewAddressFirst.visibility = View.GONE
            }

            if (lastAddress != null) {
                binding.viewAddressLast.visibility = View.VISIBLE
                binding.viewAddressLast.bindAddress(addressesSize - 1, lastAddress.displayText, lastAddress.parent)
            } else {
                binding.viewAddressLast.visibility = View.GONE
            }

            // Показываем тип авто, если для заказа задан
            if (order.autoTypeId > 0) {
                // The class name comes from the list that PultSettings.getCityOrders returns. A
                // null list, no matching id or an empty name hides the row.
                val carClasses: List<CarClassModel>? = PultSettings.getCityOrders()
                val carClass = carClasses?.find { it.id == order.autoTypeId }
                val carClassText = carClass?.name

                if (!carClassText.isNullOrEmpty()) {
                    with(binding.layoutAutoType) {
                        root.visibility = View.VISIBLE
                        textAutoType.text = carClassText
                    }
                } else {
                    binding.layoutAutoType.root.visibility = View.GONE
                }
            } else {
                binding.layoutAutoType.root.visibility = View.GONE
            }

            // Holders are recycled, so each branch sets the visibility of the views it uses rather
            // than relying on a previous bind.
            if (order.status == OrderStatus.ACCEPTED) {
                binding.viewTvClientPrice.visibility = View.VISIBLE
                binding.viewTvDriverPrice.visibility = View.VISIBLE
                binding.viewDriverBackground.visibility = View.VISIBLE

                // Показываем кратности
                if (order.driversCount > 1) {
                    // The count is shown only for more than one driver, and the count also selects
                    // the plural form.
                    binding.viewDriversCount.visibility = View.VISIBLE
                    val driversCountStr = context.resources.getQuantityString(
                            R.plurals.order_drivers_count,
                            order.driversCount,
                            order.driversCount
                    )
                    binding.viewDriversCount.text = context.getString(R.string.order_drivers_count_format, driversCountStr)
                } else {
                    binding.viewDriversCount.visibility = View.GONE
                }

                // A positive driverPrice shows the driver's offer. Zero or less shows the no-price
                // placeholder on the neutral background.
                if (order.driverPrice > 0) {
                    binding.viewTvDriverPrice.text = NumberFormatter.Price(order.driverPrice).withSpaced(false).toDisplayString()
                    binding.viewTvDriverPrice.visibility = View.VISIBLE
                    binding.viewNoDriverPrice.visibility = View.GONE
                    setDiscountText(binding.viewTvDriverPricePercent, order.driverPrice, order.basePrice)
                    binding.viewDriverBackground.background = clientBackground
                } else {
                    binding.viewTvDriverPricePercent.visibility = View.GONE
                    binding.viewTvDriverPrice.visibility = View.GONE
                    binding.viewNoDriverPrice.visibility = View.VISIBLE
                    binding.viewDriverBackground.background = neutralBackground
                }

                binding.viewTvClientPrice.text = NumberFormatter.Price(order.clientPrice).withSpaced(false).toDisplayString()
                setDiscountText(binding.viewTvClientPricePercent, order.clientPrice, order.basePrice)
                binding.viewRequestProgress.visibility = View.VISIBLE
                // The bar starts at the current ttlMillis, and updatePrices moves it afterwards
                // without a rebind.
                binding.viewRequestProgress.progress = getProgressPercent(order)

                binding.viewStatusText.visibility = View.INVISIBLE

                // The flag is cleared before the animation starts, so the blink runs once per
                // highlight and not on later rebinds of this order.
                if (order.highlighted) {
                    order.highlighted = false
                    binding.viewTvClientPrice.startAnimation(blinkAnimation)
                }
            } else {
                // Any status other than ACCEPTED is shown as a settled price: the driver count and
                // progress bar are hidden and the status text appears.
                binding.viewDriversCount.visibility = View.GONE
                binding.viewRequestProgress.visibility = View.GONE
                binding.viewStatusText.visibility = View.VISIBLE
                binding.viewStatusText.setText(R.string.order_state_price_applied)

                // The client side wins only when endPrice equals clientPrice: endPrice 500 with
                // clientPrice 500 takes this branch. Any other value, even one equal to neither
                // price, is shown on the driver side.
                when (order.endPrice) {
                    order.clientPrice -> {
                        setDiscountText(binding.viewTvClientPricePercent, order.clientPrice, order.basePrice)
                        binding.viewTvClientPrice.visibility = View.VISIBLE
                        binding.viewTvClientPrice.text = NumberFormatter.Price(order.endPrice).withSpaced(false).toDisplayString()
                        // The status text is aligned right here and left in the driver branch.
                        binding.viewStatusText.gravity = Gravity.RIGHT
                        binding.viewDriverBackground.visibility = View.GONE
                        binding.viewTvDriverPricePercent.visibility = View.GONE
                    }
                    else -> {
                        setDiscountText(binding.viewTvDriverPricePercent, order.driverPrice, order.basePrice)
                        binding.viewDriverBackground.visibility = View.VISIBLE
                        binding.viewTvDriverPrice.visibility = View.VISIBLE
                        binding.viewNoDriverPrice.visibility = View.GONE
                        binding.viewTvDriverPrice.text = NumberFormatter.Price(order.endPrice).withSpaced(false).toDisplayString()
                        binding.viewStatusText.gravity = Gravity.LEFT
                        binding.viewDriverBackground.background = clientBackground
                        binding.viewTvClientPrice.visibility = View.GONE
                        binding.viewTvClientPricePercent.visibility = View.GONE
                    }
                }
            }
        }
    }
}
