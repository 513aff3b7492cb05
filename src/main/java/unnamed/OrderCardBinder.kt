/*
 * Fills an order card with data from a PurchaseInfo, and with extra rows when the value is also an
 * OrderModel. bindOrder is the entry point. It runs helpers for time, addresses, options, hint,
 * coefficient, prices, acceleration and procs, then sets the header, address line, footer and
 * divider from the visibility those steps left behind. Each row it handles is set to VISIBLE or
 * GONE on every call, intermediate address views are tagged and rebuilt, and stubs are inflated
 * once and then found by id, so a card can be bound again for another order. The object keeps no
 * state of its own; results depend on the order, settings, feature flags and server time.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.core.view.isVisible
import java.util.concurrent.TimeUnit
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.AddressView
import ru.seltetia.android.pult.ui.view.FontableTextView

/**
 * Binds an [PurchaseInfo] order to an [OrderContentView] layout.
 */
object OrderCardBinder {
    /**
     * Returns the object itself, so callers can reach it through an instance property.
     */
    val instance: OrderCardBinder get() = this


    /**
     * Builds a listener that copies the order's title into the inflated view once the hint stub
     * inflates; an inflated view that is not a TextView is left as it is.
     */
    private fun hintTextStubListener(order: PurchaseInfo) =
        ViewStub.OnInflateListener { stub, inflatedView ->
            if (inflatedView is TextView) inflatedView.text = order.title
        }

    /**
     * In LIST mode, payment chips, intermediate addresses, the hint, operator pay and acceleration
     * actions stay hidden; PREVIEW allows them.
     */
    enum class ViewMode {
        LIST,
        PREVIEW
    }

    /**
     * The order of steps matters: the header, address line, footer and price divider are derived
     * from rows set earlier in this method. hide_btn_allowed only takes effect for ILS orders.
     * on_action_click gets taps on acceleration actions; when it is null those taps do nothing.
     */
    fun bindOrder(
        order: PurchaseInfo,
        view: OrderContentView,
        mode: ViewMode,
        hide_btn_allowed: Boolean = false,
        on_action_click: ActionListener? = null,
    ) {
        val ctx = view.root.context
        // Read once per bind; it controls both the ILS enable row and whether the ILS time label
        // is skipped below.
        val show_time_for_ils = FeatureFlags.isEnabled(FeatureFlags.Feature.ILS_HIDE_ORDER_TIME)
        val color_normal = ctx.getColor(R.color.ils_value)

        // Paid tag & enable row
        view.paidView.visibility = if (order.isPaid) View.VISIBLE else View.GONE

        // An ILS order shows the enable row only when the flag is on; any other enabled order
        // always shows it.
        if (order.isEnabled && (order.statusInfo != OrderType.ILS || show_time_for_ils)) {
            view.enableRow.root.visibility = View.VISIBLE
        } else {
            view.enableRow.root.visibility = View.GONE
        }

        // Time
        if (order.statusInfo == OrderType.ILS && show_time_for_ils) {
            view.viewOpcTvTime.visibility = View.GONE
        } else {
            bindTime(view.viewOpcTvTime, order)
        }

        // Rating / class - show for ILS always, for other types based on settings
        if (order.statusInfo != OrderType.ILS && !PultSettings.ordersPoolShowTypeAuto.isEnabled()) {
            view.ratingRow.root.visibility = View.GONE
        } else {
            view.ratingRow.root.visibility = View.VISIBLE
            view.ratingRow.ratingText.text = CardTypes.getTypeName(order.rating)
        }

        // ETA (distance & time)
        // Not shown for BOOK orders and for preorders whose time passed more than 2 hours ago
        val show_ETA = order.statusInfo != OrderType.PRE_ORDERS ||
                ServerTime.getServerTimeMillis() - order.calendar.timeInMillis <= TimeUnit.HOURS.toMillis(2)
        // Distance comes from order.rate, and zero or below hides the row. For a preorder timed at
        // 10:00 and bound at 12:30, 2.5 h have passed, so show_ETA is false and the row hides; at
        // 11:59 it would still show.
        val distance = order.rate
        if (distance <= 0f || order.statusInfo == OrderType.BOOK || !show_ETA) {
            view.viewOpcTvDistance.visibility = View.GONE
        } else {
            view.viewOpcTvDistance.visibility = View.VISIBLE
            // String.format uses the default locale, so 3.456 shows as "3.5" or "3,5" depending on
            // the device.
            val distStr = String.format("%.1f", distance)
            val prefix = ctx.getString(R.string.distance_prefix, distStr)
            // A positive level adds a second line with the spoken minutes, coloured by a span over
            // that substring; otherwise only the distance prefix is shown.
            if (order.level > 0) {
                val etaMins = NumberFormatter.TimeFormatter.formatMinutesSpoken(ctx, order.level)
                val fullText = "$prefix\n$etaMins"
                SpannableBuilder(view.viewOpcTvDistance)
                    .withSpan(SpannableBuilder.styled(color_normal, arrayOf(etaMins)))
                    .setText(fullText)
            } else {
                view.viewOpcTvDistance.text = prefix
            }
        }

        // Must follow the paid tag, enable row, time, rating and distance steps; if all of them
        // are gone, the header collapses too.
        view.viewOpcHeader.visibility = if (view.viewOpcHeader.hasVisibleChildren()) View.VISIBLE else View.GONE

        // Addresses
        bindAddresses(view, order, mode)

        // Options / Hint
        bindOptions(view, order)
        bindHint(view, order, mode)

        // Uses isHintVisible rather than the hint view, because the stub may not be inflated yet;
        // it must run after bindOptions has set optionsView.
        view.viewOpcLineAddresses.visibility = if (view.optionsView.visibility == View.VISIBLE || isHintVisible(order, mode)) View.VISIBLE else View.GONE

        bindCoefficient(view, order)

        // Prices
        bindPrices(view, order, mode)
        // The tag is hidden only for TariffType.NONE; every other currency value shows it.
        view.viewOpcTagByTaximeter.root.visibility = if (order.currency == TariffType.NONE) View.GONE else View.VISIBLE

        // Acceleration
        bindAcceleration(order, view, mode, on_action_click)

        // Proc details, operator pay and finish time exist only on OrderModel, so for other
        // PurchaseInfo types those rows are hidden.
        val order_model = order as? OrderModel

        // Proc details row
        if (order_model != null) {
            bindProcs(order_model.procDetails, view.viewOpcProc)
        } else {
            view.viewOpcProc.root.visibility = View.GONE
        }

        // Operator pay row (preview only)
        val need_operator_pay =
            mode == ViewMode.PREVIEW
                    && order_model != null
                    && order_model.operPay > 0
                    && order_model.driverPrice <= 0

        // Needs PREVIEW mode, an OrderModel, a positive operPay and a driverPrice of zero or
        // below; if any of these fails, the row is hidden.
        if (need_operator_pay) {
            view.viewOpcTvOperPay.visibility = View.VISIBLE
            // The label is built from the option bits of stateFlags and is empty when none of
            // those bits is set.
            val label = describeOrderOptions(view.root.context, order_model!!)
            view.viewOpcTvOperPay.setLabelValue(
                label,
                NumberFormatter.Price(order_model.operPay).format()
            )
        } else {
            view.viewOpcTvOperPay.visibility = View.GONE
        }

        // Confirm and footer
        val cond_confirm = order.statusInfo == OrderType.BOOK && order_model != null && order_model.finishTime != null
        if (cond_confirm) {
            // A deadline later today shows only the time; a deadline on any other day shows date
            // and time, both in the device time zone.
            val finish_time_str = if (DateUtils.getDayRelation(order_model!!.finishTime!!) == DateUtils.DayRelation.TODAY) {
                DateFormats.getShortTimeFormat().formatWithZone(order_model.finishTime!!, ServerTime.getDeviceTimeZone())
            } else {
                DateFormats.getDateTimeFormat().formatWithZone(order_model.finishTime!!, ServerTime.getDeviceTimeZone())
            }
            view.viewOpcTvTimeToConfirmBook.visibility = View.VISIBLE
            view.viewOpcTvTimeToConfirmBook.text = ctx.getString(
                R.string.confirm_time_sub,
                finish_time_str
            )
        } else {
            view.viewOpcTvTimeToConfirmBook.visibility = View.GONE
        }
        // Hide order button
        view.viewOpcBtnHide.visibility = if (order.statusInfo == OrderType.ILS && hide_btn_allowed) View.VISIBLE else View.GONE

        // Computed after both of its children are set, so it sees their final state.
        view.viewOpcLineFooter.visibility = if (view.viewOpcTvTimeToConfirmBook.isVisible || view.viewOpcBtnHide.isVisible) View.VISIBLE else View.GONE

        // Divider visibility logic
        val accel_above_divider_visible = view.viewOpcCommonCoeff.visibility == View.VISIBLE ||
                view.viewOpcTotalPrice.visibility == View.VISIBLE ||
                view.orderOpcAccelerationTvClientPrice2.visibility == View.VISIBLE
        // These rows are set by bindPrices, bindProcs, the operator pay step, the footer step and
        // views this object does not touch, such as viewOpcTvCalculatingFrom.
        val generic_below_divider_visible =
            view.viewOpcTagByTaximeter.root.visibility == View.VISIBLE ||
                    view.viewOpcTvKmMinPrice.visibility == View.VISIBLE ||
                    view.viewOpcProc.root.visibility == View.VISIBLE ||
                    view.viewOpcTvOperPay.visibility == View.VISIBLE ||
                    view.viewOpcTvCalculatingFrom.visibility == View.VISIBLE ||
                    view.viewOpcLineFooter.visibility == View.VISIBLE

        // The divider needs something visible on both sides. For example, a total price with every
        // row below it gone leaves the divider hidden, so it must be the last step.
        view.viewOpcLineBelowPrice.visibility = if (accel_above_divider_visible && generic_below_divider_visible) View.VISIBLE else View.GONE
    }

    // =====================  Binding helpers  =====================

    private fun isHintVisible(order: PurchaseInfo, mode: ViewMode): Boolean =
        order.title.isNotEmpty() && mode == ViewMode.PREVIEW

    /**
     * The first and last items go into fixed views. Items in between are created as new
     * AddressViews in PREVIEW and inserted after the placeholder found in root.
     */
    private fun bindAddresses(view: OrderContentView, order: PurchaseInfo, mode: ViewMode) {
        val count = order.items.size
        val firstItem = order.items.getOrNull(0)
        // With a single item, lastItem is null, so the last view hides instead of repeating the
        // first address.
        val lastItem = if (order.items.size > 1) order.items.getOrNull(count - 1) else null

        firstItem?.let {
            view.viewOpcAddressFirst.visibility = View.VISIBLE
            // The index passed is the item's position in the list; the last view gets count - 1.
            view.viewOpcAddressFirst.bindAddress(0, it.displayText, it.parent)
        } ?: run { view.viewOpcAddressFirst.visibility = View.GONE }

        lastItem?.let {
            view.viewOpcAddressLast.visibility = View.VISIBLE
            view.viewOpcAddressLast.bindAddress(count - 1, it.displayText, it.parent)
        } ?: run { view.viewOpcAddressLast.visibility = View.GONE }

        // Intermediate addresses
        for (i in view.root.childCount - 1 downTo 0) {
            if (view.root.getChildAt(i).getTag(R.id.addressIntermediatePlaceholder) == true) view.root.removeViewAt(i)
        }
        // Only PREVIEW with three or more items; with 4 items, the items at indices 1 and 2 are
        // inserted.
        if (mode == ViewMode.PREVIEW && count > 2) {
            // find the "intermediate placeholder" in root
            var insert_index = -1
            var stub_layout_data: ViewGroup.LayoutParams? = null
            for (i in 0 until view.root.childCount) {
                val v = view.root.getChildAt(i)
                // The placeholder is found by id, and its layout params are reused for the
                // inserted views. If root has no such child, nothing is inserted.
                if (v.id == R.id.addressIntermediatePlaceholder) {
                    insert_index = i
                    stub_layout_data = v.layoutParams
                    break
                }
            }

            if (insert_index >= 0) {
                for (idx in 1 until count - 1) {
                    val addr = order.items.getOrNull(idx) ?: continue
                    val address_view = AddressView(view.root.context)
                    // This tag is what the removal loop above looks for on the next bind.
                    address_view.setTag(R.id.addressIntermediatePlaceholder, true)
                    address_view.bindAddress(idx, addr.displayText, addr.parent)
                    // The pre-increment places each view right after the previous one, keeping
                    // item order: with the placeholder at child 5, the views go to 6 and 7.
                    view.root.addView(address_view, ++insert_index, stub_layout_data)
                }
            }
        }
    }

    /**
     * The coefficient row shows only for an OrderModel whose surcharge ratio is above 1. The info
     * icon and click also need a price above 1.0 and a positive count.
     */
    private fun bindCoefficient(view: OrderContentView, order: PurchaseInfo) {
        val common_koeff = (order as? OrderModel)?.getSurchargeRatio()
        if (common_koeff != null && common_koeff > 1f) {
            view.viewOpcCommonCoeff.visibility = View.VISIBLE
            view.viewOpcCommonCoeff.setCoefficient(common_koeff)
        } else {
            view.viewOpcCommonCoeff.visibility = View.GONE
        }

        // price and count may be null; when present, they go to the dialog as finalPrice and
        // totalTimeSec.
        val final_summ = order.price
        val time = order.count

        if (common_koeff != null
            && common_koeff > 1f
            && final_summ != null
            && final_summ > 1.0
            && time != null
            && time > 0
        ) {
            view.viewOpcCommonCoeff.showInfoIcon()
            // The listener captures this bind's values. The else branch clears it, so a reused
            // view cannot open the dialog with an earlier order's numbers.
            view.viewOpcCommonCoeff.setOnClickListener { clicked_view ->
                onCoefficientClick(final_summ, time, common_koeff, clicked_view)
            }
        } else {
            view.viewOpcCommonCoeff.hideInfoIcon()
            view.viewOpcCommonCoeff.setOnClickListener(null)
        }
    }

    /**
     * Acts only in PREVIEW with a non-empty title. A ViewStub's parent becomes null once it has
     * inflated, so the parent check tells first inflation apart from a later bind.
     */
    private fun bindHint(view: OrderContentView, order: PurchaseInfo, mode: ViewMode) {
        if (isHintVisible(order, mode)) {
            if (order.title.isNotEmpty()) {
                // The stub is already inflated, so the text view is looked up by id in root and
                // updated directly.
                if (view.hintStub.parent == null) {
                    // Stub is already inflated: update the inflated view directly
                    (view.root.findViewById<TextView>(R.id.hippodromInfoTextView))?.let {
                        it.text = order.title
                    }
                } else {
                    // The listener is set before inflate() so the text is filled in during
                    // inflation.
                    view.hintStub.setOnInflateListener(hintTextStubListener(order))
                    view.hintStub.inflate()
                }
            } else {
                if (view.hintStub.parent == null) {
                    (view.root.findViewById<TextView>(R.id.hippodromInfoTextView))?.let {
                        it.isVisible = false
                    }
                }
            }
        }
    }

    /**
     * Joins the names of city tariffs whose id is in order.ids, in cityTariffs order, with " | ".
     * For example, tariffs A(1), B(2), C(3) and ids [3, 1] give "A | C". If cityTariffs is null or
     * nothing matches, the result is empty and the row hides.
     */
    private fun bindOptions(view: OrderContentView, order: PurchaseInfo) {
        val tariff_optimal =
            if (order.ids.isNotEmpty()) {
                PultSettings.cityTariffs?.filter {
                    order.ids.contains(it.id)
                }?.joinToString(" | ") { it.name } ?: ""
            } else ""

        if (tariff_optimal.isNotEmpty()) {
            view.optionsView.visibility = View.VISIBLE
            view.optionsView.text = tariff_optimal
        } else {
            view.optionsView.visibility = View.GONE
        }
    }

    /**
     * Enabled orders show only the plain time, in the overdue colour, when RUSH_ORDER_SHOW_TIME is
     * on, and hide it otherwise. Other orders always show the time plus a subtext: how late it is,
     * or when it happens.
     */
    private fun bindTime(outView: FontableTextView, order: PurchaseInfo) {
        val ctx = outView.context
        val show_time_for_ils = FeatureFlags.isEnabled(FeatureFlags.Feature.RUSH_ORDER_SHOW_TIME)

        val color_normal = ctx.getColor(R.color.order_card_time_normal)
        val color_late = ctx.getColor(R.color.color_order_card_time_overdue)

        if (order.isEnabled) {
            if (show_time_for_ils) {
                outView.visibility = View.VISIBLE
                // Here the overdue colour is used whether or not the time has passed.
                outView.setDrawableTint(color_late)
                outView.setTextColor(color_late)
                outView.text =
                    DateFormats.getShortTimeFormat().formatWithZone(order.calendar, ServerTime.getDeviceTimeZone())
            } else {
                outView.visibility = View.GONE
            }
        } else {
            outView.visibility = View.VISIBLE
            val time_str: String
            val sub_text_str: String
            val time_info_str: String

            // Overdue means server time is past order.calendar; the else branch handles the
            // future.
            if (ServerTime.getServerTimeMillis() > order.calendar.timeInMillis) {
                // OVERDUE
                outView.setDrawableTint(color_late)
                outView.setTextColor(color_late)

                time_str = DateFormats.getShortTimeFormat().formatWithZone(order.calendar, ServerTime.getDeviceTimeZone())

                // The gap is in whole seconds, truncated; 90 500 ms late gives 90, which is passed
                // to formatMinutesSpoken.
                val late_seconds = ((ServerTime.getServerTimeMillis() - order.calendar.timeInMillis) / 1000).toInt()
                val late_minutes = NumberFormatter.TimeFormatter.formatMinutesSpoken(outView.context, late_seconds)
                val overdue_time_str = ctx.getString(R.string.concat_overdue_time, late_minutes)
                sub_text_str = overdue_time_str

                time_info_str = ctx.getString(R.string.concat_time, time_str, overdue_time_str)
            } else {
                // NOT OVERDUE
                outView.setDrawableTint(color_normal)
                outView.setTextColor(color_normal)

                time_str = DateFormats.getShortTimeFormat().formatWithZone(order.calendar, ServerTime.getDeviceTimeZone())

                // For a future time, TOMORROW shows a word, TODAY shows the seconds remaining
                // until the order, and any other day shows the date in the device time zone.
                val relation = DateUtils.getDayRelation(order.calendar)
                val day_time_str =
                    when (relation) {
                        DateUtils.DayRelation.TOMORROW -> ctx.getString(R.string.tomorrow)
                        DateUtils.DayRelation.TODAY -> {
                            // Remaining seconds to the order time, truncated the same way as the
                            // overdue gap above.
                            val late_seconds = ((order.calendar.timeInMillis - ServerTime.getServerTimeMillis()) / 1000).toInt()
                            val late_minutes = NumberFormatter.TimeFormatter.formatMinutesSpoken(outView.context, late_seconds)
                            ctx.getString(R.string.after_time, late_minutes)
                        }
                        else ->
                            DateFormats.getDateFormat().formatWithZone(order.calendar, ServerTime.getDeviceTimeZone())
                    }
                sub_text_str = day_time_str
                time_info_str = ctx.getString(R.string.concat_time, time_str, day_time_str)
            }

            // The span shrinks only the subtext inside the full string to 80% of the view's text
            // size; for example, 20 px becomes 16 px.
            SpannableBuilder(outView)
                .withSpan(SpannableBuilder.sized(arrayOf(sub_text_str), (outView.textSize * 0.8).toInt()))
                .setText(time_info_str)
        }
    }

    /**
     * The total uses seats when the driver-price flag is on and seats is positive, and priority
     * otherwise. For example, flag on, seats 0 and priority 450 give 450. A value of zero or below
     * hides the row.
     */
    private fun bindPrices(view: OrderContentView, order: PurchaseInfo, mode: ViewMode) {
        val ctx = view.root.context
        // Total price row
        val total_final_value =
            if (FeatureFlags.Feature.SHOW_DRIVER_PRICE_INSTEAD_OF_CLIENT_PRICE.isEnabled && order.seats > 0) {
                order.seats
            } else {
                order.priority
            }

        if (total_final_value > 0) {
            view.viewOpcTotalPrice.visibility = View.VISIBLE
            view.viewOpcTotalPrice.text = NumberFormatter.Price(total_final_value)
                .withApproximation(order.currency)
                .format()
        } else view.viewOpcTotalPrice.visibility = View.GONE

        // Payments
        var payment_1 = order.firstOwner
        var payment_2 = order.secondOwner
        // When both payment types are equal, only one chip is shown: the second becomes UNKNOWN,
        // which hides it.
        if (payment_2 == payment_1) payment_2 = PaymentType.UNKNOWN

        // In LIST mode, both chips are hidden whatever the payment types are.
        if (mode == ViewMode.LIST) {
            view.viewOpcPayment1.visibility = View.GONE
            view.viewOpcPayment2.visibility = View.GONE
        } else {
            if (payment_1 != PaymentType.UNKNOWN) {
                view.viewOpcPayment1.visibility = View.VISIBLE
                view.viewOpcPayment1.setPaymentType(payment_1)
            } else view.viewOpcPayment1.visibility = View.GONE

            if (payment_2 != PaymentType.UNKNOWN) {
                view.viewOpcPayment2.visibility = View.VISIBLE
                view.viewOpcPayment2.setPaymentType(payment_2)
            } else view.viewOpcPayment2.visibility = View.GONE
        }


        // km/min price for taxometer
        val order_model = order as? OrderModel
        // Needs an OrderModel and the km/min option. The parts are joined with ", ", so per-minute
        // 10 and per-km 25 give the minute text, a comma, then the km text. Testers get an extra
        // debug line.
        if (order_model != null && PultSettings.OptionSettings.kmMinPriceOption().isEnabled()) {
            var str = ""

            if (order_model.pricePerMinute > 0) {
                str += ctx.getString(R.string.min_price, NumberFormatter.Price(order_model.pricePerMinute).format())

            }
            if (order_model.pricePerKm > 0) {
                val cost_str = NumberFormatter.Price(order_model.pricePerKm).format()
                val cost_concat = ctx.getString(R.string.km_price, cost_str)
                if (str.isNotEmpty()) str += ", "
                str += cost_concat
            }

            // The debug line is added after a newline only when there is text before it, so a
            // tester with no prices sees just the debug line.
            if (RealtimeSettingsManager.TesterRegistry.hasRole(RealtimeSettingsManager.TesterRegistry.UserRole.TESTER)) {
                if (str.isNotEmpty()) str += "\n"
                str += "min=${(order_model.totalTimeSec / 60)} km=${order_model.totalDistKm} dr_pr=${order_model.driverPrice} cl_pr=${order_model.totalCost}"
            }

            if (str.isNotEmpty()) {
                view.viewOpcTvKmMinPrice.visibility = View.VISIBLE
                view.viewOpcTvKmMinPrice.text = str
            } else view.viewOpcTvKmMinPrice.visibility = View.GONE
        } else view.viewOpcTvKmMinPrice.visibility = View.GONE
    }

    /**
     * The acceleration block is hidden entirely unless the order is an OrderModel with a positive
     * accelClientPrice. When the client has agreed, the client price gets a check icon and label
     * and the driver addon hides. Otherwise, the driver addon shows only when it is positive.
     */
    fun bindAcceleration(
        order: PurchaseInfo,
        view: OrderContentView,
        mode: ViewMode,
        on_action_click: ActionListener?,
    ) {
        val order_model = order as? OrderModel
        if (order_model == null || order_model.accelClientPrice <= 0) {
            view.accelLayout.visibility = View.GONE
            view.orderOpcAccelerationTvClientPrice2.visibility = View.GONE
            return
        }
        view.accelLayout.visibility = View.VISIBLE
        view.orderOpcAccelerationTvClientPrice2.visibility = View.VISIBLE

        // client price
        val active_price = order_model.getActivePrice()
        // The same "+ price" string from getActivePrice fills both client price views.
        val active_price_str = "+ ${NumberFormatter.Price(active_price).format()}"
        view.orderOpcAccelerationTvClientPrice2.text = active_price_str

        if (order_model.accelClientAgree) {
            view.orderOpcAccelerationTvClientPrice.setDrawableResources(R.drawable.ic_done_green_24dp)
            val text = "${view.root.context.getString(R.string.agreed_to_client)} $active_price_str"
            view.orderOpcAccelerationTvClientPrice.text = text
        } else {
            view.orderOpcAccelerationTvClientPrice.clearLeftDrawable()
            view.orderOpcAccelerationTvClientPrice.text = active_price_str
        }

        // driver price
        if (order_model.accelClientAgree) {
            view.accelDriverPriceView.visibility = View.GONE
        } else {
            if (order_model.accelDriverPrice > 0) {
                view.accelDriverPriceView.visibility = View.VISIBLE
                view.accelDriverPriceView.text = view.root.context.getString(
                    R.string.driver_addon_price,
                    "+${NumberFormatter.Price(order_model.accelDriverPrice).format()}"
                )
            } else {
                view.accelDriverPriceView.visibility = View.GONE
            }
        }

        // Actions (preview of inactive orders only)
        if (!order.isActive && mode == ViewMode.PREVIEW && !PultSettings.OptionSettings.hideAccelActionsOption().isEnabled()) {
            if (view.accelActionsStub.parent != null) {
                // The listener captures this order and click listener, so the first inflation
                // binds with them.
                view.accelActionsStub.setOnInflateListener { stub, inflated ->
                    onActionsInflated(order, view, on_action_click, stub, inflated)
                }
                view.accelActionsStub.inflate()
            } else {
                val actions_view = view.root.findViewById<View>(R.id.view_opc_acc_actions)
                bindAccelerationActions(on_action_click, order_model, actions_view)
            }
        }
    }

    /**
     * Reached only through the inflate listener set in bindAcceleration, after its OrderModel
     * check, so the cast holds. The inflated id is added to actionsGroup's referenced ids once, so
     * the group also covers the new view; the contains check prevents duplicates.
     */
    private fun onActionsInflated(
        order: PurchaseInfo,
        view: OrderContentView,
        action_listener: ActionListener?,
        stub: ViewStub?,
        inflatedView: View?,
    ) {
        val order_model = order as OrderModel
        bindAccelerationActions(action_listener, order_model, inflatedView!!)

        val current_refs = view.actionsGroup.referencedIds
        if (!current_refs.contains(R.id.view_opc_acc_actions)) {
            view.actionsGroup.referencedIds = current_refs + R.id.view_opc_acc_actions
        }
    }

    /**
     * Exactly one of three boxes shows: agreed (tap executes the order), driver addon (tap edits
     * the price), or neither (tap also edits the price).
     */
    private fun bindAccelerationActions(
        action_listener: ActionListener?,
        order: OrderModel,
        action_container: View,
    ) {
        val ctx = action_container.context
        // The base is the total without the client's acceleration. For example, totalCost 600 and
        // accelClientPrice 100 give 500, and with an accelDriverPrice of 50 the box shows 550.
        val price = order.totalCost - order.accelClientPrice

        val binding = AccelerationActionsBinding.bind(action_container)

        // The "no addon" fill is used exactly when the third branch below runs.
        val needShowAsNoAddon = !order.accelClientAgree && order.accelDriverPrice <= 0
        val colorRes = if (needShowAsNoAddon) R.color.fill_no_addon else R.color.fill_addon

        // Builds an arrow background pointing top-right, with a 6 dp corner and an 8 dp offset
        // converted to pixels; it is applied once, after the branch has chosen the box.
        val addBg: () -> Unit = {
            action_container.setBackground(
                ArrowDrawable.create(ctx, ArrowDrawable.ArrowGravity.TOP_RIGHT)
                    .setColor2(ctx.getColor(colorRes))
                    .setCornerRadius(DisplayUtils.intDpToPixels(ctx, 6).toFloat())
                    .setOffset(DisplayUtils.intDpToPixels(ctx, 8))
                    .build()
            )
        }

        if (order.accelClientAgree) {
            binding.noAddonBox.visibility = View.GONE
            binding.addonBox.visibility = View.GONE
            binding.agreedBox.visibility = View.VISIBLE
            val total_agreed = price + order.accelDriverPrice
            binding.agreedText.text = NumberFormatter.Price(total_agreed).format()

            action_container.setOnClickListener { v ->
                onExecuteClick(action_listener, v)
            }
        } else if (order.accelDriverPrice > 0) {
            binding.noAddonBox.visibility = View.GONE
            binding.addonBox.visibility = View.VISIBLE
            binding.agreedBox.visibility = View.GONE
            val total_prev = price + order.accelDriverPrice
            binding.addonText.text = NumberFormatter.Price(total_prev).format()

            action_container.setOnClickListener { v ->
                onEditPriceClick(action_listener, v)
            }
        } else {
            binding.noAddonBox.visibility = View.VISIBLE
            binding.addonBox.visibility = View.GONE
            binding.agreedBox.visibility = View.GONE

            action_container.setOnClickListener { v ->
                onEditPriceFallbackClick(action_listener, v)
            }
        }

        addBg.invoke()
    }

    /**
     * Each of the four label/value rows shows when its pair exists. Null procs, or a type
     * buildProcPairs does not handle, hides the whole row.
     */
    fun bindProcs(procs: OrderModel.ProcDetails?, view: OrderProcRowBinding) {
        val ctx = view.root.context
        val pairs = buildProcPairs(ctx, procs)
        if (pairs != null) {
            val base_proc = pairs.baseProc
            if (base_proc != null) {
                view.baseProcView.visibility = View.VISIBLE
                view.baseProcView.setLabelValue(base_proc.first, base_proc.second)
            } else {
                view.baseProcView.visibility = View.GONE
            }
            val base_fix = pairs.baseFix
            if (base_fix != null) {
                view.baseFixView.visibility = View.VISIBLE
                view.baseFixView.setLabelValue(base_fix.first, base_fix.second)
            } else {
                view.baseFixView.visibility = View.GONE
            }
            val franch_proc = pairs.franchProc
            if (franch_proc != null) {
                view.franchProcView.visibility = View.VISIBLE
                view.franchProcView.setLabelValue(franch_proc.first, franch_proc.second)
            } else {
                view.franchProcView.visibility = View.GONE
            }
            val franch_fix = pairs.franchFix
            if (franch_fix != null) {
                view.franchFixView.visibility = View.VISIBLE
                view.franchFixView.setLabelValue(franch_fix.first, franch_fix.second)
            } else {
                view.franchFixView.visibility = View.GONE
            }

            // The parents are checked after their children are set, and the root after its
            // parents, so each hasVisibleChildren check sees the final state.
            view.viewProcBaseParent.visibility = if (view.viewProcBaseParent.hasVisibleChildren()) View.VISIBLE else View.GONE
            view.viewFixBaseParent.visibility = if (view.viewFixBaseParent.hasVisibleChildren()) View.VISIBLE else View.GONE

            // The whole row is shown only if any of its parts is visible
            val has_visible = view.root.hasVisibleChildren()
            if (has_visible) {
                // The decrease background is used when every delta is zero or below; BASE details
                // always get the increase background, since their allDecrease is false.
                view.root.setBackgroundResource(if (pairs.allDecrease) R.drawable.bg_proc_decrease else R.drawable.bg_proc_increase)
            }
            view.root.visibility = if (has_visible) View.VISIBLE else View.GONE
        } else {
            view.root.visibility = View.GONE
        }
    }

    /**
     * Each pair holds a label and a formatted value; a null pair hides that row.
     */
    class ProcPairs(
        val baseProc: Pair<String, String>?,
        val baseFix: Pair<String, String>?,
        val franchProc: Pair<String, String>?,
        val franchFix: Pair<String, String>?,
        val allDecrease: Boolean,
    )

    /**
     * Bits 23, 24 and 25 map to the option_lady, option_wb and option_talkative strings, joined
     * with " + " in that order. For example, bits 23 and 25 give those two labels; no set bits
     * give an empty string.
     */
    fun joinOptionNames(context: Context, orderOptsW2: Long): String {
        val names = mutableListOf<String>()
        if (BitOps.isBitSet(orderOptsW2, 23)) {
            names += context.getString(R.string.option_lady)
        }
        if (BitOps.isBitSet(orderOptsW2, 24)) {
            names += context.getString(R.string.option_wb)
        }
        if (BitOps.isBitSet(orderOptsW2, 25)) {
            names += context.getString(R.string.option_talkative)
        }
        return names.joinToString(" + ")
    }

    /**
     * Used for the operator pay label; it reads the option bits from stateFlags.
     */
    fun describeOrderOptions(context: Context, order: OrderModel): String =
        joinOptionNames(context, order.stateFlags)

    /**
     * BASE always yields both base rows, and yields franchise rows when their exists flags are
     * set, even for zero values. DELTA yields only the non-zero values, with the label chosen by
     * sign: a proc of -5.0 gets the discount label. Any other type, or null procs, returns null.
     */
    fun buildProcPairs(
        context: Context,
        procs: OrderModel.ProcDetails?,
    ): ProcPairs? {
        if (procs == null) return null

        return when (procs.type) {
            OrderModel.ProcDetails.ProcType.BASE -> {
                ProcPairs(
                    baseProc =
                        Pair(
                            context.getString(R.string.base_proc_name),
                            "${NumberFormatter.formatDoubleSmart(procs.proc)}%"
                        ),
                    baseFix =
                        Pair(
                            context.getString(R.string.base_fix_proc_name),
                            "${NumberFormatter.Price(procs.fix).format()}"
                        ),
                    franchProc =
                        if (procs.franchProcExists)
                            Pair(
                                context.getString(R.string.franchise_proc_name),
                                "${NumberFormatter.formatDoubleSmart(procs.franchProc)}%"
                            )
                        else null,
                    franchFix =
                        if (procs.franchFixExists)
                            Pair(
                                context.getString(R.string.franchise_fix_proc_name),
                                "${NumberFormatter.Price(procs.franchFix).format()}"
                            )
                        else null,
                    allDecrease = false,
                )
            }
            // Here allDecrease is true when all four values are zero or below, which includes the
            // case where all four are zero.
            OrderModel.ProcDetails.ProcType.DELTA -> {
                val base_proc =
                    if (procs.proc == 0.0) null else
                        Pair(
                            if (procs.proc < 0) context.getString(R.string.proc_discount_name)
                            else context.getString(R.string.proc_increase_name),
                            "${NumberFormatter.formatDoubleSmart(procs.proc)}%"
                        )

                val base_fix =
                    if (procs.fix == 0) null else
                        Pair(
                            if (procs.fix < 0) context.getString(R.string.fix_discount_name)
                            else context.getString(R.string.fix_increase_name),
                            "${NumberFormatter.Price(procs.fix).format()}"
                        )

                val franch_proc =
                    if (procs.franchProc == 0.0) null else
                        Pair(
                            if (procs.franchProc < 0) context.getString(R.string.franch_proc_discount_name)
                            else context.getString(R.string.franch_proc_increase_name),
                            "${NumberFormatter.formatDoubleSmart(procs.franchProc)}%"
                        )
                val franch_fix =
                    if (procs.franchFix == 0) null else
                        Pair(
                            if (procs.franchFix < 0) context.getString(R.string.franch_fix_discount_name)
                            else context.getString(R.string.franch_fix_increase_name),
                            "${NumberFormatter.Price(procs.franchFix).format()}"
                        )

                ProcPairs(
                    baseProc = base_proc,
                    baseFix = base_fix,
                    franchProc = franch_proc,
                    franchFix = franch_fix,
                    allDecrease =
                        procs.proc <= 0 && procs.fix <= 0 &&
                                procs.franchProc <= 0 && procs.franchFix <= 0
                )
            }
            else -> null
        }
    }

    // ----------------------  ActionListener & click handlers  ----------------------

    interface ActionListener {
        /**
         * Called on taps in the acceleration action box with the chosen action.
         */
        fun onActionSelected(action: ActionType)
    }

    /**
     * EXECUTE_ORDER comes from the agreed box; EDIT_ACC_PRICE comes from both the addon box and
     * the no-addon box.
     */
    enum class ActionType {
        EDIT_ACC_PRICE,
        EXECUTE_ORDER,
    }

    /**
     * Opens a new details dialog on each tap, with the values captured when the card was bound.
     */
    private fun onCoefficientClick(
        finalPrice: Double,
        totalTimeSec: Int,
        coefficient: Float,
        view: View,
    ) {
        val ctx = view.context
        CoefficientsDetailsDialog(ctx).show(finalPrice, totalTimeSec, coefficient)
    }

    /**
     * With a null listener, the tap is ignored.
     */
    private fun onExecuteClick(listener: ActionListener?, view: View) {
        listener?.onActionSelected(ActionType.EXECUTE_ORDER)
    }

    private fun onEditPriceClick(listener: ActionListener?, view: View) {
        listener?.onActionSelected(ActionType.EDIT_ACC_PRICE)
    }

    /**
     * Sends the same action as onEditPriceClick, but is reached from the no-addon box.
     */
    private fun onEditPriceFallbackClick(listener: ActionListener?, view: View) {
        listener?.onActionSelected(ActionType.EDIT_ACC_PRICE)
    }
}
