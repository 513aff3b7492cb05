/*
 * Fetches the driver's AP rating history on first attach and on each loadHistory call, through the
 * cached request path with that request type's cache rule. The loading flag drops calls while a
 * request is pending, and both callbacks clear it. On success the stored records are replaced and
 * shown, or an empty message appears. On failure only the progress and the message box are hidden.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiCacheRules
import unnamed.PultRequests
import unnamed.RatingApHistoryView
import unnamed.RatingRecord
import unnamed.RequestType
import unnamed.ResponseParser

@InjectViewState
class RatingAPHistoryPresenter : MvpPresenter<RatingApHistoryView>() {

    private val loading = AtomicBoolean(false)
    private val historyInternal = mutableListOf<RatingRecord>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadHistory()
    }

    fun loadHistory() {
        if (loading.get()) {
            return
        }
        loading.set(true)
        viewState.showMessageBox()
        viewState.showLoadingProgress()

        val request = PultRequests.DriverRatingApi.getApRatingHistory()
        RequestSender.sendWithCache(request,
                {
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    historyInternal.clear()
                    // The list is replaced rather than added to, so repeated loads do not
                    // duplicate records.
                    historyInternal.addAll(ResponseParser.parseScoreEntries(it))
                    if (historyInternal.isNotEmpty()) {
                        viewState.showHistory(historyInternal)
                    } else{
                        viewState.showEmptyMessage()
                    }
                },
                { _, _ ->
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    viewState.hideMessageBox()
                },
                ApiCacheRules.getRule(RequestType.GET_DRIVER_AP_RATING_HISTORY))
    }

}
