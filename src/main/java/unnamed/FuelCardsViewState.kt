/*
 * Each FuelCardsView call is wrapped in one generic Command holding a lambda over the call's
 * arguments, and the shared apply helper runs it. Live delivery and replay run the same lambda, so
 * a view attached now and one attaching later receive identical calls. Related show, hide and
 * clear calls share a tag.
 */
package unnamed

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for FuelCardsView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class FuelCardsViewState : MvpViewState<FuelCardsView>(), FuelCardsView {
    override fun showCards(cards: List<CardModel>) = apply(Command("showCards", AddToEndSingleStrategy::class.java) { it.showCards(cards) })

    /**
     * Shares its tag with hideProgress, so only whichever of the two came last stays stored.
     */
    override fun showProgress() = apply(Command("FuelCardsView_progress", AddToEndSingleTagStrategy::class.java) { it.showProgress() })

    override fun hideProgress() = apply(Command("FuelCardsView_progress", AddToEndSingleTagStrategy::class.java) { it.hideProgress() })

    /**
     * Show, hide and clear share the message box tag. After showMessageBox then clearMessageBox,
     * only clearMessageBox is kept for a view attaching later.
     */
    override fun showMessageBox() = apply(Command("FuelCardsView_message_box", AddToEndSingleTagStrategy::class.java) { it.showMessageBox() })

    override fun hideMessageBox() = apply(Command("FuelCardsView_message_box", AddToEndSingleTagStrategy::class.java) { it.hideMessageBox() })

    override fun showCardId(cardId: String) = apply(Command("showCardId", AddToEndSingleStrategy::class.java) { it.showCardId(cardId) })

    /**
     * SkipStrategy stores nothing, so only views attached at call time see the balance; the same
     * holds for every other SkipStrategy call here.
     */
    override fun showCardBalance(cardId: String, balance: Int) = apply(Command("showCardBalance", SkipStrategy::class.java) { it.showCardBalance(cardId, balance) })

    override fun showEnterSumDialog() = apply(Command("FuelCardsView_show_hide_enter_sum_dialog", AddToEndSingleTagStrategy::class.java) { it.showEnterSumDialog() })

    override fun hideEnterSumDialog() = apply(Command("FuelCardsView_show_hide_enter_sum_dialog", AddToEndSingleTagStrategy::class.java) { it.hideEnterSumDialog() })

    override fun hideRefillProgress() = apply(Command("FuelCardsView_refill_progress", AddToEndSingleTagStrategy::class.java) { it.hideRefillProgress() })

    override fun showRefillProgress() = apply(Command("FuelCardsView_refill_progress", AddToEndSingleTagStrategy::class.java) { it.showRefillProgress() })

    override fun clearMessageBox() = apply(Command("FuelCardsView_message_box", AddToEndSingleTagStrategy::class.java) { it.clearMessageBox() })

    override fun showError(error: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(error) })

    override fun showLimit(limit: Int) = apply(Command("showLimit", SkipStrategy::class.java) { it.showLimit(limit) })

    override fun showNewLimit(limit: Int) = apply(Command("showNewLimit", SkipStrategy::class.java) { it.showNewLimit(limit) })

    override fun showLimitUsage(available: Int, total: Int) = apply(Command("showLimitUsage", SkipStrategy::class.java) { it.showLimitUsage(available, total) })

    override fun showEmptyState() = apply(Command("showEmptyState", SkipStrategy::class.java) { it.showEmptyState() })

    override fun showCardDeleted(cardId: String) = apply(Command("showCardDeleted", AddToEndSingleStrategy::class.java) { it.showCardDeleted(cardId) })

    /**
     * beforeApply comes ahead of the view check, so the strategy can store the command even with
     * no view attached; in that case afterApply is skipped.
     */
    private fun apply(command: ViewCommand<FuelCardsView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    /**
     * tag goes to ViewCommand, where the tag strategies compare it; call keeps the captured
     * arguments, which is what makes a stored command replayable.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (FuelCardsView) -> Unit) :
        ViewCommand<FuelCardsView>(tag, strategy) {
        override fun apply(mvpView: FuelCardsView) = call(mvpView)
    }
}
