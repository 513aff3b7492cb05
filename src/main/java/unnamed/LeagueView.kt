/*
 * Moxy reads each method's annotation to pick its strategy. A shared tag makes two methods replace
 * each other in the stored queue, AddToEndSingle gives a method its own slot, and SkipStrategy
 * never stores the call.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

/**
 * The champions league screen. Loading and the message box each keep only their latest call for a
 * reattached view; the league data keeps its latest values; dialogs and screens opened are not
 * replayed.
 */
interface LeagueView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "LeagueView_loading_progress")
    fun showLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "LeagueView_loading_progress")
    fun hideLoading()

    /**
     * clearState shares the message-box tag with showNetworkError, so clearing removes a stored
     * network error and a reattached view does not show it again.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "LeagueView_message_box")
    fun clearState()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "LeagueView_message_box")
    fun showNetworkError()

    /**
     * Each of these three keeps its own latest call: two showItems calls leave only the second for
     * replay, while the stored showSettings and showOrderScores calls stay alongside it.
     */
    @AddToEndSingle
    fun showSettings(place: Int, group: Int, groups: Int, movingCount: Int, score: Int, exchangeRate: String)

    @AddToEndSingle
    fun showItems(score: Int, limitScores: Int, items: List<LeaguePresenter.Offer>)

    @AddToEndSingle
    fun showOrderScores(scores: LeaguePresenter.OrderScores)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showCustomMessage(message: String)

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(res: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showItemDetails(offer: LeaguePresenter.Offer)

    @StateStrategyType(SkipStrategy::class)
    fun showPendingItemDetails(offer: LeaguePresenter.Offer)

    @StateStrategyType(SkipStrategy::class)
    fun showShifts()

    @StateStrategyType(SkipStrategy::class)
    fun showGifts(group: Int, place: Int, groups: Int, gifts: HashMap<Int, List<Int>>)

    /**
     * Skipped like the dialogs above, so a view that attaches after close is not closed again.
     */
    @StateStrategyType(SkipStrategy::class)
    fun close()
}
