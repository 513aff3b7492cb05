/*
 * Loads the list of heat maps from the server and drives the heat-maps screen through its view
 * state. Responses arrive through TransactionCallbacks, which are registered on first attach for
 * both heat-map request types and released on destroy. The fetched maps are kept in orders, which
 * later responses and list taps read. With exactly one map, the presenter skips the list and
 * requests that map's URL itself, then closes the screen once the URL arrives.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.HeatMapItem
import unnamed.HeatMapsView
import unnamed.MapsResponse
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.TransactionCallbacks
import unnamed.UrlResult

@InjectViewState
class HeatMapsPresenter : MvpPresenter<HeatMapsView>(), TransactionCallbacks.TransactionCallback {

    val orders = ArrayList<HeatMapItem>()

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(this, RequestType.GET_HEAT_MAPS, RequestType.GET_HEAT_MAPS_BY_STATUS)
        loadHeatMaps()
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    fun reload() {
        loadHeatMaps()
    }

    fun loadHeatMaps() {
        viewState.hideMessageBox()
        viewState.showProgress()
        RequestSender.send(PultRequests.HeatMapApi.getHeatMaps())
    }

    /**
     * Every response ends the spinner. A single map triggers the by-status request at once, so no
     * list is shown for it. When that URL result arrives, this screen closes before the URL is
     * shown.
     */
    override fun onResponse(type: RequestType, response: BaseResponse) {
        viewState.hideProgress()
        if (response is MapsResponse) {
            if (response.maps.isEmpty()) {
                viewState.showMessageBox()
                return
            }
            orders.clear()
            orders.addAll(response.maps)
            if (orders.size == 1) {
                val mapId = orders.first().id
                RequestSender.send(PultRequests.HeatMapApi.getHeatMapsByStatus(mapId))
            } else {
                viewState.showHeatMaps(orders)
            }
        } else if (response is UrlResult) {
            if (response.url.isNotEmpty()) {
                if (orders.size == 1) {
                    viewState.close()
                }
                viewState.showUrl(response.url)
            }
        } else if (orders.isEmpty()) {
            viewState.clearMessageBox()
        } else {
            val error = (response as? ErrorResponse)?.error ?: ErrorCodes.ErrorInfo.defaultError()
            viewState.showError(error)
        }
    }

    fun openOrder(position: Int) {
        // Taps on positions outside the list are ignored.
        val order = orders.getOrNull(position)
                ?: return
        RequestSender.send(PultRequests.HeatMapApi.getHeatMapsByStatus(order.id))
    }

    override fun onError(type: RequestType) {
        viewState.hideProgress()
        viewState.clearMessageBox()
    }
}
