package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

class StatisticsAdapter(
    private val context: Context
) : RecyclerView.Adapter<StatisticsAdapter.StatisticViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val items = ArrayList<StatisticItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = inflater.inflate(R.layout.item_order_statistic, parent, false)
        return StatisticViewHolder(view)
    }

    override fun onBindViewHolder(holder: StatisticViewHolder, position: Int) {
        val item = items[position]

        // The layout must contain these ids; a missing view throws NullPointerException here.
        holder.titleView!!.text = item.title
        holder.valueView!!.text = item.value
        holder.ballsView!!.text = item.balls
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces all rows with nine rows in a fixed order; positions depend on this order.
     */
    fun setStatistics(statistic: LeaguePresenter.OrderScores) {
        items.clear()
        items.add(StatisticItem(
            context.getString(2131821854),
            statistic.o_n.toString(),
            statistic.o_n_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821846),
            statistic.o_b.toString(),
            statistic.o_b_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821848),
            statistic.o_5.toString(),
            statistic.o_5_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821851),
            statistic.o_hd.toString(),
            statistic.o_hd_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821852),
            statistic.o_lt.toString(),
            statistic.o_lt_base.toInt().toString()
        ))
        // Uses the plural form for the count, and the count is also the format argument.
        items.add(StatisticItem(
            context.getString(2131821850),
            context.resources.getQuantityString(R.plurals.edde, statistic.ed_d_base, statistic.ed_d_base),
            statistic.ed_d.toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821853),
            NumberFormatter.TimeFormatter.formatMinutesSpoken(context, statistic.online_min * 60),
            statistic.online_min_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821849),
            statistic.o_ch.toString(),
            statistic.o_ch_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(2131821847),
            statistic.o_br.toString(),
            statistic.o_br_base.toInt().toString()
        ))

    }

    class StatisticItem(val title: String, val value: String, val balls: String)

    inner class StatisticViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView? =
            itemView.findViewById<TextView>(R.id.statisticTitle)
        val valueView: TextView? =
            itemView.findViewById<TextView>(R.id.statisticValue)
        val secondaryView: TextView? =
            itemView.findViewById<TextView>(R.id.secondaryText)
        val ballsView: TextView? =
            itemView.findViewById<TextView>(R.id.orderBalls)
    }
}
