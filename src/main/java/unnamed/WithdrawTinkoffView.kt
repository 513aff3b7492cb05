/*
 * Declares the Moxy view commands for withdrawing money, each with a state strategy that decides
 * what is replayed to a view that attaches again. SkipStrategy commands, such as errors, messages,
 * success, openUrl and close, reach only a view attached at that moment. Commands sharing a tag
 * under AddToEndSingleTagStrategy replace each other, so only the latest of showLoading and
 * hideLoading, of the two withdraw progress calls, and of the three message box calls is kept.
 * AddToEndSingle keeps the last cards list and the last selected bank.
 */
package unnamed

import java.util.ArrayList

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface WithdrawTinkoffView : MvpView {

    @StateStrategyType(SkipStrategy::class)
    fun showCardsEmpty()

    @StateStrategyType(SkipStrategy::class)
    fun showMinBalance(minBalance: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showSelectedCard(card: Card)

    @StateStrategyType(SkipStrategy::class)
    fun openUrl(url: String)

    @StateStrategyType(SkipStrategy::class)
    fun showSuccess()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_withdraw_progress")
    fun showWithdrawProgress()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @AddToEndSingle
    fun showCards(cards: ArrayList<Card>)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_loading_progress")
    fun showLoading()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_loading_progress")
    fun hideLoading()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_message_box")
    fun showMessageBox()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_message_box")
    fun hideMessageBox()

    /** The cards could not be loaded: the message box offers a retry. */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_message_box")
    fun showLoadError()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "WithdrawTinkoffView_withdraw_progress")
    fun hideWithdrawProgress()

    @StateStrategyType(SkipStrategy::class)
    fun close()

    @StateStrategyType(SkipStrategy::class)
    fun showMessage(error: String)

    @AddToEndSingle
    fun showSelectedBank(selected: Pair<PaymentMethodAdapter.PaymentMethodType, String?>)
}
