/*
 * Declares the commands a presenter sends to the partner-change screen through Moxy's view state.
 * Paired show/hide methods share a tag under AddToEndSingleTagStrategy, so each new call drops
 * earlier queued commands with that tag and only the latest call per tag is replayed to a
 * re-attached view. showError uses SkipStrategy, so it is not stored and reaches only a view
 * attached at that moment.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface ChangePartnerView : MvpView {
    @StateStrategyType(tag = "ChangePartnerView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()

    @StateStrategyType(tag = "ChangePartnerView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()

    /**
     * All four message-box commands, showMessageError included, share one tag, so whichever of
     * them ran last is the only one restored.
     */
    @StateStrategyType(tag = "ChangePartnerView_message_box", value = AddToEndSingleTagStrategy::class)
    fun dismissMessageBox()

    @StateStrategyType(tag = "ChangePartnerView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(tag = "ChangePartnerView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    @StateStrategyType(tag = "ChangePartnerView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()

    @StateStrategyType(tag = "ChangePartnerView_search_progress", value = AddToEndSingleTagStrategy::class)
    fun showSearchProgress()

    @StateStrategyType(tag = "ChangePartnerView_search_progress", value = AddToEndSingleTagStrategy::class)
    fun hideSearchProgress()

    @StateStrategyType(tag = "ChangePartnerView_active_request", value = AddToEndSingleTagStrategy::class)
    fun showActiveRequest()

    @StateStrategyType(tag = "ChangePartnerView_active_request", value = AddToEndSingleTagStrategy::class)
    fun hideActiveRequest()

    @StateStrategyType(tag = "ChangePartnerView_search_results", value = AddToEndSingleTagStrategy::class)
    fun showSearchResults(results: Map<Int, String>)

    /**
     * Shares the active_request tag with showActiveRequest and hideActiveRequest, so a later
     * hideActiveRequest also discards the stored request list.
     */
    @StateStrategyType(tag = "ChangePartnerView_active_request", value = AddToEndSingleTagStrategy::class)
    fun showActiveRequests(requests: Map<Int, String>)

    @StateStrategyType(tag = "ChangePartnerView_search_results", value = AddToEndSingleTagStrategy::class)
    fun hideSearchResults()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)
}
