/*
 * Shows a league's order scores as a vertical list in a RecyclerView that is built in code rather
 * than from a layout file. showStatistic may be called before or after the view exists. It always
 * stores the value but updates the adapter only once that adapter has been created. onCreateView
 * then replays any stored value after attaching the adapter.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

class LeagueStatisticFragment : BaseFragment() {

    private var recyclerView: RecyclerView? = null

    private var adapter: StatisticsAdapter? = null

    /** The statistic last given; the view shows it when it is created after it came. */
    private var statistic: LeaguePresenter.OrderScores? = null

    /**
     * Before onCreateView the adapter is null, so this call only stores the value.
     */
    fun showStatistic(statistic: LeaguePresenter.OrderScores) {
        this.statistic = statistic
        adapter?.setStatistics(statistic)
        adapter?.notifyDataSetChanged()
    }

    override fun onRetry() {
        super.onRetry()
        Analytics.instance.trackFragmentScreen(this, "LeagueStatisticFragment")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val context = inflater.context
        adapter = StatisticsAdapter(context)

        recyclerView = RecyclerView(inflater.context)
            .also {
                it.adapter = adapter
            }

        recyclerView?.layoutManager = LinearLayoutManager(context)

        recyclerView?.setPadding(
            0,
            DisplayUtils.instance.intDpToPixels(context, 4),
            0,
            0
        )
        // Items scroll into the 4 dp top padding instead of being clipped at it.
        recyclerView?.clipToPadding = false
        statistic?.let { showStatistic(it) }
        return recyclerView
    }
}
