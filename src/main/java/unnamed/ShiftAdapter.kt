/*
 * Shows paid shifts in a RecyclerView, either as offers or as bought shifts. setShifts sorts
 * available shifts ahead of unavailable ones and puts one header row before the first unavailable
 * shift. getItemViewType and onCreateViewHolder map header rows to the separator layout and every
 * other row to the shift card. onBindViewHolder fills a card from its model and hides rows whose
 * values are absent. It uses the accent colour for unavailable offers and, in bought mode, picks
 * the card background with isShiftActive against server time. The buy callback fires from a card's
 * highlight view.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.ui.view.FontableTextView
import java.util.Calendar

class ShiftAdapter(private val context: Context, private val type: ListMode, val onBuyClick: ((View) -> Unit)? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * OFFERS shows rating requirements, the buy highlight and accent colouring; BOUGHT shows an
     * active or inactive background and can hide the price row.
     */
    enum class ListMode {
        OFFERS, BOUGHT
    }

    /**
     * Common base so that data can hold header rows and shift rows in one positional list.
     */
    open class ListItem

    class HeaderItem(@StringRes val textRes: Int) : ListItem()

    class ShiftItem(val shift: PaidShiftModel) : ListItem()

    /**
     * Holds no cached views; onBindViewHolder casts its itemView to TextView to set the header
     * text.
     */
    class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Any row that is not a HeaderItem gets shiftViewType, so these two ids cover every position.
     */
    private var shiftViewType = 0
    private val headerViewType = 1

    private val inflater = LayoutInflater.from(context)
    /**
     * Flat list that defines adapter positions; setShifts rebuilds it and the binding code reads
     * neighbours from it.
     */
    private val data = ArrayList<ListItem>()
    /**
     * Both colours are resolved once at construction. The default colour is for available or
     * bought shifts, and the accent colour is for unavailable offers.
     */
    private val defaultTextColor = ColorResolver.getColor(context, R.color.clr)
    private val accentTextColor = ColorResolver.getColor(context, R.color.clr_e8)

    /**
     * Compares negated availability, and false sorts before true, so available shifts come first.
     * For example, available A and unavailable B give false against true, so A precedes B.
     * sortedWith is stable, so the input order holds inside each group.
     */
    private class ShiftComparator: Comparator<PaidShiftModel> {
        override fun compare(o1: PaidShiftModel, o2: PaidShiftModel): Int {
            return compareValues(!o1.isAvailable, !o2.isAvailable)
        }
    }

    fun setShifts(shifts: List<PaidShiftModel>) {
        data.clear()

        // Ensures only one header is inserted however many shifts are unavailable.
        var separatorAdded = false
        for (shift in shifts.sortedWith(ShiftComparator())) {
            // The sort puts unavailable shifts last, so the first one marks the boundary. For
            // example, [available, unavailable, unavailable] becomes shift, header, shift, shift.
            // With no unavailable shift there is no header, and with only unavailable shifts the
            // header is at position 0.
            if (!shift.isAvailable && !separatorAdded) {
                data.add(HeaderItem(R.string.paid_shifts_separator_title))
                separatorAdded = true
            }

            data.add(ShiftItem(shift))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]

        when (item) {
            is ShiftItem -> {
                // Skips binding if a shift row was given a holder of the wrong type.
                if (holder !is ShiftViewHolder) {
                    return
                }

                val shift = item.shift

                if (shift.name.isNotEmpty()) {
                    holder.titleText.visibility = View.VISIBLE
                    holder.titleText.text = shift.name
                } else {
                    holder.titleText.visibility = View.GONE
                }

                // An UNKNOWN buy type hides the price row only in bought mode; in offers mode it
                // falls through to the raw cost below.
                if (shift.buyType == PaidShiftModel.BuyType.UNKNOWN && type == ListMode.BOUGHT) {
                    holder.balanceRow.visibility = View.GONE
                } else {
                    holder.balanceRow.visibility = View.VISIBLE

                    when (shift.buyType) {
                        PaidShiftModel.BuyType.FOR_MONEY -> {
                            holder.priceText.text = NumberFormatter.Price(shift.cost).withSpaced(false).toDisplayString()
                        }

                        PaidShiftModel.BuyType.FOR_BALLS -> {
                            // In bought mode a shift bought for points shows a fixed label. In
                            // offers mode cost is both the plural count and the format argument;
                            // for example, 5 picks the plural form for 5 and inserts 5.
                            if (type == ListMode.BOUGHT) {
                                holder.priceText.setText(R.string.ball_shift)
                            } else {
                                holder.priceText.text = context.resources.getQuantityString(R.plurals.pts, shift.cost, shift.cost)
                            }
                        }

                        else -> {
                            // Any other buy type, including UNKNOWN in offers mode, shows the
                            // plain cost number.
                            holder.priceText.text = shift.cost.toString()
                        }
                    }
                }

                holder.ratioText.text = NumberFormatter.formatDoubleSmart(shift.companyPercent) + "%"
                holder.descriptionText.text = shift.describe(context)

                // NaN marks a missing franchPercent and hides the rating divider.
                if (!shift.franchPercent.isNaN()) {
                    holder.ratingDivider.visibility = View.VISIBLE
                    holder.altRatioText.text = NumberFormatter.formatDoubleSmart(shift.franchPercent) + "%"
                } else {
                    holder.ratingDivider.visibility = View.GONE
                }

                // Int.MIN_VALUE marks an absent dFix, which hides rowBonus; frFix below uses the
                // same marker for rowPercent.
                if (shift.dFix != Int.MIN_VALUE) {
                    holder.rowBonus.visibility = View.VISIBLE
                    holder.discountText.text = NumberFormatter.Price(shift.dFix).toDisplayString()
                } else {
                    holder.rowBonus.visibility = View.GONE
                }

                if (shift.frFix != Int.MIN_VALUE) {
                    holder.rowPercent.visibility = View.VISIBLE
                    holder.bonusText.text = NumberFormatter.Price(shift.frFix).toDisplayString()
                } else {
                    holder.rowPercent.visibility = View.GONE
                }

                // An empty missing-parameters description hides the tag.
                val params = shift.describeMissingParams(context)
                if (params.isNotEmpty()) {
                    holder.tagText.visibility = View.VISIBLE
                    holder.tagText.text = params
                } else {
                    holder.tagText.visibility = View.GONE
                }

                // In offers mode the rating text joins the minimum rating and the PRO flag. For
                // example, 4.5 with PRO gives "4.5 PRO", 0 with PRO gives "PRO", and 4.5 alone
                // gives "4.5".
                if (type == ListMode.OFFERS) {
                    holder.backgroundView.visibility = View.GONE

                    if (shift.ratingLevelPro || shift.minDriverRating > 0.0f) {
                        holder.ratingText.visibility = View.VISIBLE

                        if (shift.minDriverRating > 0.0f) {
                            holder.ratingText.text = shift.minDriverRating.toString()
                        } else {
                            // Reset to empty before any append so text from a recycled holder does
                            // not carry over.
                            holder.ratingText.text = ""
                        }

                        if (shift.ratingLevelPro) {
                            if (holder.ratingText.text.isNotEmpty()) {
                                holder.ratingText.append(" ")
                            }

                            holder.ratingText.append("PRO")
                        }
                    } else {
                        holder.ratingText.visibility = View.GONE
                    }

                    // The rating-count requirement is shown only when it is positive.
                    if (shift.minRatingAp > 0) {
                        holder.countText.visibility = View.VISIBLE
                        holder.countText.text = shift.minRatingAp.toString()
                    } else {
                        holder.countText.visibility = View.GONE
                    }
                } else {
                    // Activity is checked at bind time, so the background reflects server time
                    // when the row was last bound.
                    holder.boughtFooter.visibility = View.GONE
                    holder.backgroundView.visibility = View.VISIBLE
                    holder.backgroundView.setBackgroundResource(
                        if (isShiftActive(shift)) {
                            R.drawable.bg_shift_active
                        } else {
                            R.drawable.bg_shift_inactive
                        }
                    )
                }

                // Both branches set all nine colours on every bind because holders are recycled;
                // skipping one would leave an earlier row's colour in place.
                if (type == ListMode.OFFERS && !shift.isAvailable) {
                    holder.titleText.setTextColor(accentTextColor)
                    holder.ratioText.setTextColor(accentTextColor)
                    holder.altRatioText.setTextColor(accentTextColor)
                    holder.priceText.setTextColor(accentTextColor)
                    holder.tagText.setTextColor(accentTextColor)
                    holder.ratingText.setTextColor(accentTextColor)
                    holder.countText.setTextColor(accentTextColor)
                    holder.discountText.setTextColor(accentTextColor)
                    holder.bonusText.setTextColor(accentTextColor)
                } else {
                    holder.titleText.setTextColor(defaultTextColor)
                    holder.ratioText.setTextColor(defaultTextColor)
                    holder.altRatioText.setTextColor(defaultTextColor)
                    holder.priceText.setTextColor(defaultTextColor)
                    holder.tagText.setTextColor(defaultTextColor)
                    holder.ratingText.setTextColor(defaultTextColor)
                    holder.countText.setTextColor(defaultTextColor)
                    holder.discountText.setTextColor(defaultTextColor)
                    holder.bonusText.setTextColor(defaultTextColor)
                }

                // The highlight carries the buy click, so buying is reachable only for available
                // offers.
                holder.highlightView.visibility = if (type == ListMode.OFFERS && shift.isAvailable) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // The separator line shows only when the next row is another shift, so it is
                // hidden before the header and on the last row.
                if (data.getOrNull(position + 1) is ShiftItem) {
                    holder.separatorView.visibility = View.VISIBLE
                } else {
                    holder.separatorView.visibility = View.GONE
                }
            }

            is HeaderItem -> {
                // If the header layout's root is not a TextView, the cast yields null and the
                // header stays blank.
                val view = holder.itemView as? TextView
                view?.setText(item.textRes)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == headerViewType) {
            val view = inflater.inflate(R.layout.view_paid_shift_separator, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.view_paid_shifts_offer, parent, false)
            ShiftViewHolder(view)
        }
    }

    /**
     * Returns false for schedule types other than the three handled below and whenever a needed
     * bound is null.
     */
    fun isShiftActive(model: PaidShiftModel): Boolean {
        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (model.type) {
            // For a date range, server time must fall inclusively between dateFrom and dateTo in
            // milliseconds.
            PaidShiftModel.ScheduleType.RANGE_DATE -> {
                val from = model.dateFrom?.timeInMillis
                val until = model.dateTo?.timeInMillis

                if (from == null || until == null) {
                    return false
                }

                val now = ServerTime.instance.serverTimeMillis
                return now in from..until
            }

            PaidShiftModel.ScheduleType.TIME_RANGE,
            PaidShiftModel.ScheduleType.DAYS_OF_WEEK -> {
                val now = ServerTime.instance.calendar

                val days = model.daysBits
                val from = model.timeFrom?.toMinutes()
                val until = model.timeTo?.toMinutes()

                if (days == null || from == null || until == null) {
                    return false
                }

                var isDayActive = false

                // Bit 0 is Monday, bit 6 is Sunday; a zero mask means every day
                val currentDay = now[Calendar.DAY_OF_WEEK]
                // Calendar numbers Sunday as 1 and Monday to Saturday as 2 to 7, so subtracting 2
                // maps Monday to bit 0. For example, Wednesday (4) checks bit 2; Sunday is sent to
                // bit 6 separately.
                if (currentDay == Calendar.SUNDAY) {
                    isDayActive = BitOps.instance.isBitSet(days, 6)
                } else {
                    isDayActive = BitOps.instance.isBitSet(days, currentDay - 2)
                }

                // The day check fails only when today's bit is clear and the mask is not zero.
                if (!isDayActive && days != 0L) {
                    return false
                }

                // Current server hour and minute are turned into minutes and compared with the
                // window by DateUtils.isTimeInRange.
                val time = TimeOfDay(now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE])
                return DateUtils.isTimeInRange(time.toMinutes(), from, until)
            }

            else -> return false
        }
    }

    /**
     * Returns null for header rows, so a caller can tell a shift position from a separator.
     */
    fun getShift(position: Int): PaidShiftModel? {
        val item = data[position]

        if (item is ShiftItem) {
            return item.shift
        } else {
            return null
        }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int): Int {
        return if (data[position] is HeaderItem) {
            headerViewType
        } else {
            shiftViewType
        }
    }

    /**
     * Inner so that init can reach onBuyClick; each view is looked up once per holder, not on each
     * bind.
     */
    inner class ShiftViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val titleText: FontableTextView = itemView.findViewById(R.id.itemTextTitle)
        val dividerView: View = itemView.findViewById(R.id.separatorDarkMargin)

        val ratioText: FontableTextView = itemView.findViewById(R.id.itemTextRatio)
        val ratingDivider: View = itemView.findViewById(R.id.ratingDivider)
        val altRatioText: FontableTextView = itemView.findViewById(R.id.itemTextRatioAlt)

        val rowBonus: View = itemView.findViewById(R.id.rowBonus)
        val discountText: FontableTextView = itemView.findViewById(R.id.itemTextDiscount)

        val rowPercent: View = itemView.findViewById(R.id.rowPercent)
        val bonusText: FontableTextView = itemView.findViewById(R.id.itemTextBonus)

        val balanceRow: View = itemView.findViewById(R.id.rowBalance)
        val priceText: FontableTextView = itemView.findViewById(R.id.itemTextPayment)

        val descriptionText: FontableTextView = itemView.findViewById(R.id.itemTextDescription)

        val highlightView: View = itemView.findViewById(R.id.availableHighlight)
        val backgroundView: View = itemView.findViewById(R.id.backgroundView)
        val separatorView: View = itemView.findViewById(R.id.availabilitySeparator)
        val boughtFooter: View = itemView.findViewById(R.id.boughtFooter)

        val ratingText: FontableTextView = itemView.findViewById(R.id.itemTextRating)
        val countText: FontableTextView = itemView.findViewById(R.id.itemTextRatingCount)

        val tagText: TextView = itemView.findViewById(R.id.itemTextTag)

        /**
         * Set once per holder, so the callback gets the card view and not a model; getShift turns
         * the matching position into a shift, and a null callback does nothing.
         */
        init {
            highlightView.setOnClickListener { onBuyClick?.invoke(itemView) }
        }

    }

}
