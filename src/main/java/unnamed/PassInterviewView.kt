/*
 * Declares the commands a presenter sends to the interview screen, with Moxy strategies deciding
 * what the view state replays when a view reattaches. AddToEndSingle commands keep only their
 * latest call. SkipStrategy errors and messages reach only a view that is attached and are never
 * replayed.
 */
package unnamed

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import moxy.viewstate.strategy.alias.AddToEndSingle

interface PassInterviewView : MvpView {
    @AddToEndSingle fun showQuestion(question: String)
    @AddToEndSingle fun showAnswers(answers: List<InterviewQuestionModel.InterviewAnswerModel>)
    @StateStrategyType(SkipStrategy::class) fun showError(error: ErrorCodes.ErrorInfo)
    @StateStrategyType(SkipStrategy::class) fun showMessage()
    /**
     * Show and hide share one tag, so each replaces the other in the view state and only the
     * latest progress state is replayed.
     */
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PassInterviewView_sending_progress") fun showSendingProgress()
    @StateStrategyType(value = AddToEndSingleTagStrategy::class, tag = "PassInterviewView_sending_progress") fun hideSendingProgress()
    @AddToEndSingle fun showInterviewFinished()
    @AddToEndSingle fun close()
    @AddToEndSingle fun showAnswersHistory(answersHistory: List<InterviewQuestionModel.InterviewAnswerModel>)
    @AddToEndSingle fun showNoQuestions()
}
