/*
 * Loads up to 10000 free drivers through a cached request and keeps them in a synchronized
 * collection. applyFilter copies into visibleDrivers those that are not this driver and that match
 * the chosen tariffs, and hands them to the view. A timer checks every 10 seconds and reloads once
 * the last successful load is over a minute old. An AtomicBoolean flag stops a new load from
 * starting while one is outstanding. refreshDrivers loads and starts the timer; stopUpdates stops
 * it.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import unnamed.RequestSender

import java.io.IOException
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import moxy.InjectViewState
import moxy.MvpPresenter
import org.json.JSONObject
import unnamed.Api
import unnamed.ResponseParser
import unnamed.DriverAccount
import unnamed.GeoPoint
import unnamed.EncryptedRequest
import unnamed.LayerDriversMapView
import unnamed.LocationState
import unnamed.Logger
import unnamed.Scheduler
import unnamed.CardTypes

@InjectViewState
class LayerDriversMapPresenter : MvpPresenter<LayerDriversMapView>() {
    private val tag = "LayerDriversMapPresenter"
    private val requestLimit = 10000
    /**
     * Written in the response callback and read in applyFilter; both take its lock, so the clear
     * and refill are seen as one step.
     */
    private val allDrivers: MutableCollection<LocationState> = Collections.synchronizedCollection(ArrayList())
    /**
     * Rebuilt from scratch on every applyFilter.
     */
    private val visibleDrivers: MutableList<LocationState> = ArrayList()

    /**
     * Set only on success; while it stays -1 or old, the next timer check reloads, which also
     * retries after a failure.
     */
    private var lastLoadTime: Long = -1
    private val loading = AtomicBoolean(false)

    private var timer: Scheduler? = null
    private var tariffIds = setOf<Int>()

    fun loadDrivers() {
        // Returns early while a request is outstanding.
        if (loading.get()) {
            return
        }
        Logger.d(tag, "load")
        loading.set(true)
        viewState.showProgress()
        RequestSender.sendWithCache(Api.getFreeDrivers(requestLimit),
                { response: JSONObject ->
                    lastLoadTime = System.currentTimeMillis()
                    loading.set(false)
                    viewState.hideProgress()
                    val driversList = ResponseParser.parseDriverLocations(response)
                    synchronized(allDrivers) {
                        allDrivers.clear()
                        allDrivers.addAll(driversList)
                    }
                    applyFilter()
                },
                { _: EncryptedRequest, _: IOException? ->
                    loading.set(false)
                    viewState.hideProgress()
                },
                timeoutSec = 10L)
    }

    fun setTariffIds(tariffIds: Set<Int>) {
        this.tariffIds = tariffIds
        // Refilters the cached drivers without a new request.
        applyFilter()
    }

    fun refreshDrivers() {
        loadDrivers()
        startReloadTimer()
    }

    fun showClusterBounds(cluster_bound: List<GeoPoint>): Boolean {
        // An empty list leaves the bounds as they are; the result is true either way.
        if (cluster_bound.isNotEmpty()) {
            viewState.setBounds(cluster_bound)
        }
        return true
    }

    fun showTariffIds() {
        viewState.setSelectedTariffs(tariffIds)
    }

    fun applyFilter() {
        // Example: with tariffIds {2} and drivers of types 2 and 4, only the type 2 drivers other
        // than this one remain; an empty set keeps everyone except this driver.
        val my_driver_id = DriverAccount.getDriverIdInt()
        visibleDrivers.clear()
        synchronized(allDrivers) {
            val filtered = allDrivers
                    .filter { it.id != my_driver_id }
                    .filter { tariffIds.isEmpty() || tariffIds.contains(it.type_auto_id) }
            visibleDrivers.addAll(filtered)
        }
        viewState.showTariffs(visibleDrivers)
        viewState.showFilterName(tariffIds)
        // Only turns the highlight on; nothing here turns it off.
        if (CardTypes.getTypeIdsWith().isNotEmpty()) {
            viewState.highlightFilterButton()
        }
    }

    fun startReloadTimer() {
        if (timer == null) {
            timer = Scheduler()
        }
        // The first check runs after 10 s.
        timer?.schedule({
            if (!loading.get()) {
                val elapsed = System.currentTimeMillis() - lastLoadTime
                if (Math.abs(elapsed) > TimeUnit.MINUTES.toMillis(1)) {
                    loadDrivers()
                }
            }
        }, 10, 10, TimeUnit.SECONDS)
    }

    override fun onFirstViewAttach() {
        if (CardTypes.getTypeIdsWith().isEmpty()) {
            viewState.resetFilterButton()
        }
    }

    fun stopUpdates() {
        stopReloadTimer()
    }

    fun stopReloadTimer() {
        // The Scheduler is kept, so startReloadTimer reuses it.
        timer?.stop()
    }
}
