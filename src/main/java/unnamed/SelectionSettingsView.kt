/*
 * Declares the Moxy view contract for a selection settings screen, where each method's annotation
 * decides whether its call is replayed when a view reattaches. Calls sharing a tag under
 * AddToEndSingleTagStrategy replace one another, so for each show/hide pair only the last call
 * survives; SkipStrategy calls reach only a view attached at that moment and are never replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import unnamed.ErrorCodes.ErrorInfo

interface SelectionSettingsView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_content")
    fun showContent()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_saving_progress")
    fun showSavingProgress()

    /**
     * Shares the saving-progress tag with showSavingProgress, so a hide removes the stored show
     * instead of stacking on it.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_saving_progress")
    fun hideSavingProgress()


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_content")
    fun hideContent()

    /**
     * AddToEndSingle keeps just the latest call of this method in the view state.
     */
    @AddToEndSingle
    fun setCount(count: Int)

    @AddToEndSingle
    fun setRadius(meters: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showSearchArea(
        radius: Int,
        driver_loader: Boolean,
        loader_count: Int,
        address_text: String?,
        loc: GeoPoint?
    )

    /**
     * Errors are one-shot: a view attaching later doesn't see them.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun onBackPressedAction()

    @StateStrategyType(SkipStrategy::class)
    fun openTomorrowScreen()

    /**
     * Location, address and clearing share one tag, so only the latest of the three is restored on
     * reattach.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_set_selected_address")
    fun setSelectedLocation(location: GeoPoint?)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_set_selected_address")
    fun setSelectedAddress(address: String?)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_set_selected_address")
    fun clearSelectedAddress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_progress")
    fun hideProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_message_box")
    fun showMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_message_box")
    fun hideMessage()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "SelectionSettingsGruzBookOnTomorrowView_message_box")
    fun clearMessage()

    @AddToEndSingle
    fun setChecked(checked: Boolean)
}
