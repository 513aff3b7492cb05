/*
 * Declares the balance screen commands a Moxy presenter sends: the operations list with its
 * display mode, week ranges, the balance amount, visibility of the list, loading, withdraw
 * progress, withdraw dialog, message box and detailing button, and error texts. Each method's
 * strategy decides what a recreated view gets replayed. AddToEndSingle keeps only the latest call
 * of that method. Tagged methods keep only the latest call among all methods sharing a tag.
 * SkipStrategy calls reach only a currently attached view and are never replayed.
 */
package unnamed

import java.util.Date
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface BalanceView : MvpView {

    /**
     * A reattached view gets only the last list together with the mode it was shown in.
     */
    @AddToEndSingle
    fun showData(data: List<BalanceOperation>, mode: BalanceHistoryAdapter.DisplayMode)

    /**
     * Errors are one-shot, so a view that was detached when the error came never sees it.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @AddToEndSingle
    fun showWeeks(weeks_data: List<Pair<Date, Date>>)
    /**
     * showList and hideList share one tag, so after recreation only whichever was called last is
     * replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_list_visibility")
    fun showList()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_list_visibility")
    fun hideList()

    /**
     * The loading pair shares a tag, so a hideLoading call replaces a pending showLoading in the
     * replay state.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_loading_progress")
    fun showLoading()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_loading_progress")
    fun hideLoading()

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_withdraw_th_progress")
    fun showWithdrawProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_withdraw_th_progress")
    fun hideWithdrawProgress()
    /**
     * The show and hide calls for the withdraw dialog share a tag, so a dialog hidden before
     * recreation does not reopen.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_withdraw_expay_dialog")
    fun showWithdrawExpayDialog()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_withdraw_expay_dialog")
    fun hideWithdrawExpayDialog()

    /**
     * All three message box methods share this tag, so only the most recent of show, hide or
     * dismiss is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_message_box")
    fun showMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_message_box")
    fun hideMessageBox()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_message_box")
    fun dismissMessageBox()
    @StateStrategyType(SkipStrategy::class)
    fun showErrorText(error: String)

    /**
     * Only the latest balance value is kept for replay.
     */
    @AddToEndSingle
    fun showBalance(balance: Int)

    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_allow_show_detailing_btn")
    fun showDetailingButton()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "BalanceView_allow_show_detailing_btn")
    fun hideDetailingButton()

    /**
     * The model is delivered once and not kept, unlike the list sent through showData.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showBalanceModel(model: BalanceOperation)

    /**
     * Not stored in view state, so a recreated view does not receive this call.
     */
    @StateStrategyType(SkipStrategy::class)
    fun hideContent()

}
