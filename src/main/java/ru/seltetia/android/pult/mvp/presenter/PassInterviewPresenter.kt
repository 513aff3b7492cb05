/*
 * Shows one interview question passed in an Intent, tracks which answers are checked and sends the
 * result. initQuestion must run first: it loads the question only once and closes the view when
 * there is no question, or when a choice question has no answers. selectAnswer and submitAnswer
 * are ignored while sending is true; submitAnswer sets it, and onResponse or onError clear it.
 * Only INTERVIEW_SEND_ANSWERS is registered, on first view attach.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.InterviewQuestionModel
import unnamed.StatusOnlyResponse
import unnamed.PassInterviewView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback

@InjectViewState
class PassInterviewPresenter : MvpPresenter<PassInterviewView>(), TransactionCallback {

    // question type: 0 - free text answer, 1 - single choice, otherwise multiple choice
    private var question: InterviewQuestionModel? = null
    /**
     * Blocks a second submission or a change of selection while a request is pending.
     */
    private var sending = false

    override fun onResponse(type: RequestType, response: BaseResponse) {
        // Both this method and onError reset sending, so the user can submit again.
        sending = false
        viewState.showSendingProgress()

        // StatusOnlyResponse is the success case; any other response is shown as an error, with
        // unknownError when it is not an ErrorResponse.
        if (response is StatusOnlyResponse) {
            viewState.showNoQuestions()
            return
        }

        val error = if (response is ErrorResponse) response.error else ErrorCodes.unknownError()
        viewState.showError(error)
    }

    fun initQuestion(intent: Intent) {
        // Later calls keep the question that is already loaded and ignore the new Intent.
        if (question != null) return

        question = intent.getParcelableExtra("EXTRA_QUESTION")
        // A missing extra leaves question null, and the view is closed.
        if (question == null) {
            viewState.close()
            return
        }

        question?.let {
            viewState.showQuestion(it.question)

            if (it.type == 0) {
                viewState.showInterviewFinished()
                return
            }

            val answers = it.answers
            if (answers.isEmpty()) {
                viewState.close()
                return
            }
            // Type 1 gets showAnswers; every type other than 0 and 1 gets showAnswersHistory.
            if (it.type == 1) {
                viewState.showAnswers(answers)
            } else {
                viewState.showAnswersHistory(answers)
            }
        }
    }

    fun selectAnswer(answer: String) {
        if (sending) return

        // Single choice: every answer whose text equals the tapped one becomes checked, and all
        // others become unchecked.
        if (question?.type == 1) {
            // need to clear previous selection
            question?.answers?.forEach { it.is_checked = it.answer == answer }
        } else {
            // Multiple choice: toggles each answer whose text matches and leaves the others as
            // they are.
            question?.answers?.forEach {
                if (it.answer == answer) it.is_checked = !it.is_checked
            }
        }

        viewState.showMessage()
    }

    fun submitAnswer(enteredText: String) {
        if (sending) return

        var text = enteredText
        // Free text must be non-empty, and choice questions need at least one checked answer. With
        // no question loaded, type is null, so the text check is skipped while selected is 0 and
        // the second check fails.
        if (question?.type == 0 && text.isEmpty()) {
            viewState.showError(ErrorCodes.emptyAnswer())
            return
        }

        val selected = question?.answers?.filter { it.is_checked }?.size?: 0
        if (question?.type != 0 && selected <= 0) {
            viewState.showError(ErrorCodes.noAnswerSelected())
            return
        }

        sending = true
        viewState.hideSendingProgress()

        // For choice questions the checked answers replace the typed text; for example, checked
        // "A" and "C" are sent as "A;C".
        if (question!!.type != 0) {
            text = question?.answers?.filter { it.is_checked }?.joinToString(";") { it.answer } ?: ""
        }

        // question is non-null here, because the checks above return when it is missing.
        RequestSender.send(PultRequests.InterviewApi.sendInterviewAnswers(question!!.id, text))
    }

    /**
     * Any failed request resets sending and reports a cancelled error.
     */
    override fun onError(type: RequestType) {
        sending = false
        viewState.showSendingProgress()
        viewState.showError(ErrorCodes.cancelled())
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Only the answer-sending request is registered, so onResponse and onError need no type
        // check.
        TransactionCallbacks.register(this, RequestType.INTERVIEW_SEND_ANSWERS)
    }
}
