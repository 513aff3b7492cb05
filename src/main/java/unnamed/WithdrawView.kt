/*
 * Declares the screen commands of a withdrawal view driven by a Moxy presenter. Each show/hide
 * pair shares one tag under AddToEndSingleTagStrategy. As a result, the view state keeps only the
 * latest call of each pair and replays it when a view reattaches.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface WithdrawView : MvpView {

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_loading_progress")
    fun showLoading()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_loading_progress")
    fun hideLoading()

    /**
     * SkipStrategy commands reach only a view that is attached at that moment and are never
     * replayed later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showContent()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_message_box")
    fun showMessageBox()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_message_box")
    fun hideMessageBox()
    @StateStrategyType(SkipStrategy::class)
    fun showMessage(message: String?)
    @StateStrategyType(SkipStrategy::class)
    fun showError(apiError: ErrorCodes.ErrorInfo)
    @StateStrategyType(SkipStrategy::class)
    fun showPhone(phone: String)
    @StateStrategyType(SkipStrategy::class)
    fun showWithdrawError(apiError: ErrorCodes.ErrorInfo)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_withdraw_progress")
    fun showWithdrawProgress()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "WithdrawSenimView_withdraw_progress")
    fun hideWithdrawProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showRetry()

}
