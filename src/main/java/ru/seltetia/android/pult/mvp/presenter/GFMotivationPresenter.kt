/*
 * Loads and shows the driver's motivation profile, using a database cache entry kept for 30 days.
 * A cached profile less than an hour old is shown with no request. An older cached profile
 * triggers a request with useCache false, whose reply is parsed as a rating summary and merged
 * into the cached profile. With no cache, or when anyway is true, the full profile is requested,
 * shown and stored. If the summary shows the recalculation time has moved, loadMotivation calls
 * itself with anyway true.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiCacheRules
import unnamed.AppDatabase
import unnamed.DriverRating
import unnamed.MotivationView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ResponseParser
import unnamed.ServerTime
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

@InjectViewState
class GFMotivationPresenter : MvpPresenter<MotivationView>() {
    /**
     * Passing anyway as true skips the cache lookup and always fetches and stores the full
     * profile.
     */
    fun loadMotivation(anyway: Boolean = false) {
        viewState.showMessageBox()
        // true: the full profile is requested and cached; false once a cached profile was found
        var useCache = true
        val cacheInfo = ApiCacheRules.CacheInfo(RequestType.GET_GF_MOTIVATION, "GET_GF_MOTIVATION", 30, TimeUnit.DAYS)
        var existCache: DriverRating? = null
        if (!anyway) {
            val profile = AppDatabase.CacheDao.getCache(cacheInfo = cacheInfo)
            if (profile != null) {
                useCache = false
                existCache = ResponseParser.parseProfile(profile.data)
                // abs keeps the age positive if the server clock is behind the cache timestamp; a
                // profile saved 30 minutes ago gives 1,800,000 ms, below 3,600,000, so it is shown
                // from cache.
                val timeFromCache = abs(ServerTime.getServerTimeMillis() - profile.createdTimestamp)
                if (timeFromCache < TimeUnit.HOURS.toMillis(1)) {
                    viewState.showMotivation(existCache)
                    return
                }
            }
        }
        viewState.hideProgress()
        RequestSender.sendWithCache(PultRequests.getGfMotivation(useCache), {
            viewState.showProgress()

            if (useCache) {
                val driverRating = ResponseParser.parseProfile(it)
                viewState.showMotivation(driverRating)
                AppDatabase.CacheDao.putCache(value = it, cacheInfo = cacheInfo)
            } else {
                val cache = existCache
                val current = ServerTime.calendar
                val rating = ResponseParser.parseRatingSummary(it)

                // A full reload needs all of these: a cache exists, today's weekday equals the
                // weekday of next_recalc, the cached last_update is more than 12 h from
                // next_recalc, and now is over 5 minutes past next_recalc.
                val sameUpdateDay = cache != null && current.get(Calendar.DAY_OF_WEEK) == rating.next_recalc.get(Calendar.DAY_OF_WEEK)
                val timeFromCacheChanged = sameUpdateDay && abs(cache?.last_update!!.timeInMillis - rating.next_recalc.timeInMillis) > TimeUnit.HOURS.toMillis(12)
                val ratingTimeChanged = current.timeInMillis - rating.next_recalc.timeInMillis > TimeUnit.MINUTES.toMillis(5)

                if (cache == null || timeFromCacheChanged && ratingTimeChanged) {
                    // The recursive call has anyway true, so useCache stays true and its reply
                    // takes the full-profile branch; it cannot recurse again.
                    loadMotivation(true)
                } else {
                    // The cached profile is shown with its sett replaced by the fresh summary; the
                    // changed profile is not written back to the database.
                    cache.sett = rating
                    viewState.showMotivation(cache)
                }
            }
        }, { _, _ ->
            viewState.showProgress()
            viewState.clearMessageBox()
        })
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        loadMotivation()
    }

    fun refresh() = loadMotivation()
}
