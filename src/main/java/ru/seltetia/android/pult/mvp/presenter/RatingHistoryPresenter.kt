/*
 * Loads the driver's rating history in three-week windows and pages backwards, but not past three
 * months before the presenter was created. loadRecent resets the paging state, fetches the latest
 * window and replaces the list. loadNewer shifts both ends of the window three weeks earlier and
 * then calls loadOlder, which adds the results to the list. The from, to, exhausted and
 * failedWindow fields hold the paging position between calls. The loading flag stops a new request
 * from starting while one is still running.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.AccountManager
import unnamed.PultRequests
import unnamed.RatingHistoryView
import unnamed.ResponseParser
import unnamed.TaxiCity
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.TimedEntry
import unnamed.RealtimeSettingsManager.TesterRegistry.UserRole

@InjectViewState
class RatingHistoryPresenter : MvpPresenter<RatingHistoryView>() {

    private val loading = AtomicBoolean(false)

    private val from = Calendar.getInstance()
    private val to = Calendar.getInstance()
    /**
     * The paging bound is set once, at construction: three months before the presenter was
     * created.
     */
    private val limit = Calendar.getInstance().apply {
        add(Calendar.MONTH, -3)
    }
    private val entriesInternal = mutableListOf<TimedEntry>()
    /**
     * Set once the window passes the limit; loadRecent clears it.
     */
    private var exhausted = false
    /**
     * Set when a paging request fails, so the next loadNewer retries the same window instead of
     * moving further back.
     */
    private var failedWindow = false

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        loadRecent()
    }

    fun loadRecent() {
        if (loading.get()) {
            return
        }
        loading.set(true)
        exhausted = false
        failedWindow = false

        from.timeInMillis = System.currentTimeMillis()
        to.timeInMillis = System.currentTimeMillis()

        // For everyone else only the upper end moves back a day, so their first window is one day
        // shorter.
        if (!TesterRegistry.hasRole(UserRole.TESTER) && AccountManager.getDriverCity() != TaxiCity.TAXI_BREST.id) {
            // only testers and Brest drivers get today's entries
            to.add(Calendar.DAY_OF_MONTH, -1)
        }
        from.add(Calendar.WEEK_OF_YEAR, -3)
        viewState.hideContent()
        viewState.showMessageBox()
        viewState.showEmptyMessage()
        viewState.showLoadingProgress()

        RequestSender.sendWithCache(PultRequests.DriverRatingApi.getDriverRatingHistory(from.timeInMillis, to.timeInMillis),
                {
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    entriesInternal.clear()
                    entriesInternal.addAll(ResponseParser.parseBalanceEvents(it))
                    if (entriesInternal.isNotEmpty()) {
                        viewState.showContent()
                        viewState.showRatingHistory(entriesInternal)
                    } else {
                        viewState.hideEmptyMessage()
                    }
                },
                { _, _ ->
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    viewState.hideMessageBox()
                })
    }

   /**
    * Despite its name, this moves the window earlier. For example, after loadRecent the window
    * runs from now−3 weeks to now, and one call makes it now−6 to now−3 weeks. Windows starting at
    * −12 weeks still pass. The shift to −15 weeks goes past the three-month limit, so exhausted is
    * set and no request is sent.
    */
   fun loadNewer() {
        if (loading.get()) {
            return
        }
        if (exhausted) {
            return
        }
        if (failedWindow) {
            loadOlder()
            return
        }
        from.add(Calendar.WEEK_OF_YEAR, -3)
        to.add(Calendar.WEEK_OF_YEAR, -3)

        if (from.timeInMillis < limit.timeInMillis) {
            exhausted = true
            return
        }
        loadOlder()
    }

    fun loadOlder() {
        if (loading.get()) {
            return
        }
        loading.set(true)
        viewState.showLoadingProgress()

        RequestSender.sendWithCache(PultRequests.DriverRatingApi.getDriverRatingHistory(from.timeInMillis, to.timeInMillis),
                {
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    failedWindow = false
                    // New entries are added after those already shown, and the whole list is
                    // passed to the view again.
                    val history = ResponseParser.parseBalanceEvents(it)
                    if (history.isNotEmpty()) {
                        entriesInternal.addAll(history)
                        viewState.showRatingHistory(entriesInternal)
                    }
                    // stop paging once the period passes the three-month limit
                    if (from.timeInMillis < limit.timeInMillis) {
                        exhausted = true
                    }
                },
                { _, _ ->
                    loading.set(false)
                    viewState.hideLoadingProgress()
                    // The window is not shifted here, so the retry through loadNewer asks for the
                    // same dates.
                    failedWindow = true
                    viewState.resetRatingHistory()
                })
    }

}
