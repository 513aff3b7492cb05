/*
 * Declares the view contract for a screen that lists parking zones with progress, filters, a
 * loading-error dialog and a blacklist error. Moxy replays commands to a reattached view by each
 * method's strategy. Each show/hide pair shares one tag, so only the latest call of the pair is
 * kept. SkipStrategy calls reach only a view attached at that moment and are never replayed.
 */
package unnamed

import moxy.MvpView
import unnamed.ErrorCodes.ErrorInfo
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface LayerMinimalkasView : MvpView {
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_progress")
    fun showProgress()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_progress")
    fun hideProgress()

    /**
     * AddToEndSingle keeps only the most recent list call in the replay queue, so a recreated view
     * gets just the last list and type.
     */
    @AddToEndSingle
    fun showMinimalkasList(minimalkas: List<ParkingZone>?, type_auto: Int): Unit

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun resetState()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_class_filter_visibility")
    fun showClassFilter()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_class_filter_visibility")
    fun hideClassFilter()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_filter")
    fun showFilter()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_filter")
    fun hideFilter()

    /**
     * Skipped, so a filter update sent while no view is attached is lost rather than queued.
     */
    @StateStrategyType(SkipStrategy::class)
    fun updateFilterType(current_type_auto: Int, filter_type_auto: Int)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_error_loading_dialog")
    fun showErrorLoadingDialog()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_error_loading_dialog")
    fun hideErrorLoadingDialog()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_black_list_error")
    fun showBlackListError()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "LayerMinimalkasView_black_list_error")
    fun hideBlackListError()
}
