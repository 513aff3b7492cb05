/*
 * Declares the commands that drive the order confirmation screen. Each command's annotation sets
 * how Moxy's view state replays it to a view that attaches later. SkipStrategy commands (errors,
 * messages, closing the confirm dialog) are delivered once and not kept. An AddToEndSingle command
 * keeps only its own latest call. Commands that share a tag replace one another.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface ConfirmOrderActivityView: MvpView {
    @AddToEndSingle
    fun setMaxProgress(maxProgress: Int)

    @AddToEndSingle
    fun showOrderError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun hideConfirmDialog()

    /**
     * Shares the "RefuseSlider" tag with showRefuseAmount, so only the later of the two is
     * replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RefuseSlider")
    fun showRefuseSlider()

    @AddToEndSingle
    fun showOrder(order: OrderToConfirmModel)

    @AddToEndSingle
    fun showCongratulations()

    /**
     * Shares its tag with disableConfirmButton, so a reattached view gets only the latest button
     * state.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_confirm_button")
    fun enableConfirmButton()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(text: Int)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_confirm_button")
    fun disableConfirmButton()

    /**
     * Paired by tag with hideProgress, so only the last progress state is replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_progress")
    fun hideProgress()

    /**
     * Accepts null, and as AddToEndSingle its last call, null included, is the one kept.
     */
    @AddToEndSingle
    fun showPaymentError(error: ErrorCodes.ErrorInfo?)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "RefuseSlider")
    fun showRefuseAmount(rateApCountWillLost: Int)

    @AddToEndSingle
    fun showTimer(progress: Int, timerValue: Int)

    @AddToEndSingle
    fun showEmptyState()

    /** A new order replaces the one on screen: the accept button and the refuse slider start over. */
    @AddToEndSingle
    fun resetOrder()

    /**
     * The order's description, shown when the driver's settings ask for it; hidden otherwise. The
     * two share a tag, so only the latest is replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_description")
    fun showDescription(description: String)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "ConfirmOrderView_description")
    fun hideDescription()
}
