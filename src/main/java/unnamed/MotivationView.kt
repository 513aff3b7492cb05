/*
 * Moxy view for the motivation screen, where a re-attached view gets the last progress command,
 * the last message-box command and the latest showMotivation data.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface MotivationView : MvpView {

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "GFMotivationView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "GFMotivationView_progress")
    fun hideProgress()

    /**
     * Show, hide and clear share one tag, so a later hide or clear replaces an earlier show in the
     * saved state.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun showMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun hideMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun clearMessageBox()

    @AddToEndSingle
    fun showMotivation(data: DriverRating)

}
