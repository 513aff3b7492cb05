/*
 * Moxy view contract for a rating history screen. Commands sharing a tag under
 * AddToEndSingleTagStrategy replace each other in the view state, so after re-attach only the
 * latest show or hide of loading progress or message box is replayed; showHistory keeps only its
 * latest list.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface RatingApHistoryView: MvpView {
    @StateStrategyType(tag = "RatingAPHistoryView_loading_progress",value = AddToEndSingleTagStrategy::class)
    fun showLoadingProgress()
    @StateStrategyType(tag = "RatingAPHistoryView_loading_progress",value = AddToEndSingleTagStrategy::class)
    fun hideLoadingProgress()

    @StateStrategyType(tag = "RatingAPHistoryView_message_box",value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()
    @StateStrategyType(tag = "RatingAPHistoryView_message_box",value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()

    @StateStrategyType(tag = "RatingAPHistoryView_empty_message",value = AddToEndSingleTagStrategy::class)
    fun showEmptyMessage()

    @AddToEndSingle
    fun showHistory(data:List<RatingRecord>)

}
