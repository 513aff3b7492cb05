/*
 * RecyclerView adapter that turns a league score snapshot into nine fixed rows, each with a
 * localized title, a value and a points figure. setStatistics rebuilds the row list in a fixed
 * order, and rows are inflated from one layout and bound by position.
 */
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
    /**
     * Row models in display order, replaced wholesale by setStatistics and read by position during
     * binding.
     */
    private val items = ArrayList<StatisticItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatisticViewHolder {
        val view = inflater.inflate(R.layout.item_order_statistic, parent, false)
        return StatisticViewHolder(view)
    }

    override fun onBindViewHolder(holder: StatisticViewHolder, position: Int) {
        val item = items[position]

        // The !! assertions require the row layout to hold all three ids; if one is absent,
        // binding throws.
        holder.titleView!!.text = item.title
        holder.valueView!!.text = item.value
        holder.ballsView!!.text = item.balls
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setStatistics(statistic: LeaguePresenter.OrderScores) {
        // Clearing first keeps the row count at nine across repeated calls instead of appending.
        items.clear()
        // Most rows show the count as value and the base score converted with toInt as points, so
        // any fractional part is dropped.
        items.add(StatisticItem(
            context.getString(R.string.league_stat_nal),
            statistic.o_n.toString(),
            statistic.o_n_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_bn),
            statistic.o_b.toString(),
            statistic.o_b_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_payment5),
            statistic.o_5.toString(),
            statistic.o_5_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_hexo_down),
            statistic.o_hd.toString(),
            statistic.o_hd_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_late),
            statistic.o_lt.toString(),
            statistic.o_lt_base.toInt().toString()
        ))
        // This row swaps roles: the value is a plural phrase where ed_d_base both picks the plural
        // form and fills the format, while the points column shows ed_d.
        items.add(StatisticItem(
            context.getString(R.string.league_stat_ed3),
            context.resources.getQuantityString(R.plurals.edde, statistic.ed_d_base, statistic.ed_d_base),
            statistic.ed_d.toString()
        ))
        // online_min is multiplied by 60 before reaching the spoken-time formatter; for example 5
        // becomes 300.
        items.add(StatisticItem(
            context.getString(R.string.league_stat_online),
            NumberFormatter.TimeFormatter.formatMinutesSpoken(context, statistic.online_min * 60),
            statistic.online_min_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_child),
            statistic.o_ch.toString(),
            statistic.o_ch_base.toInt().toString()
        ))
        items.add(StatisticItem(
            context.getString(R.string.league_stat_brend),
            statistic.o_br.toString(),
            statistic.o_br_base.toInt().toString()
        ))

    }

    class StatisticItem(val title: String, val value: String, val balls: String)

    /**
     * Looks up its text views once at creation, so binding reuses them without searching the view
     * tree again.
     */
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
