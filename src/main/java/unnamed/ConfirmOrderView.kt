/*
 * Declares the commands a confirm-order screen receives from its Moxy presenter, and each
 * annotation decides what the view state keeps and replays to a view that attaches later.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface ConfirmOrderView : MvpView {

  /**
   * Both progress commands share one tag, so only the latest one of the pair is kept and replayed.
   */
  @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_progress")
  fun showProgress()

  @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_progress")
  fun hideProgress()

  @AddToEndSingle
  fun showErrorMessage(error: ErrorCodes.ErrorInfo)

  /**
   * Skipped commands are not stored, so only a view attached when this is sent shows the error.
   */
  @StateStrategyType(SkipStrategy::class)
  fun showErrorOnce(error: ErrorCodes.ErrorInfo)

  @AddToEndSingle
  fun closeWithError(error: ErrorCodes.ErrorInfo? = null)

  @AddToEndSingle
  fun showOrder(order: OrderToConfirmModel)

  @AddToEndSingle
  fun showTimer(sec: Int)

  @AddToEndSingle
  fun showPaymentDone()
}
