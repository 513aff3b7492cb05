/*
 * Each PaidShiftsView call becomes a Command that wraps the call in a lambda, and apply runs it.
 * apply lets the command's strategy update the stored list before any view is reached. Commands
 * that share a tag under AddToEndSingleTagStrategy fill one slot, so the later call replaces the
 * earlier. SkipStrategy commands are not kept and reach only the views attached at the time.
 */
package unnamed

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * Moxy view state for PaidShiftsView: each call becomes a command that reaches the attached views now and is
 * kept, by its strategy, for views that attach later.
 */
class PaidShiftsViewState : MvpViewState<PaidShiftsView>(), PaidShiftsView {
    override fun showProgress() = apply(Command("PaidShiftsView_progress", AddToEndSingleTagStrategy::class.java) { it.showProgress() })

    override fun hideProgress() = apply(Command("PaidShiftsView_progress", AddToEndSingleTagStrategy::class.java) { it.hideProgress() })

    /**
     * The buy progress has its own tag, so it is shown and hidden apart from the loading progress.
     */
    override fun showBuyProgress() = apply(Command("PaidShiftsView_buy_progress", AddToEndSingleTagStrategy::class.java) { it.showBuyProgress() })

    override fun hideBuyProgress() = apply(Command("PaidShiftsView_buy_progress", AddToEndSingleTagStrategy::class.java) { it.hideBuyProgress() })

    override fun showError(e: ErrorCodes.ErrorInfo) = apply(Command("showError", SkipStrategy::class.java) { it.showError(e) })

    override fun showShifts(takenGoods: List<PaidShiftModel>, shifts: List<PaidShiftModel>) = apply(Command("showShifts", AddToEndSingleStrategy::class.java) { it.showShifts(takenGoods, shifts) })

    /**
     * showConfirmation and showConfirmationDialog share one tag, so a view attaching later sees
     * only the latest of the two.
     */
    override fun showConfirmation(item: PaidShiftModel) = apply(Command("PaidShiftsView_confirmation_dialog", AddToEndSingleTagStrategy::class.java) { it.showConfirmation(item) })

    override fun showConfirmationDialog() = apply(Command("PaidShiftsView_confirmation_dialog", AddToEndSingleTagStrategy::class.java) { it.showConfirmationDialog() })

    override fun showMessage(message: String) = apply(Command("showMessage", SkipStrategy::class.java) { it.showMessage(message) })

    override fun showMessageResId(stringRes: Int) = apply(Command("showMessageResId", SkipStrategy::class.java) { it.showMessageResId(stringRes) })

    override fun showPurchaseSuccess() = apply(Command("showPurchaseSuccess", SkipStrategy::class.java) { it.showPurchaseSuccess() })

    override fun showNoShifts() = apply(Command("showNoShifts", SkipStrategy::class.java) { it.showNoShifts() })

    override fun showEmptyState() = apply(Command("showEmptyState", SkipStrategy::class.java) { it.showEmptyState() })

    /**
     * beforeApply records the command first, so with no view attached it is still kept for replay
     * if its strategy stores it; afterApply runs only after the views have been called.
     */
    private fun apply(command: ViewCommand<PaidShiftsView>) {
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        for (view in views) command.apply(view)
        viewCommands.afterApply(command)
    }

    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (PaidShiftsView) -> Unit) :
        ViewCommand<PaidShiftsView>(tag, strategy) {
        override fun apply(mvpView: PaidShiftsView) = call(mvpView)
    }
}
