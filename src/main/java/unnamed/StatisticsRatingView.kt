package unnamed

import java.util.Calendar
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/** The rating page of the statistics: the chosen week, with its loading and message box states. */
interface StatisticsRatingView : MvpView {
    @StateStrategyType(tag = "StatisticsRatingView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoading()

    @StateStrategyType(tag = "StatisticsRatingView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    @AddToEndSingle
    fun showWeek(week: Pair<Calendar, Calendar>)
}
