/*
 * Loads the driver's pending interview questions from the server and shows them on the interview
 * screen. It registers for the questions response on first attach, before the first load, and
 * unregisters on destroy. Each questions response replaces the list, which openQuestion reads by
 * position, and reports its size to WorkStatusManager's order counter. An OK result from the
 * question screen triggers a fresh load.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.app.Activity
import android.content.Intent
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.DriverQuestion
import unnamed.ErrorResponse
import unnamed.InterviewView
import unnamed.PultRequests
import unnamed.QuestionsResponse
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager

@InjectViewState
class InterviewPresenter : MvpPresenter<InterviewView>(), TransactionCallbacks.TransactionCallback {

    var questions = ArrayList<DriverQuestion>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(this, RequestType.INTERVIEW_QUESTIONS)
        loadQuestions()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    /**
     * Shows the loading state and hides the content until a response arrives.
     */
    fun loadQuestions() {
        viewState.showLoading()
        viewState.showMessageBox()
        viewState.hideContent()
        RequestSender.send(PultRequests.InterviewApi.getInterviewQuestions())
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideLoading()
        // The count is reported even when it is zero. An empty list clears the message box instead
        // of showing content.
        if (response is QuestionsResponse) {
            questions.clear()
            questions.addAll(response.questions)
            WorkStatusManager.OrdersCounter.updateNotPassedInterviews(questions.size)
            if (!questions.isEmpty()) {
                viewState.showContent()
                viewState.showQuestions(questions)
            } else {
                viewState.clearMessageBox()
            }
        } else {
            val error = (response as? ErrorResponse)?.error
            if (error != null) {
                viewState.showError(error)
            }
            viewState.hideMessageBox()
        }
    }

    fun openQuestion(position: Int) {
        // Positions outside the list are ignored.
        val question = questions.getOrNull(position) ?: return
        viewState.showQuestion(question)
    }

    override fun onError(type: RequestType) {
        viewState.hideLoading()
        viewState.hideMessageBox()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only after an OK result for this request code.
        if (requestCode == 421 && resultCode == Activity.RESULT_OK) {
            loadQuestions()
        }
    }
}
