/*
 * Declares the commands a presenter sends to a driver profile screen. Moxy strategies decide which
 * commands the view state keeps and replays to a re-attached view, and each show/hide pair shares
 * one tag so only the later call of the pair is kept.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface DriverProfileView : MvpView {

    @AddToEndSingle
    fun showDriverInfo(driverInfo: DriverInfo)

    /**
     * The skip strategy stores no error, so a re-attached view never sees an old error again.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)


    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_loading_progress")
    fun showLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_loading_progress")
    fun hideLoading()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_message_box")
    fun hideMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_content")
    fun showContent()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_content")
    fun hideContent()
}
