/*
 * Moxy view contract for the minimalkas screen. Each command's strategy decides what is replayed
 * to a view that attaches again. SkipStrategy commands are never stored. AddToEndSingle keeps only
 * the latest call of that method. Methods that share a tag replace each other, so only the last of
 * the pair is replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface MinimalkasView: MvpView {
    /**
     * An error is shown once and is not repeated after re-attachment.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)
    /**
     * showProgress and hideProgress share a tag, so only the last one is restored.
     */
    @StateStrategyType(tag = "MinimalkasView_progress", value = AddToEndSingleTagStrategy::class)
    fun showProgress()
    @StateStrategyType(tag = "MinimalkasView_progress", value = AddToEndSingleTagStrategy::class)
    fun hideProgress()
    /**
     * This pairs with hideMessageBox under the same tag.
     */
    @StateStrategyType(tag = "MinimalkasView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()
    @StateStrategyType(tag = "MinimalkasView_content", value = AddToEndSingleTagStrategy::class)
    fun showContent()
    @StateStrategyType(tag = "MinimalkasView_content", value = AddToEndSingleTagStrategy::class)
    fun hideContent()
    /**
     * Only the latest list is kept. A null list is replayed just like a real one.
     */
    @AddToEndSingle
    fun showMinimalkas(minimalkas: List<ParkingZone>?)
    /**
     * setClassesFilterType and showClassesFilter share a tag, so whichever was called last
     * replaces the other.
     */
    @StateStrategyType(tag = "MinimalkasView_classes_filter", value = AddToEndSingleTagStrategy::class)
    fun setClassesFilterType(currentTypeAuto: Int)
    @StateStrategyType(tag = "MinimalkasView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()
    @AddToEndSingle
    fun showDistricts(districts: List<String>?)
    @StateStrategyType(SkipStrategy::class)
    fun showEmptyState()
    /**
     * This pairs with hideBlackListError, so the view comes back in its last shown or hidden
     * state.
     */
    @StateStrategyType(tag = "MinimalkasView_black_list_error", value = AddToEndSingleTagStrategy::class)
    fun showBlackListError()
    @StateStrategyType(tag = "MinimalkasView_black_list_error", value = AddToEndSingleTagStrategy::class)
    fun hideBlackListError()
    @StateStrategyType(tag = "MinimalkasView_classes_filter", value = AddToEndSingleTagStrategy::class)
    fun showClassesFilter()
}
