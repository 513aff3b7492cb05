/*
 * Defines the Moxy view contract for an interview screen: questions, errors, loading progress, the
 * message box and content visibility. Calls that share a tag replace one another in the saved view
 * state, so a reattached view replays only the latest call of each group.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface InterviewView : MvpView {
    /**
     * With the skip strategy the call is never stored, so a question or error shown while no view
     * is attached is not replayed later.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showQuestion(question: InterviewQuestionModel)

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

    /**
     * This shares the message box tag, so it replaces any stored show or hide call for the box.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_message_box")
    fun clearMessageBox()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_content_visibility")
    fun showContent()

    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "InterviewView_content_visibility")
    fun hideContent()

    /**
     * Only the last list passed is kept and replayed to a newly attached view.
     */
    @AddToEndSingle
    fun showQuestions(questions: List<InterviewQuestionModel>)
}
