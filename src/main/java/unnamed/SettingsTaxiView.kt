/*
 * Moxy view contract for a taxi settings screen. Its strategy annotations decide which commands
 * the view state replays to a reattached view. Skip commands reach only an attached view, and
 * OneExecution commands run once and are not replayed. AddToEndSingle commands keep only their
 * latest call. Methods sharing a tag share one slot, so each show/hide pair replaces the other and
 * only the latest call is replayed. The pairs are loading progress, content visibility, saving
 * progress, message box and radius selection.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle
import moxy.viewstate.strategy.alias.OneExecution

interface SettingsTaxiView : MvpView {

  @StateStrategyType(SkipStrategy::class)
  fun showPrompt()

  @StateStrategyType(SkipStrategy::class)
  fun showError(error: ErrorCodes.ErrorInfo)

  @StateStrategyType(tag = "APSettTaxiView_loading_progress", value = AddToEndSingleTagStrategy::class)
  fun showLoadingProgress()

  @StateStrategyType(tag = "APSettTaxiView_radius_selection", value = AddToEndSingleTagStrategy::class)
  fun showRadiusSelection()

  @StateStrategyType(tag = "APSettTaxiView_loading_progress", value = AddToEndSingleTagStrategy::class)
  fun hideLoadingProgress()

  @StateStrategyType(tag = "APSettTaxiView_message_box", value = AddToEndSingleTagStrategy::class)
  fun showMessageBox()

  @StateStrategyType(tag = "APSettTaxiView_content_visibility", value = AddToEndSingleTagStrategy::class)
  fun showContent()

  @StateStrategyType(tag = "APSettTaxiView_content_visibility", value = AddToEndSingleTagStrategy::class)
  fun hideContent()

  @StateStrategyType(tag = "APSettTaxiView_saving_progress", value = AddToEndSingleTagStrategy::class)
  fun showSavingProgress()

  @StateStrategyType(tag = "APSettTaxiView_saving_progress", value = AddToEndSingleTagStrategy::class)
  fun hideSavingProgress()

  @StateStrategyType(SkipStrategy::class)
  fun hideKeyboard()

  @StateStrategyType(SkipStrategy::class)
  fun showOptions(typeAutoId: Int, reqOptions: List<Product>, selectedIds: List<Int>)

  @StateStrategyType(SkipStrategy::class)
  fun reloadContent()

  @StateStrategyType(tag = "APSettTaxiView_message_box", value = AddToEndSingleTagStrategy::class)
  fun hideMessageBox()

  @AddToEndSingle
  fun setLoadVisible(flag: Boolean)

  @OneExecution
  fun notifyDone()

  @AddToEndSingle
  fun setSaveVisible(flag: Boolean)

  @AddToEndSingle
  fun showItems(items: List<Int>)

  @AddToEndSingle
  fun selectPosition(position: Int)

  @AddToEndSingle
  fun showSettings(settings: OrderSettings)

  @StateStrategyType(tag = "APSettTaxiView_radius_selection", value = AddToEndSingleTagStrategy::class)
  fun hideRadiusSelection()
}
