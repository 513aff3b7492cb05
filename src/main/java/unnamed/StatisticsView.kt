/*
 * Declares the Moxy view commands for the statistics screen. Each show/hide pair shares one tag
 * under AddToEndSingleTagStrategy, so the view state keeps only the latest command per tag. A
 * reattached view therefore replays a single current visibility for loading, message box, content
 * and the empty-plan message. showExecutionCount uses AddToEndSingle, so only its most recent
 * counts are replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface StatisticsView : MvpView {

    // -- LOADING --------------------------------------------------------------------
    @StateStrategyType(tag = "StatisticsView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoading()

    /**
     * Shares the loading tag with showLoading, so a later hide replaces an earlier show in the
     * saved state rather than being queued after it.
     */
    @StateStrategyType(tag = "StatisticsView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoading()


    // -- MESSAGE ---------------------------------------------------------------------
    @StateStrategyType(tag = "StatisticsView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    /**
     * The message box has its own tag, so its visibility is restored independently of loading and
     * content.
     */
    @StateStrategyType(tag = "StatisticsView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()


    // -- CONTENT ------------------------------------------------------------------
    @StateStrategyType(tag = "StatisticsView_content", value = AddToEndSingleTagStrategy::class)
    fun showContent()

    /**
     * Pairs with showContent under one tag; whichever of the two was called last is the one
     * replayed.
     */
    @StateStrategyType(tag = "StatisticsView_content", value = AddToEndSingleTagStrategy::class)
    fun hideContent()

    /**
     * Kept separate from the content tag, so the empty-plan message and the content can be shown
     * or hidden independently.
     */
    @StateStrategyType(tag = "StatisticsView_empty_plan_message", value = AddToEndSingleTagStrategy::class)
    fun showEmptyPlanMessage()

    @StateStrategyType(tag = "StatisticsView_empty_plan_message", value = AddToEndSingleTagStrategy::class)
    fun hideEmptyPlanMessage()

    // -- FILL DATA ---------------------------------------------------------------------
    @AddToEndSingle
    fun showExecutionCount(executed: Int, needExecute: Int, sum: Int)
}
