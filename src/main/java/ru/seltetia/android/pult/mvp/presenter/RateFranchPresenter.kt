/*
 * Runs a franchise rating screen. On first attach it registers for question-list and send
 * responses, then asks for the questions. onResponse fills the shared question list or closes the
 * view. The view writes ratings into that list through setRate, and submitRates turns it into text
 * and sends it. onDestroy drops the registration.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorResponse
import unnamed.PultRequests
import unnamed.QueueItem
import unnamed.QuestionListResponse
import unnamed.RateFranchiseView
import unnamed.RequestType
import unnamed.ServerTime
import unnamed.SettingsStore
import unnamed.StatusError7
import unnamed.TransactionCallbacks

@InjectViewState
class RateFranchPresenter : MvpPresenter<RateFranchiseView>(), TransactionCallbacks.TransactionCallback {

    /**
     * Owned by the presenter: each question-list response replaces its contents, and setRate
     * changes items in place.
     */
    private val questionsInternal = mutableListOf<QueueItem>()
    val questions: List<QueueItem> get() = questionsInternal

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Registration comes before loadQuestions, so the question-list response reaches
        // onResponse.
        TransactionCallbacks.register(this,
                RequestType.RATE_FRANCH_GET_QUESTIONS,
                RequestType.RATE_FRANCH_SEND)
        loadQuestions()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideLoadingProgress()
        if (type == RequestType.RATE_FRANCH_SEND) {
            // A StatusError7 response counts as a finished send, so the view confirms and closes.
            // Other responses show an error only if they are an ErrorResponse with a non-null
            // error.
            if (response is StatusError7) {
                viewState.showRateSent()
                viewState.close()
            } else {
                (response as? ErrorResponse)?.error?.let {
                    viewState.showError(it)
                }
            }
        } else if (type == RequestType.RATE_FRANCH_GET_QUESTIONS) {
            if (response is QuestionListResponse) {
                questionsInternal.clear()
                questionsInternal.addAll(response.questions)
                if (questionsInternal.isNotEmpty()) {
                    viewState.showQuestions(questionsInternal)
                } else {
                    // no questions: clear the stored rating state
                    SettingsStore.SettingsAccess.run {
                        rateFranchWasRated.remove()
                        rateFranchRequired.remove()
                        rateFranchPostponeTimestamp.remove()
                    }
                    viewState.showEmptyState()
                    viewState.close()
                }
            } else {
                (response as? ErrorResponse)?.error?.let {
                    viewState.showError(it)
                }
                viewState.hideMessageBox()
            }
        }
    }

    /**
     * A failed request of either type hides the progress and the message box but shows no error
     * text.
     */
    override fun onError(type: RequestType) {
        viewState.hideLoadingProgress()
        viewState.hideMessageBox()
    }

    fun loadQuestions() {
        viewState.showLoadingProgress()
        viewState.showMessageBox()
        RequestSender.send(PultRequests.FranchiseRatingApi.getRateQuestions())
    }

    fun setRate(position: Int, rate: Int) {
        // A position out of range is ignored, because getOrNull returns null.
        questionsInternal.getOrNull(position)?.rating = rate
    }

    fun finish() {
        // Stores the current server time as the postpone moment and closes without sending
        // anything.
        SettingsStore.SettingsAccess.rateFranchPostponeTimestamp.value = ServerTime.getServerTimeMillis()
        viewState.close()
    }

    fun skip() {
        viewState.showLoadingProgress()
        RequestSender.send(PultRequests.FranchiseRatingApi.sendRepeatRate())
    }

    fun submitRates() {
        viewState.showLoadingProgress()
        // The rated flag is stored before the request goes out, and onResponse never changes it.
        SettingsStore.SettingsAccess.rateFranchWasRated.value = true
        RequestSender.send(PultRequests.FranchiseRatingApi.sendRate(questions.joinToString("|", transform = RateEntryFormatter)))
    }

    /**
     * Formats one question as id:rating×10. For example, id 5 with rating 4 gives "5:40", and
     * submitRates joins entries with "|", as in "5:40|7:30".
     */
    private object RateEntryFormatter : (QueueItem) -> CharSequence {

        override fun invoke(it: QueueItem): CharSequence {
            val rate = it.rating
            return "${it.id}:${rate*10}"
        }

    }

}
