/*
 * Turns two lists of CampaignRule into a flat list of section headers and motive cards, and
 * renders each card. submit fills the list with running rules first, then all rules, and
 * getItemViewType and onCreateViewHolder pick a holder type from each entry. MotiveHolder.bind
 * fills the footer (payout note, date/time/weekday text, name, condition lines from describeRow),
 * the two-column plan grid from buildRows, and a progress header. A card's expanded flag lives on
 * its MotiveItem, so it survives rebinding; submit creates fresh items, and every card then starts
 * collapsed.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.min

class MotiveAdapter(val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    open class ListItem
    /**
     * text is a string resource id, which is passed straight to setText.
     */
    class HeaderItem(val text: Int): ListItem()
    /**
     * working_now picks the date/time layout in bind, and expanded removes the three-line cap on
     * the plan grid.
     */
    class MotiveItem(val item: CampaignRule, val working_now: Boolean, var expanded: Boolean = false): ListItem()

    inner class HeaderHolder(val binding: HeaderBinding):
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HeaderItem) {
            binding.root.setText(item.text)
        }
    }

    inner class MotiveHolder(val binding: SummaryCardBinding):
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Tapping only expands and never collapses; notifyItemChanged rebinds the card so bind
            // reads expanded = true. getOrNull yields null for a position outside the list.
            binding.titleView.setOnClickListener {
                data.getOrNull(adapterPosition)?.let {
                    if(it is MotiveItem) it.expanded = true
                }
                notifyItemChanged(adapterPosition)
            }
        }

        fun bind(item: MotiveItem) {
            // Each payout type maps to its own footer note string.
            @StringRes val note: Int = when(item.item.getPayoutType()){
                Plan.PayoutType.SURCHARGE -> R.string.surcharge
                Plan.PayoutType.COMMISSION_REDUCTION -> R.string.commission_reduction
                Plan.PayoutType.COMMISSION_REDUCTION_STEPWISE -> R.string.commission_reduction_stepwise
                Plan.PayoutType.GUARANTEE_BY_DRIVER_INCOME -> R.string.guarantee_by_driver_income
                Plan.PayoutType.GUARANTEE_BY_TOTAL_SUM -> R.string.guarantee_by_total_sum
            }
            binding.footerNote.setText(context.getString(note))

            //center: dates/time/week days
            var centerString: String = ""
            val dateFrom = item.item.getDateFrom()
            val dateTo = item.item.getDateTo()
            // Running rules show both dates as times only when they fall on the same day, and as
            // day-month plus time otherwise; a missing date leaves this part empty.
            if(item.working_now){
                if(dateFrom != null && dateTo != null){
                    var dateFormat = if(dateFrom.date == dateTo.date)
                        DateFormats.instance.shortTimeFormat
                    else
                        DateFormats.instance.dayMonthTimeFormat
                    centerString += dateFormat.format(dateFrom)
                    centerString += " - "
                    centerString += dateFormat.format(dateTo)
                }
            }else{
                // Other rules need both time strings. With both dates, each date is printed as
                // day-month followed by its time; without them, only the times are shown.
                if(!item.item.getTimeFrom().isNullOrEmpty() && !item.item.getTimeTo().isNullOrEmpty()){
                    if(dateFrom != null && dateTo != null) {
                        centerString += DateFormats.instance.dayMonthFormat.format(dateFrom)
                        centerString += " " + item.item.getTimeFrom()
                        centerString += " - "
                        centerString += DateFormats.instance.dayMonthFormat.format(dateTo)
                        centerString += " " + item.item.getTimeTo()
                    }else{
                        centerString += " " + item.item.getTimeFrom()
                        centerString += " - "
                        centerString += item.item.getTimeTo()
                    }
                }
            }

            // Week days are listed only for WEEKLY or BY_WEEK_DAYS plans. Day numbers start at 1,
            // so day 1 reads labels[0].
            val showWeekDays =
                item.item.getWeekDays().isNotEmpty() &&
                (item.item.getPlanWorkMode() == Plan.WorkMode.WEEKLY
                        || item.item.getPlanWorkMode() == Plan.WorkMode.BY_WEEK_DAYS)
            if(showWeekDays) {
                if(centerString.isNotEmpty()) centerString += " "
                centerString += item.item.getWeekDays().joinToString(", ") { labels[it-1].uppercase() }
            }

            // Each footer field sets visibility both ways because holders are recycled; otherwise
            // a card could keep another rule's text.
            if(centerString.isNotEmpty()) {
                binding.footerCenter.visibility = View.VISIBLE
                binding.footerCenter.text = centerString
            }else
                binding.footerCenter.visibility = View.GONE

            if(item.item.getName().isNotEmpty()) {
                binding.footerRight.visibility = View.VISIBLE
                binding.footerRight.text = item.item.getName()
            }else
                binding.footerRight.visibility = View.GONE

            val describe = describeRow(item.item)
            if(describe.isNotEmpty()) {
                binding.footerLeft.visibility = View.VISIBLE
                binding.footerLeft.text = describe
            }else
                binding.footerLeft.visibility = View.GONE

            val rows = buildRows(item.item)

            if(rows.isNotEmpty()){
                binding.primaryValue.visibility = View.VISIBLE
                binding.primaryValue.setText(R.string.plans)

                binding.detailRow.visibility = View.VISIBLE
                // Cleared on every bind, so grid lines from a previously bound rule do not pile
                // up.
                binding.detailRow.removeAllViews()

                //limit half item count
                val singleColumn = rows.size > collapsedLimit && !item.expanded
                var rowCount = rows.size / 2 + if(rows.size % 2 != 0) 1 else 0
                if (singleColumn)
                    rowCount = min(3, rowCount)

                (0 until rowCount).forEach {
                    val cellBinding = InfoRowsBinding.inflate(inflater)
                    // Grid line n holds rows 2n and 2n+1. With an odd count, the last right cell
                    // becomes INVISIBLE, which keeps its space so the columns stay aligned.
                    val left = rows.getOrNull(it * 2)
                    val right = rows.getOrNull(it * 2 + 1)
                    if(left != null) {
                        cellBinding.firstIcon.isVisible = left.reached
                        cellBinding.firstValue.setLabelValue(left.label, left.value)
                    }
                    if(right != null) {
                        cellBinding.secondIcon.isVisible = right.reached
                        cellBinding.secondValue.setLabelValue(right.label, right.value)
                    }else{
                        cellBinding.secondIcon.visibility = View.INVISIBLE
                        cellBinding.secondValue.visibility = View.INVISIBLE
                    }
                    binding.detailRow.addView(cellBinding.root)
                }

                // The title is visible only while the grid is capped, and tapping it expands the
                // card.
                binding.titleView.isVisible = singleColumn
            }else{
                binding.primaryValue.visibility = View.GONE
                binding.detailRow.visibility = View.GONE
                binding.titleView.visibility = View.GONE
            }

            // Example: next plan count 10 and progress 14 give a full bar at 10, because progress
            // is clamped to max.
            val value = item.item.getProgress()
            if(value != null){
                binding.headerRow.visibility = View.VISIBLE
                if(item.item.getPayoutType() == Plan.PayoutType.COMMISSION_REDUCTION
                    || item.item.getPayoutType() == Plan.PayoutType.COMMISSION_REDUCTION_STEPWISE)
                    // Commission reductions show the next plan's sum as a percent; other payouts
                    // format it as a price without currency.
                    binding.tertiaryValue.text = value.getNextPlan().getSum().toString() + "%"
                else
                    binding.tertiaryValue.text = NumberFormatter.Price(value.getNextPlan().getSum()).withCurrency(false).format()
                binding.progressBar.max = value.getNextPlan().getCount()
                binding.progressBar.progress = min(value.getNextPlan().getCount(), value.getProgress())

                // ORDERS plans show raw counts. Other scopes treat counts as hours and multiply by
                // 60 for the minute formatter.
                if(item.item.getPlanType() == Plan.PlanScope.ORDERS)
                    binding.secondaryValue.text =
                        value.getProgress().toString() + " / " + value.getNextPlan().getCount()
                else
                    binding.secondaryValue.text =
                        AmountFormatter.formatMinutesSpoken(context, value.getProgress() * 60) +
                        " / " + AmountFormatter.formatMinutesSpoken(context, value.getNextPlan().getCount() * 60)
            }else
                binding.headerRow.visibility = View.GONE
        }
    }

    /**
     * A grid with more than this many plan rows is capped at three lines until the card is
     * expanded.
     */
    private val collapsedLimit = 6
    /**
     * View type codes: 1 for headers, 0 (and anything else) for motive cards.
     */
    private val headerType = 1
    private val motiveType = 0
    private var data: ArrayList<ListItem> = arrayListOf()
    private val inflater: LayoutInflater = LayoutInflater.from(context)


    private class MotiveRow(val label: String, val value: String, val reached: Boolean)
    private fun buildRows(motive: CampaignRule): List<MotiveRow> {
        val rows = mutableListOf<MotiveRow>()
        // Plans whose index is below the next plan index count as reached. For example, next index
        // 2 marks plans 0 and 1. Without progress the index is 0, and no plan is marked.
        val fulfillIndex = motive.getProgress()?.getNextPlanIndex() ?: 0

        motive.getPlanData().forEachIndexed { index, plan ->

            @Suppress("SetTextI18n")
            val time = if (motive.getPlanType() == Plan.PlanScope.ORDERS) {
                // The plural form is chosen by plan.getCount(), which is also the number printed.
                context.resources.getQuantityString(R.plurals.n_orders, plan.getCount(), plan.getCount())
            } else {
                AmountFormatter.formatMinutesSpoken(context, plan.getCount() * 60)
            }

            if(motive.getPayoutType() == Plan.PayoutType.COMMISSION_REDUCTION
                || motive.getPayoutType() == Plan.PayoutType.COMMISSION_REDUCTION_STEPWISE)
                // Rows keep the order of getPlanData, and the bind grid reads them in pairs in
                // that order.
                rows.add(MotiveRow(time, plan.getSum().toString() + "%", index < fulfillIndex))
            else
                rows.add(MotiveRow(time, NumberFormatter.Price(plan.getSum()).withCurrency(false).format(), index < fulfillIndex))
        }

        return rows
    }

    /**
     * Short weekday names indexed from 0, used as labels[day - 1].
     */
    private val labels: List<String> = AddressParser.shortWeekdays()

    /**
     * Builds one line for each condition that holds, in a fixed order. A newline goes in only once
     * result is non-empty, so the text never starts with a blank line.
     */
    private fun describeRow(item: CampaignRule): String {
        val items = arrayListOf<String>()
        var result = items.joinToString(" ")
        if(item.getCommission() > 0){
            if (result.isNotEmpty()) { result += "\n" }
            result += context.getString(R.string.commission) + " " + AmountFormatter.formatPercent(item.getCommission()) + "%"
        }
        if(item.getHasPartnerCommission()){
            if (result.isNotEmpty()) { result += "\n" }
            result += "+ ${context.getString(R.string.partner_commission)}"
        }
        // Both AP bounds use one combined string, and a single bound uses its own string.
        if(item.getMinApRate() != null || item.getMaxApRate() != null){
            if (result.isNotEmpty()) { result += "\n" }
            result += if(item.getMinApRate() != null && item.getMaxApRate() != null)
                context.getString(R.string.min_max_ap, item.getMinApRate(), item.getMaxApRate())
            else if(item.getMinApRate() != null)
                context.getString(R.string.min_ap, item.getMinApRate())
            else
                context.getString(R.string.max_ap, item.getMaxApRate())
        }
        if(item.getOptExcludeOrdersWithGeo()){
            if (result.isNotEmpty()) { result += "\n" }
            result += context.getString(R.string.no_points)
        }
        if(item.getOptExcludeOrdersApOpen()){
            if (result.isNotEmpty()) { result += "\n" }
            result += context.getString(R.string.motive_without_open_and_closed_ap)
        }
        if(item.getOptExcludeOrdersIls()){
            if (result.isNotEmpty()) { result += "\n" }
            result += context.getString(R.string.motive_without_ils)
        }
        if(item.getOptExcludeOrdersWithClosedShift()){
            if (result.isNotEmpty()) { result += "\n" }
            result += context.getString(R.string.no_orders_after_end)
        }

        return result
    }

    /**
     * Headers are added only for non-empty lists, and the running section comes first. A rule
     * present in both lists appears twice, once in each section.
     */
    fun submit(all: List<CampaignRule>, working: List<CampaignRule>){
        data.clear()

        if(working.isNotEmpty()){
            data.add(HeaderItem(R.string.current_motive))
            data.addAll(working.map { MotiveItem(it, true) })
        }

        if(all.isNotEmpty()){
            data.add(HeaderItem(R.string.all_motives))
            data.addAll(all.map { MotiveItem(it, false) })
        }

        // Rebinds every row, because the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Casting with as? skips binding when the holder type does not match the item.
        data[position].let {
            if (it is HeaderItem)
                (holder as? HeaderHolder)?.bind(it)
            else if (it is MotiveItem)
                (holder as? MotiveHolder)?.bind(it)
            else Unit
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than headerType gets a motive card holder.
        return if (viewType == headerType) {
            val binding = HeaderBinding.inflate(inflater, parent, false)
            HeaderHolder(binding)
        } else {
            val binding = SummaryCardBinding.inflate(inflater, parent, false)
            MotiveHolder(binding)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        // Any entry that is not a HeaderItem is bound as a MotiveItem card.
        return when(data[position]){
            is HeaderItem -> headerType
            else -> motiveType
        }
    }
}
