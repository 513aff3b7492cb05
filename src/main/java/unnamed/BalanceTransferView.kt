package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/** The transfer of money from the driver's balance to a client (BalanceTransferPresenter). */
interface BalanceTransferView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "BalanceTransferView_loading")
    fun showLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "BalanceTransferView_loading")
    fun hideLoading()

    @AddToEndSingle
    fun showBalance(balance: Int)

    /** The balance is empty: nothing can be transferred. */
    @AddToEndSingle
    fun showBalanceError(error: ErrorCodes.ErrorInfo)

    /** The checks passed: the driver confirms the sum and the phone. */
    @StateStrategyType(SkipStrategy::class)
    fun showConfirmDialog()

    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(SkipStrategy::class)
    fun showErrorText(error: String)

    @StateStrategyType(SkipStrategy::class)
    fun showTransferSuccess()
}
