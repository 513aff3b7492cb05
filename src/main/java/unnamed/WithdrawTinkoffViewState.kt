/*
 * Turns each WithdrawTinkoffView call into a Command that carries a tag, a Moxy strategy and a
 * lambda holding the call's arguments, then passes it to apply. apply lets the strategy update the
 * saved queue and runs the command on every attached view. SkipStrategy calls such as errors,
 * messages, openUrl and close are never kept, so a view that attaches later does not see them.
 * showCards and showSelectedBank keep only their latest call, and each show/hide pair shares one
 * tag, so only the newer of the two is replayed.
 */
package unnamed

import java.util.ArrayList
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for WithdrawTinkoffView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class WithdrawTinkoffViewState : MvpViewState<WithdrawTinkoffView>(), WithdrawTinkoffView {
    override fun showCardsEmpty() = apply(Command("showCardsEmpty", SkipStrategy::class.java) { it.showCardsEmpty() })

    override fun showMinBalance(minBalance: Int) = apply(Command("showMinBalance", SkipStrategy::class.java) { it.showMinBalance(minBalance) })

    override fun showSelectedCard(card: Card) = apply(Command("showSelectedCard", SkipStrategy::class.java) { it.showSelectedCard(card) })

    override fun openUrl(url: String) = apply(Command("openUrl", SkipStrategy::class.java) { it.openUrl(url) })

    override fun showSuccess() = apply(Command("showSuccess", SkipStrategy::class.java) { it.showSuccess() })

    /**
     * Shares its tag with hideWithdrawProgress, so the later of the two replaces the other in the
     * queue.
     */
    override fun showWithdrawProgress() = apply(Command("WithdrawTinkoffView_withdraw_progress", AddToEndSingleTagStrategy::class.java) { it.showWithdrawProgress() })

    override fun showError(error: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(error) })

    override fun showCards(cards: ArrayList<Card>) = apply(Command("showCards", AddToEndSingleStrategy::class.java) { it.showCards(cards) })

    override fun showLoading() = apply(Command("WithdrawTinkoffView_loading_progress", AddToEndSingleTagStrategy::class.java) { it.showLoading() })

    override fun hideLoading() = apply(Command("WithdrawTinkoffView_loading_progress", AddToEndSingleTagStrategy::class.java) { it.hideLoading() })

    override fun showMessageBox() = apply(Command("WithdrawTinkoffView_message_box", AddToEndSingleTagStrategy::class.java) { it.showMessageBox() })

    override fun hideMessageBox() = apply(Command("WithdrawTinkoffView_message_box", AddToEndSingleTagStrategy::class.java) { it.hideMessageBox() })

    /**
     * Uses the same message_box tag as showMessageBox and hideMessageBox, so a load error replaces
     * whichever of them was queued, and a later hide replaces it in turn.
     */
    override fun showLoadError() = apply(Command("WithdrawTinkoffView_message_box", AddToEndSingleTagStrategy::class.java) { it.showLoadError() })

    override fun hideWithdrawProgress() = apply(Command("WithdrawTinkoffView_withdraw_progress", AddToEndSingleTagStrategy::class.java) { it.hideWithdrawProgress() })

    override fun close() = apply(Command("close", SkipStrategy::class.java) { it.close() })

    override fun showMessage(error: String) = apply(Command("showMessage", SkipStrategy::class.java) { it.showMessage(error) })

    override fun showSelectedBank(selected: Pair<PaymentMethodAdapter.PaymentMethodType, String?>) = apply(Command("showSelectedBank", AddToEndSingleStrategy::class.java) { it.showSelectedBank(selected) })

    /**
     * beforeApply runs first so the command is saved under its strategy even when no view is
     * attached; the early return then skips afterApply, which runs only once the command has
     * reached the attached views.
     */
    private fun apply(command: ViewCommand<WithdrawTinkoffView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    /**
     * The tag is the key AddToEndSingleTagStrategy matches on. Because the lambda holds the
     * original arguments, a replay repeats the same values.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (WithdrawTinkoffView) -> Unit) :
        ViewCommand<WithdrawTinkoffView>(tag, strategy) {
        override fun apply(mvpView: WithdrawTinkoffView) = call(mvpView)
    }
}
