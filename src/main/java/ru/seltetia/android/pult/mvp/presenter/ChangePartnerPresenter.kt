/*
 * Manages the screen that shows, searches, sets and clears the partner through FranchiseApi
 * requests sent by RequestSender. The state is loaded on first attach, and search is debounced
 * through a main-looper handler as text is typed. Replies reach onResponse or onError through
 * TransactionCallbacks and are handled by request type. A successful set or clear triggers a new
 * state load, so the view then shows the server's state. The pending search messages are removed
 * in onDestroy.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import android.os.Message
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ChangePartnerView
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.FranchStateResponse
import unnamed.PultRequests.FranchiseApi
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.StatusResponse
import unnamed.TransactionCallbacks
import unnamed.ValuesResult

@InjectViewState
class ChangePartnerPresenter : MvpPresenter<ChangePartnerView>(),
    TransactionCallbacks.TransactionCallback {
    var loading = false

    /**
     * This main-looper handler debounces searches: each message carries the search text in obj.
     * Text that is empty or not a String is dropped, and returning true marks the message as
     * handled.
     */
    val searchHandler = Handler(
        Looper.getMainLooper(),
        Handler.Callback { message: Message ->
            val searchString = message.obj as? String
            if (!searchString.isNullOrEmpty()) {
                performSearch(searchString)
            }
            true
        })

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        TransactionCallbacks.register(
            this,
            RequestType.CHANGE_FRANCH_SEARCH,
            RequestType.CHANGE_FRANCH_GET_STATE,
            RequestType.CHANGE_FRANCH_SET,
            RequestType.CHANGE_FRANCH_CLEAR
        )

        // Registration happens before this load is sent, so its reply reaches onResponse.
        loadFranchState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any delayed search, so performSearch cannot run after destruction.
        searchHandler.removeCallbacksAndMessages(null)
        TransactionCallbacks.unregister(this)
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        // Every reply, search included, calls showProgress; this pairs with the hideProgress made
        // when a state load, set or clear is sent.
        viewState.showProgress()
        when (type) {
            RequestType.CHANGE_FRANCH_GET_STATE -> {
                if (response is FranchStateResponse) {
                    // An empty page list means there is nothing to show, so the message box is
                    // hidden instead.
                    if (response.pages.isNotEmpty()) {
                        viewState.showActiveRequests(response.pages)
                    } else {
                        viewState.hideMessageBox()
                    }
                } else {
                    // error
                    val error =
                        (response as? ErrorResponse)?.error ?: ErrorCodes.TOO_LATE
                    // A reply that is neither the expected type nor an ErrorResponse falls back to
                    // TOO_LATE; the set and clear branch below does the same.
                    viewState.showMessageError(error)
                }
            }
            RequestType.CHANGE_FRANCH_SET, RequestType.CHANGE_FRANCH_CLEAR -> {
                // A successful set or clear reloads the state, so the new active request is shown.
                if (response is StatusResponse) {
                    // success
                    loadFranchState()
                } else {
                    // error
                    val error =
                        (response as? ErrorResponse)?.error ?: ErrorCodes.TOO_LATE
                    viewState.showError(error)
                }
            }
            RequestType.CHANGE_FRANCH_SEARCH -> {
                viewState.hideSearchProgress()
                // An empty result list is treated like no match and hides the results.
                if (response is ValuesResult && response.results.isNotEmpty()) {
                    viewState.showSearchResults(response.results)
                } else {
                    viewState.hideSearchResults()
                }
            }
            else -> {}
        }
    }

    /**
     * Sends a clear request; on success, onResponse reloads the state.
     */
    fun submitPartner() {
        loading = true
        viewState.hideProgress()
        RequestSender.send(FranchiseApi.clearFranchise())
    }

    /**
     * Changes only the view; no request is sent.
     */
    fun resetView() {
        viewState.showActiveRequest()
        viewState.dismissMessageBox()
    }

    /**
     * Resets the view before the reply arrives by dismissing the message box and hiding the active
     * request.
     */
    fun loadFranchState() {
        viewState.dismissMessageBox()
        viewState.hideProgress()
        viewState.hideActiveRequest()
        RequestSender.send(FranchiseApi.getFranchiseState())
    }

    fun reloadState() {
        loadFranchState()
    }

    fun scheduleSearch(text: String) {
        // Cancels any pending search with what 0. Text under 3 characters only cancels; longer
        // text queues a search 1000 ms later. So typing abc and then abcd within a second sends
        // one search, for abcd.
        searchHandler.removeMessages(0)

        if (text.length >= 3) {
            searchHandler.sendMessageDelayed(
                searchHandler.obtainMessage(0, text),
                1000L
            )
        }
    }

    fun performSearch(text: String) {
        viewState.showSearchProgress()
        RequestSender.send(FranchiseApi.searchFranchise(text))
    }

    /**
     * A failed state load shows the message box. Failed set, clear and search requests show
     * URGENT_ISSUE, and a failed search also hides its progress.
     */
    override fun onError(type: RequestType) {
        when (type) {
            RequestType.CHANGE_FRANCH_GET_STATE -> {
                viewState.showProgress()
                viewState.showMessageBox()
            }
            RequestType.CHANGE_FRANCH_SET, RequestType.CHANGE_FRANCH_CLEAR -> {
                viewState.showProgress()
                viewState.showError(ErrorCodes.URGENT_ISSUE)
            }
            RequestType.CHANGE_FRANCH_SEARCH -> {
                viewState.hideSearchProgress()
                viewState.showError(ErrorCodes.URGENT_ISSUE)
            }
            else -> {}
        }
    }

    /**
     * Sends the chosen id; on success the state is reloaded, as after submitPartner.
     */
    fun selectFranch(franchId: Int) {
        loading = true
        viewState.hideProgress()
        RequestSender.send(FranchiseApi.setFranchise(franchId))
    }
}
