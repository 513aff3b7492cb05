/*
 * Declares the commands a rating-history screen accepts, with Moxy replay rules. Commands sharing
 * an AddToEndSingleTag tag occupy one slot, so each show/hide pair replaces itself and only the
 * latest is replayed to a reattached view. Reset is never stored, and only the most recent history
 * list is kept.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface RatingHistoryView: MvpView {

    /**
     * Under SkipStrategy the reset is not kept in view state, so a view attached later never
     * receives it.
     */
    @StateStrategyType(SkipStrategy::class)
    fun resetRatingHistory()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_empty_message")
    fun showEmptyMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_loading_progress")
    fun showLoadingProgress()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_loading_progress")
    fun hideLoadingProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_message_box")
    fun showMessageBox()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_empty_message")
    fun hideEmptyMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_message_box")
    fun hideMessageBox()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_content")
    fun showContent()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RatingHistoryView_content")
    fun hideContent()


    /**
     * Only the latest list is replayed, so each call must pass the full history rather than an
     * addition.
     */
    @AddToEndSingle
    fun showRatingHistory(data: List<TimedEntry>)

}
