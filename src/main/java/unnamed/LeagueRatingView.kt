/*
 * Declares the commands a league rating screen receives from its presenter, with Moxy strategies
 * deciding which commands are replayed when a view reattaches. By default each command is kept and
 * only its latest call is replayed. Tagged pairs replace each other, and skipped commands reach
 * only a view that is currently attached.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

@StateStrategyType(AddToEndSingleStrategy::class)
interface LeagueRatingView : MvpView {
    /**
     * Shares its tag with hideLoading, so the view state keeps only whichever of the two was
     * called last and a reattached view sees the current loading state.
     */
    @StateStrategyType(tag = "ProfRatingView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoading()

    @AddToEndSingle
    fun showStatistic(statistic: LeaguePresenter.OrderScores)

    @AddToEndSingle
    fun showScore(score: Int, maxScoresLimit: Int, list: List<LeaguePresenter.Offer>)

    @AddToEndSingle
    fun showExchange(cPosition: Int, cGroup: Int, groupsCount: Int, movingCnt: Int, score: Int, exchangeRate: String)

    @StateStrategyType(tag = "ProfRatingView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoading()

    /**
     * Paired by tag with hideMessage in the same way; its tag differs from the loading tag, so the
     * two states never overwrite each other.
     */
    @StateStrategyType(tag = "ProfRatingView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessage()

    @StateStrategyType(tag = "ProfRatingView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessage()

    @StateStrategyType(SkipStrategy::class)
    fun showMessageResource(res: Int)

    @StateStrategyType(SkipStrategy::class)
    fun close()

    @StateStrategyType(SkipStrategy::class)
    fun showFailure(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun clearState()

    @StateStrategyType(SkipStrategy::class)
    fun showGifts(driverGroup: Int, driverPosition: Int, totalGroupsCount: Int, gifts: HashMap<Int, List<Int>>)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: String)

    @StateStrategyType(SkipStrategy::class)
    fun showFeature(feature: LeaguePresenter.Offer)

    @StateStrategyType(SkipStrategy::class)
    fun hideFeature(feature: LeaguePresenter.Offer)

}
