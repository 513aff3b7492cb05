/*
 * Binds a list of Plan objects to RecyclerView rows that show progress toward the next plan level.
 * submitItems replaces the whole list and redraws every row. onBindViewHolder reads each plan's
 * progress and fills the bar, title, reward, the remaining amount and a line about the following
 * level. Row clicks go to the constructor's listener. Plans without progress get an emptied row,
 * because holders are reused and would otherwise keep an earlier row's values.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import unnamed.NumberFormatter.TimeFormatter
import unnamed.Plan.PayoutType
import unnamed.Plan.PlanScope

class PlanListAdapter(val context: Context, val onClickListener: (View) -> Unit) : RecyclerView.Adapter<PlanListAdapter.PlanViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    /**
     * The adapter's own list, changed only by submitItems.
     */
    private var items = ArrayList<Plan>()

    inner class PlanViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        val container: LinearLayout = itemView.findViewById(R.id.container)

        val badgeView: TextView = itemView.findViewById(R.id.time_text)
        val titleView: TextView = itemView.findViewById(R.id.list_item_text)

        val durationView: TextView = itemView.findViewById(R.id.deleting_progress)

        val priceView: TextView = itemView.findViewById(R.id.price_text)

        val nextPlanView: TextView = itemView.findViewById(R.id.next_plan_text)

        val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

        init {
            // The listener receives only the clicked row view, not a position or Plan.
            itemView.setOnClickListener{v ->
                onClickListener.invoke(v)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val itemView = inflater.inflate(R.layout.plan_motivation_item, parent, false)
        return PlanViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val planProgress = items[position]
        // Only plans with progress get bound; for others the row's views are cleared.
        planProgress.getProgress()?.let { progress ->
            holder.progressBar.max = progress.getNextPlan().getCount()
            holder.progressBar.progress = progress.getProgress()


            val payoutType = planProgress.getPayoutType()
            val titleTextRes = when (payoutType) {
                PayoutType.COMMISSION_REDUCTION, PayoutType.COMMISSION_REDUCTION_STEPWISE -> R.string.commission
                PayoutType.SURCHARGE -> R.string.surcharge
                else -> R.string.price
            }

            holder.titleView.setText(titleTextRes)

            // Commission payouts show the sum as a percentage, and every other payout shows it as
            // a formatted price.
            when(payoutType) {
                PayoutType.COMMISSION_REDUCTION, PayoutType.COMMISSION_REDUCTION_STEPWISE ->
                    holder.priceView.text = "${progress.getNextPlan().getSum()}%"
                else ->
                    holder.priceView.text = NumberFormatter.Price(progress.getNextPlan().getSum()).toDisplayString()
            }

            // Gravity and badge visibility are set in both branches, so a recycled row never keeps
            // the other branch's layout.
            if(progress.getProgress() >= progress.getNextPlan().getCount()) {
                holder.container.gravity = Gravity.CENTER
                holder.badgeView.visibility = View.GONE

                holder.durationView.text = context.getString(R.string.achieved)
            } else {
                holder.container.gravity = Gravity.CENTER_HORIZONTAL

                holder.badgeView.visibility = View.VISIBLE
                holder.badgeView.setText(R.string.remaining)

                if (planProgress.getPlanType() == PlanScope.ORDERS) {
                    // With a target of 20 and progress of 12, remaining is 8. Spaces and
                    // non-breaking spaces in the plural text become line breaks, so the number and
                    // its word stack.
                    val remaining = progress.getNextPlan().getCount() - progress.getProgress()
                    val text = context.resources.getQuantityString(R.plurals.orders_plurals, remaining, remaining)
                            .replace(" ", "\n")
                            .replace("\u00A0", "\n")
                    // The label is the plural text with the digits of the remaining count removed,
                    // so only the words are shrunk.
                    val label = text.replace(remaining.toString(), "")

                    // The words without the number are drawn at a smaller size
                    SpannableBuilder(holder.durationView)
                            .warp(SpannableBuilder.sizeSpan(arrayOf(label), (holder.durationView.textSize * 0.75F).toInt()))
                            .applySpans(text)
                } else {
                    // For plans that do not count orders, counts are treated as minutes; for
                    // example, 8 remaining becomes 480 seconds for the clock text.
                    val remainingSeconds = (progress.getNextPlan().getCount() - progress.getProgress()) * 60L
                    holder.durationView.text = TimeFormatter.formatClock(remainingSeconds)
                }
            }

            // This looks up the level after the one being approached, so the "next level" line is
            // hidden when that level is the last one.
            planProgress.getPlanData().getOrNull(progress.getNextPlanIndex() + 1)?.let { plan ->

                val nextCount = if (planProgress.getPlanType() == PlanScope.ORDERS) {
                    context.resources.getQuantityString(R.plurals.orders_plurals, plan.getCount(), plan.getCount())
                } else {
                    TimeFormatter.formatMinutesSpoken(context, plan.getCount() * 60)
                }

                // This resets visibility because the branch below hides this view on rows that are
                // later reused.
                holder.nextPlanView.visibility = View.VISIBLE
                val nextSum = when(payoutType) {
                    PayoutType.COMMISSION_REDUCTION, PayoutType.COMMISSION_REDUCTION_STEPWISE -> "${plan.getSum()}%"
                    else ->
                        NumberFormatter.Price(plan.getSum()).withSpaced(false).toDisplayString()
                }
                // Only the reward inside the formatted next-level sentence is set in italics.
                SpannableBuilder(holder.nextPlanView)
                        .warp(SpannableBuilder.italicSpan(nextSum))
                        .applySpans(context.getString(R.string.plan_next_level, nextCount, nextSum))

            } ?: run {

                holder.nextPlanView.visibility = View.GONE
            }
        } ?: run {
            // All views are cleared because a reused holder may still show another plan's values.
            holder.progressBar.progress = 0
            holder.titleView.text = ""
            holder.priceView.text = ""
            holder.durationView.text = ""
            holder.badgeView.visibility = View.GONE
            holder.nextPlanView.visibility = View.GONE
        }
    }

    /**
     * The given list's elements are copied into the adapter's list, and every row is redrawn
     * without comparing old and new items.
     */
    fun submitItems(working: List<Plan>) {
        items.clear()
        items.addAll(working)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
