/*
 * Turns a map position into an address: positions from scheduleSearch wait 300 ms in a Handler,
 * then a closest-address request is sent. A response is used only if its trans_id is the latest,
 * and the result is stored in selectedObject and shown. When nothing is found or the request
 * fails, a bare DriverHome at that point is used instead. restoreFromIntent and useCurrentLocation
 * choose the starting position.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import android.content.Intent
import android.os.Handler
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.helper.LocationHelper
import unnamed.Api
import unnamed.ResponseParser
import unnamed.DriverHome
import unnamed.FindAddressOnMapView
import unnamed.GeoPoint
import unnamed.TaxiCity
import unnamed.logDebug
import unnamed.toPoint

@InjectViewState
class FindAddressOnMapPresenter : MvpPresenter<FindAddressOnMapView>() {

    private var selectedObject: DriverHome? = null
    /**
     * Incremented per request; stale responses with an older trans_id are logged and dropped.
     */
    private var transId = 0L
    private val searchHandler: Handler = Handler {
        (it.obj as? GeoPoint)?.let { position ->
            search(position)
        }
        true
    }

    private fun search(position: GeoPoint) {
        transId++
        viewState.hideProgress()
        RequestSender.send(Api.Requests.findClosestAddress(position, transId),
            { json ->
                viewState.showProgress()
                if (json.optLong("trans_id") == transId) {
                    selectedObject = ResponseParser
                        .parseMapItems(json)
                        .getOrNull(0)
                    selectedObject
                        ?.setPosition(GeoPoint(position.latitude, position.longitude))
                    // Fall back to a bare object at the requested point
                    if (selectedObject == null) {
                        selectedObject = DriverHome(position, null, null, "", null, null, null, null)
                    }
                    viewState.showSearchResult(selectedObject)
                } else {
                    logDebug("TRANS_INCORRECT", "skip response, trans_id incorrect [load_full_objects]")
                }
            }, { e, ex ->
                selectedObject = DriverHome(position, null, null, "", null, null, null, null)
                viewState.showProgress()
                viewState.showSearchResult(selectedObject)
            })
    }

    fun scheduleSearch(position: GeoPoint?) {
        if (position != null) {
            // Each new position cancels the pending one; only a position held for 300 ms is
            // searched.
            searchHandler.removeMessages(0)
            val message = searchHandler.obtainMessage(0, position)
            searchHandler.sendMessageDelayed(message, 300)
        }
    }

    fun restoreFromIntent(intent: Intent?) {
        // An existing selection takes precedence over the intent's object.
        if (selectedObject == null) {
            selectedObject = intent?.getParcelableExtra("EXTRA_OBJECT")
        }
        // With no selection from either source, the map falls back to useCurrentLocation.
        selectedObject
            ?.let {
                viewState.showSearchResult(it)
                viewState.showLocation(it.getPosition())
            }
            ?: useCurrentLocation()
    }

    fun showSelected() {
        return viewState.showPlaceOnMap(selectedObject)
    }

    /**
     * The first non-null of the recent device location, the resolved city location and the
     * TAXI_SPB location is shown.
     */
    fun useCurrentLocation() {
        (LocationHelper.recentLocation
            ?.toPoint()
            ?: TaxiCity.resolveLocation()
            ?: TaxiCity.TAXI_SPB
            .location)
            .apply {
                viewState.showLocation(this)
            }
    }
}
