/*
 * Declares the Moxy view contract for a rating screen, driven by a presenter. Each method's
 * strategy annotation decides whether the view state records the call and replays it when a view
 * reattaches.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution
import moxy.viewstate.strategy.alias.Skip

interface RateFranchiseView : MvpView {

    /**
     * Skip means the call is not stored, so it is lost if no view is attached when it is made.
     */
    @Skip
    fun showRateSent()

    @Skip
    fun showError(error: ErrorCodes.ErrorInfo)

    /**
     * showLoadingProgress and hideLoadingProgress share one tag, so the view state keeps only the latest of the
     * two and replays it on reattach.
     */
    @StateStrategyType(tag = "RateFranchView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoadingProgress()

    @StateStrategyType(tag = "RateFranchView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoadingProgress()

    /**
     * OneExecution stores the call but replays it only once, so a reattached view does not close
     * again.
     */
    @OneExecution
    fun close()

    /**
     * The message box pair shares one tag, so only the latest show or hide call survives.
     */
    @StateStrategyType(tag = "RateFranchView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    @StateStrategyType(tag = "RateFranchView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()

    /**
     * Only the latest list is kept and replayed.
     */
    @AddToEndSingle
    fun showQuestions(questions: List<QueueItem>)

    @Skip
    fun showEmptyState()
}
