/*
 * Implements BalanceTransferView by wrapping each call in a Command that carries a tag and a
 * strategy class, then passing it to apply. apply lets the command store record the command, then
 * delivers it to every attached view.
 */
package unnamed

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for BalanceTransferView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class BalanceTransferViewState : MvpViewState<BalanceTransferView>(), BalanceTransferView {
    /**
     * showLoading and hideLoading share one tag, so only the latest of the two is kept for views
     * that attach later.
     */
    override fun showLoading() = apply(Command("BalanceTransferView_loading", AddToEndSingleTagStrategy::class.java) { it.showLoading() })

    override fun hideLoading() = apply(Command("BalanceTransferView_loading", AddToEndSingleTagStrategy::class.java) { it.hideLoading() })

    /**
     * AddToEndSingleStrategy keeps only the latest showBalance call, with its argument.
     */
    override fun showBalance(balance: Int) = apply(Command("showBalance", AddToEndSingleStrategy::class.java) { it.showBalance(balance) })

    override fun showBalanceError(error: ErrorCodes.ErrorInfo) = apply(Command("showBalanceError", AddToEndSingleStrategy::class.java) { it.showBalanceError(error) })

    /**
     * Skip commands are not stored, so a dialog, error or success sent while no view is attached
     * is lost.
     */
    override fun showConfirmDialog() = apply(Command("showConfirmDialog", SkipStrategy::class.java) { it.showConfirmDialog() })

    override fun showError(error: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(error) })

    override fun showErrorText(error: String) = apply(Command("showErrorText", SkipStrategy::class.java) { it.showErrorText(error) })

    override fun showTransferSuccess() = apply(Command("showTransferSuccess", SkipStrategy::class.java) { it.showTransferSuccess() })

    /**
     * beforeApply runs even when no view is attached, so the strategy can store the command for a
     * later attach; afterApply runs only after delivery.
     */
    private fun apply(command: ViewCommand<BalanceTransferView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    /**
     * tag and strategy are read by the command store; call is run on each view.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (BalanceTransferView) -> Unit) :
        ViewCommand<BalanceTransferView>(tag, strategy) {
        override fun apply(mvpView: BalanceTransferView) = call(mvpView)
    }
}
