/*
 * Lists BarGroup items in a vertical RecyclerView, one row per group with its label and one
 * HorizontalBarChartView per bar. set_data stores the groups, computes a single maximum over every
 * bar in every group and rebinds all rows. Each bound bar receives that shared maximum, so bar
 * lengths are comparable across rows.
 */
package ru.seltetia.android.pult.ui.view.charts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.FontableTextView
import unnamed.BarGroup
import unnamed.HorizontalBarChartView

class BarChartsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attributeSet, defStyleAttr) {

    private val items = mutableListOf<BarGroup>()
    /**
     * Largest bar value across all groups, and 0 when there is no data or no bars.
     */
    private var maxValue = 0
    private val chartAdapter = ChartAdapter()
    private val barPadding =
        context.resources.getDimension(R.dimen.margin).toInt()


    init {
        layoutManager = LinearLayoutManager(context)
        adapter = chartAdapter
    }

    fun set_data(data: List<BarGroup>) {
        items.clear()
        items.addAll(data)
        // Reset so a smaller new data set is not scaled against an older maximum; e.g. groups with
        // values [3, 7] and [5] give 7.
        maxValue = 0
        if (data.isNotEmpty()) {
            for (bg in data) {
                val groupMax = bg.getBars().maxByOrNull { it.value }?.value ?: 0
                if (groupMax > maxValue) {
                    maxValue = groupMax
                }
            }
        }
        // Rebinds every row, which is needed because each bar's scale depends on maxValue.
        chartAdapter.notifyDataSetChanged()
    }

    private inner class ChartAdapter : RecyclerView.Adapter<ChartAdapter.ChartViewHolder>() {
        private val inflater =  LayoutInflater.from(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : ChartViewHolder {
            val view = inflater.inflate(R.layout.item_bar_chart_horizontal, parent, false)
            return ChartViewHolder(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {

            val item = items[position]
            holder.labelView.text = item.label
            holder.labelView.setTextColor(item.label_text_color)
            // Row holders are recycled, so bars from a previously bound group must be cleared
            // before this group's bars are added.
            holder.barContainer.removeAllViews()
            // Inside run, this is the Context passed to each new bar view.
            context.run {
                item.getBars().forEach {
                    val bar = HorizontalBarChartView(this)
                    // Every bar fills the whole FrameLayout, so the bars of one group are laid
                    // over each other in the same space.
                    bar.layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    bar.setPadding(barPadding, 0, barPadding, 0)
                    bar.set_max_value(maxValue)
                    bar.set_data(it)
                    holder.barContainer.addView(bar)
                }
            }
        }

        inner class ChartViewHolder (view: View) : RecyclerView.ViewHolder(view) {
            val labelView = itemView.findViewById<FontableTextView>(R.id.textview_bar_label)
            val barContainer = itemView.findViewById<FrameLayout>(R.id.linearlayout_bar_container)
        }
    }
}
