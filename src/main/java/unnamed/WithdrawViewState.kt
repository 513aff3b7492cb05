/*
 * Turns each WithdrawView call into a tagged Command with a Moxy strategy and runs it through
 * apply, which updates the saved queue and then calls every attached view. Loading, withdraw
 * progress and the message box each pair a show with a hide under one shared tag, so a view that
 * attaches later gets only the newer of the pair. Every other call uses SkipStrategy and reaches
 * only the views attached at that moment.
 */
package unnamed

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for WithdrawView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class WithdrawViewState : MvpViewState<WithdrawView>(), WithdrawView {
    /**
     * Shares its tag with hideLoading, so the later of the two is the one kept for views that
     * attach later.
     */
    override fun showLoading() = apply(Command("WithdrawSenimView_loading_progress", AddToEndSingleTagStrategy::class.java) { it.showLoading() })

    override fun hideLoading() = apply(Command("WithdrawSenimView_loading_progress", AddToEndSingleTagStrategy::class.java) { it.hideLoading() })

    override fun showContent() = apply(Command("showContent", SkipStrategy::class.java) { it.showContent() })

    override fun showMessageBox() = apply(Command("WithdrawSenimView_message_box", AddToEndSingleTagStrategy::class.java) { it.showMessageBox() })

    override fun hideMessageBox() = apply(Command("WithdrawSenimView_message_box", AddToEndSingleTagStrategy::class.java) { it.hideMessageBox() })

    override fun showMessage(message: String?) = apply(Command("showMessage", SkipStrategy::class.java) { it.showMessage(message) })

    override fun showError(apiError: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(apiError) })

    override fun showPhone(phone: String) = apply(Command("showPhone", SkipStrategy::class.java) { it.showPhone(phone) })

    override fun showWithdrawError(apiError: ErrorCodes.ErrorInfo) = apply(Command("showWithdrawError", SkipStrategy::class.java) { it.showWithdrawError(apiError) })

    override fun showWithdrawProgress() = apply(Command("WithdrawSenimView_withdraw_progress", AddToEndSingleTagStrategy::class.java) { it.showWithdrawProgress() })

    override fun hideWithdrawProgress() = apply(Command("WithdrawSenimView_withdraw_progress", AddToEndSingleTagStrategy::class.java) { it.hideWithdrawProgress() })

    override fun showRetry() = apply(Command("showRetry", SkipStrategy::class.java) { it.showRetry() })

    /**
     * With no view attached, a tagged command stays queued for the next attach, but a SkipStrategy
     * command is lost because that strategy keeps nothing.
     */
    private fun apply(command: ViewCommand<WithdrawView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    /**
     * The lambda holds the call's arguments, so a replayed command repeats the values of the
     * original call.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (WithdrawView) -> Unit) :
        ViewCommand<WithdrawView>(tag, strategy) {
        override fun apply(mvpView: WithdrawView) = call(mvpView)
    }
}
