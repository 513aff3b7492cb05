/*
 * Defines the Moxy view contract for a taxi settings screen, where each annotation decides how a
 * command is kept in the view state and replayed to a reattached view. Commands that share a tag,
 * such as showLoading and hideLoading, replace each other, so only the latest command of each pair
 * is restored. SkipStrategy commands reach only a view that is currently attached and are never
 * replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface TaxiSettingsView : MvpView {

    /**
     * Only the latest item list is kept and replayed.
     */
    @AddToEndSingle
    fun showItems(items: List<AbstractBase>)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_loading_progress")
    fun showLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_loading_progress")
    fun hideLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_message_box")
    fun showMessageBox()

    @AddToEndSingle
    fun setEnabled(flag: Boolean, noAnimation: Boolean)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_content_visibility")
    fun showContent()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_content_visibility")
    fun hideContent()

    @AddToEndSingle
    fun setRadius(meters: Float)

    /**
     * Saving progress uses its own tag, separate from loading progress, so the two indicators are
     * restored independently.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_saving_progress")
    fun showSaving()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_radius_selection")
    fun showRadiusSelection()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_saving_progress")
    fun hideSaving()

    @AddToEndSingle
    fun setButtonsEnabled(flag: Boolean, noAnimation: Boolean)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_message_box")
    fun hideMessageBox()

    @OneExecution
    fun notifyDone()

    /**
     * This picker shares a tag with showRadiusSelection, so whichever command came last is the one
     * replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "APSettTaxiView_radius_selection")
    fun showRadiusPicker(minMeters: Int, maxMeters: Int, selectedMeters: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showEmptyState()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ApiError)

    @StateStrategyType(SkipStrategy::class)
    fun showSuccess()

    @StateStrategyType(SkipStrategy::class)
    fun showCancelled()

    @StateStrategyType(SkipStrategy::class)
    fun showOptions(typeAutoId: Int, reqOptions: List<Product>, selectedIds: List<Int>)

}
