/*
 * Moxy view contract for the fuel cards screen. The presenter calls these commands, and each
 * annotation decides whether the view state keeps the command and replays it to a view that
 * attaches later.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface FuelCardsView : MvpView {

    /**
     * AddToEndSingle keeps only the latest call of this method in the view state.
     */
    @AddToEndSingle
    fun showCards(cards: List<CardModel>)

    /**
     * Show and hide progress share one tag, so only the later of the two is kept and replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_progress")
    fun hideProgress()

    /**
     * showMessageBox, hideMessageBox and clearMessageBox share this tag, so whichever ran last is
     * the one replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_message_box")
    fun hideMessageBox()

    @AddToEndSingle
    fun showCardId(cardId: String)

    /**
     * Skip commands reach only a currently attached view and are never replayed, so balance,
     * errors, limits and the empty state show once.
     */
    @StateStrategyType(value = SkipStrategy::class)
    fun showCardBalance(cardId: String, balance: Int)

    /**
     * The dialog's show and hide share a tag, so a reattached view gets only the latest state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "FuelCardsView_show_hide_enter_sum_dialog")
    fun showEnterSumDialog()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_show_hide_enter_sum_dialog")
    fun hideEnterSumDialog()

    /**
     * Refill progress hide and show share a tag, so the later call wins on replay.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_refill_progress")
    fun hideRefillProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "FuelCardsView_refill_progress")
    fun showRefillProgress()

    @StateStrategyType(tag = "FuelCardsView_message_box", value = AddToEndSingleTagStrategy::class)
    fun clearMessageBox()

    @StateStrategyType(value = SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(value = SkipStrategy::class)
    fun showLimit(limit: Int)

    @StateStrategyType(value = SkipStrategy::class)
    fun showNewLimit(limit: Int)
    @StateStrategyType(SkipStrategy::class)
    fun showLimitUsage(available: Int, total: Int)

    @StateStrategyType(value = SkipStrategy::class)
    fun showEmptyState()

    @AddToEndSingle
    fun showCardDeleted(cardId: String)
}
