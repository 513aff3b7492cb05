/*
 * Declares what the motivation campaigns presenter can tell its screen, and how Moxy's view state
 * replays each call to a view that attaches later. Progress, message box and black-list error each
 * keep one tagged command. Only the last setData is kept, and errors reach only a view that is
 * attached when they are sent.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

/** The motivation campaigns screen. Each show/hide group shares a tag, so only its latest call is replayed. */
interface NewMotivationView : MvpView {
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_progress")
    fun showProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_progress")
    fun hideProgress()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun showMessageBox()

    /**
     * reset shares the message box tag with show and hide, so a later reset replaces a pending
     * show or hide for a reattached view.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun resetMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_message_box")
    fun hideMessageBox()

    @AddToEndSingle
    fun setData(working: List<Plan>, all: List<Plan>)

    /**
     * showError is not stored, so an error sent while the screen is detached is lost rather than
     * shown again on return.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showError(error: ErrorCodes.ErrorInfo)

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_black_list_error")
    fun showBlackListError()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "NewMotivationView_black_list_error")
    fun hideBlackListError()
}
