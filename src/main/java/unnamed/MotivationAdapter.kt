/*
 * Shows a fixed list of four progress rows, one for each MotivationKind, in the enum's declared
 * order. setData stores a DriverRating and redraws all rows. Each row takes its score from the
 * rating and its maximum from the rating's settings. Until setData is called, onBindViewHolder
 * returns early and rows stay unbound. A tap on any row passes the tapped view to on_click.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class MotivationAdapter(
    private val context: Context,
    val on_click: (View) -> Unit
):
    RecyclerView.Adapter<MotivationAdapter.MotivationHolder>() {

    /**
     * Adapter position equals the ordinal here: 0 is AP_RATE, 1 TIME_ON_LINE, 2 BREACHES, 3 RATE,
     * and getItemCount counts these values.
     */
    enum class MotivationKind{
        AP_RATE, TIME_ON_LINE, BREACHES, RATE
    }

    inner class MotivationHolder(
        val binding: MotivationBinding):
        RecyclerView.ViewHolder(binding.root) {
        init {
            // The listener is attached once per holder and passes the clicked root view, not a
            // position or kind.
            binding.root.setOnClickListener { on_click(it)}
        }

        fun bind(balls: Int, max: Int, name: String){
            binding.title.setText(name)
            binding.progress.set_max(max)
            binding.progress.set_progress(balls)
            // A wider scale gets coarser ticks: max 50 gives step 10, while max 40 or less gives
            // step 5.
            binding.progress.set_step(if(max > 40) 10 else 5)
        }
    }

    private val inflater = LayoutInflater.from(context)

    fun setData(data: DriverRating){
        this.data = data
        notifyDataSetChanged()
    }

    private var data: DriverRating? = null

    /**
     * Valid only for 0 until getItemCount; a larger index throws from the array access.
     */
    fun getKind(index: Int): MotivationKind{
        return MotivationKind.values()[index]
    }

    override fun onBindViewHolder(holder: MotivationHolder, position: Int) {
        val data = data ?: return

        when(getKind(position)){
            MotivationKind.AP_RATE -> holder.bind(
                data.rating_ap_balls,
                data.sett.rating_ap_max,
                context.getString(R.string.motivation_rating_ap)
            )
            MotivationKind.RATE -> holder.bind(
                data.rating_balls,
                data.sett.rating_max,
                context.getString(R.string.motivation_rating)
            )
            MotivationKind.TIME_ON_LINE -> holder.bind(
                data.on_line_balls,
                data.sett.on_line_max,
                context.getString(R.string.motivation_time_on_line))
            MotivationKind.BREACHES -> holder.bind(
                data.breaches_balls,
                data.sett.breaches_max,
                context.getString(R.string.motivation_breaches)
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MotivationHolder {
        return MotivationHolder(MotivationBinding.inflate(inflater))
    }

    override fun getItemCount(): Int {
        return MotivationKind.values().size
    }
}
