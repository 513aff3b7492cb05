/*
 * Builds in code a scrolling column with a limit notice above a list of league offers. Offer
 * actions from the list are forwarded to the hosting activity. setLeagueData may run before or
 * after onCreateView: it keeps the latest data, and onCreateView replays that data once the
 * adapter and the limit view exist.
 */
package unnamed

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter
import ru.seltetia.android.pult.ui.activity.LeagueActivity
import ru.seltetia.android.pult.ui.view.FontableTextView

class LeagueFeaturesFragment : BaseFragment() {
    var recyclerView: RecyclerView? = null
    var limitView: FontableTextView? = null
    var adapter: LeagueAdapter? = null

    /** The data last given; the view shows it when it is created after the data came. */
    private var data: Triple<Int, Int, List<LeaguePresenter.Offer>>? = null

    /**
     * Refreshes the whole list, then shows the limit line only for a positive max_scores_limit and
     * hides it otherwise. Before onCreateView the data is kept and shown when the view is created.
     */
    fun setLeagueData(score: Int, max_scores_limit: Int, list: List<LeaguePresenter.Offer>) {
        data = Triple(score, max_scores_limit, list)
        // The adapter gets only the score and the list; the limit drives only the notice.
        adapter?.setLeagueData(score, list)
        adapter?.notifyDataSetChanged()
        limitView?.let { limitView ->
            if (max_scores_limit > 0) {
                limitView.visibility = View.VISIBLE
                // For a max_scores_limit of 5, the plural form for 5 is chosen and 5 is formatted
                // into it. That count string goes into the full sentence and is the only part set
                // in bold.
                val count = limitView.context.resources.getQuantityString(R.plurals.league_limit, max_scores_limit, max_scores_limit)
                val text = limitView.context.getString(R.string.league_max_scores_limit, count)
                SpannableBuilder(limitView).addSpan(SpannableBuilder.bold(count)).setText(text)
            } else {
                limitView.visibility = View.GONE
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // The three lambdas go, in order, to onFeatureOn, showToast and onFeatureOff. The safe
        // cast turns each one into a no-op under any host that is not a LeagueActivity.
        adapter = LeagueAdapter(context, { text ->
            (activity as? LeagueActivity)?.onFeatureOn(text)
        }, { text ->
            (activity as? LeagueActivity)?.showToast(text)
        }, { text ->
            (activity as? LeagueActivity)?.onFeatureOff(text)
        })

        val root = NestedScrollView(context)
        val content = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
        }
        root.addView(content)

        // The view starts GONE, so before any data arrives, or with a limit that is not positive,
        // the notice takes no space.
        limitView = FontableTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }.also {
            it.setTextColor(ColorResolver.getColor(context, R.color.darkish_purple))
            it.visibility = View.GONE
            it.compoundDrawablePadding = DisplayUtils.intDpToPixels(context, 4)
            it.setDrawableResources(R.drawable.ic_baseline_info_24)
            it.setDrawableTint(Color.parseColor("#FF9A00"))
            it.setPadding(
                    DisplayUtils.intDpToPixels(context, 16),
                    DisplayUtils.intDpToPixels(context, 12),
                    0,
                    DisplayUtils.intDpToPixels(context, 6)
            )
        }
        content.addView(limitView)

        recyclerView = RecyclerView(context).apply {
            // The qualified name is needed because inside apply the bare name adapter would refer
            // to the RecyclerView's own adapter property.
            adapter = this@LeagueFeaturesFragment.adapter
        }.also {
            it.layoutManager = LinearLayoutManager(context)
            it.setPadding(
                    0,
                    DisplayUtils.intDpToPixels(context, 12),
                    0,
                    0
            )
            // With clipToPadding off, rows are drawn into the 12dp top padding instead of being
            // clipped at it.
            it.clipToPadding = false
        }
        content.addView(recyclerView)
        // This step must come after adapter and limitView are assigned, because setLeagueData
        // reaches them only through safe calls and would otherwise skip the update.
        data?.let { setLeagueData(it.first, it.second, it.third) }

        return root
    }

    override fun onRetry() {
        super.onRetry()
        // A screen view is recorded under this fragment's name after the base retry logic, each
        // time a retry happens.
        Analytics.trackFragmentScreen(this, "LeagueFeaturesFragment")
    }
}
