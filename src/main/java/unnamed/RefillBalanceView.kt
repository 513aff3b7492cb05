/*
 * Declares the Moxy view contract for the refill screen: a presenter calls these methods, and
 * Moxy's view state replays them to a reattached view according to each method's strategy. Show
 * and hide calls for loading, message box, content and progress are paired by tag, while one-shot
 * actions are never replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface RefillBalanceView : MvpView {
    /**
     * Each show/hide pair shares one tag under AddToEndSingleTagStrategy, so a later
     * hideLoadingDialog replaces the queued showLoadingDialog and only the latest state of the
     * pair is replayed.
     */
    @StateStrategyType(tag = "RefillBalanceView_loading_progress_dialog", value = AddToEndSingleTagStrategy::class)
    fun showLoadingDialog()

    @StateStrategyType(tag = "RefillBalanceView_loading_progress_dialog", value = AddToEndSingleTagStrategy::class)
    fun hideLoadingDialog()

    @StateStrategyType(tag = "RefillBalanceView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun showLoading()

    @StateStrategyType(tag = "RefillBalanceView_loading_progress", value = AddToEndSingleTagStrategy::class)
    fun hideLoading()

    @StateStrategyType(tag = "RefillBalanceView_message_box", value = AddToEndSingleTagStrategy::class)
    fun showMessageBox()

    @StateStrategyType(tag = "RefillBalanceView_message_box", value = AddToEndSingleTagStrategy::class)
    fun hideMessageBox()

    @StateStrategyType(tag = "RefillBalanceView_content", value = AddToEndSingleTagStrategy::class)
    fun showContent()

    @StateStrategyType(tag = "RefillBalanceView_content", value = AddToEndSingleTagStrategy::class)
    fun hideContent()

    @StateStrategyType(tag = "RefillBalanceView_refill_progress", value = AddToEndSingleTagStrategy::class)
    fun showRefillProgress()

    @StateStrategyType(tag = "RefillBalanceView_refill_progress", value = AddToEndSingleTagStrategy::class)
    fun hideRefillProgress()

    /**
     * AddToEndSingle keeps only the last call of each method, so a reattached view receives the
     * latest balance, payment method and card list.
     */
    @AddToEndSingle
    fun showBalanceUpdated()

    @AddToEndSingle
    fun showPaymentMethod(selected: Pair<PaymentMethodAdapter.PaymentMethodType, String?>)

    @AddToEndSingle
    fun showCards(data: List<Card>)

    /**
     * SkipStrategy keeps nothing in the view state, so these calls are lost when no view is
     * attached at the time.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showCard(card: Card)

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun openLink(url: String)

    @StateStrategyType(SkipStrategy::class)
    fun openPaymentUrl(url: String)
}
