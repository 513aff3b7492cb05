/*
 * Drives the screen listing an order's parkings: it loads parking types and the parkings already
 * chosen for one order, lets the user add, restore or drop entries, and then sends the whole list
 * back. setOrderAndCity sets the order and city and starts the first load, whose reply refills
 * both lists. selectParking and addOrToggleParking change selectedParkings in memory only, and
 * saveOrder serialises it. Dropped entries stay in the list, flagged deleted, so the save still
 * reports them.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.Api
import unnamed.Codecs
import unnamed.ResponseParser
import unnamed.OrderManager
import unnamed.OrderParking
import unnamed.OrderParkingsView
import unnamed.ParkingType

@InjectViewState
class OrderParkingsPresenter : MvpPresenter<OrderParkingsView>() {

    /**
     * Filtered by city; the spinner position passed to addOrToggleParking is an index into this
     * list.
     */
    private val parkingTypes = ArrayList<ParkingType>()
    private val selectedParkings = ArrayList<OrderParking>()
    private var orderId = -1L

    private var confirmed = false
    private var loading = false
    /**
     * Set by the first save and never cleared; together with confirmed it drives
     * getSelectionState.
     */
    private var loadRequested: Boolean = false

    private var totalAutoPlaces: Int = -1
    /**
     * A value of -1 turns off the city filter in loadParkings.
     */
    private var cityId = -1

    fun setOrderAndCity(orderId: Long, cityId: Int) {
        this.orderId = orderId
        this.cityId = cityId

        loadParkings()
    }

    fun loadParkings() {
        viewState.hideProgress()
        viewState.hideContent()
        viewState.showMessage()
        RequestSender.send(
            Api.ParkingApi.getOrderParking(orderId),
            { response ->
                viewState.showProgress()
                viewState.showContent()

                val parseParkingTypes = ResponseParser.parseParkingTypes(response)
                parkingTypes.clear()
                // Keeps every type when cityId is -1, and otherwise only that city's types, while
                // parseParkings below still gets the unfiltered list.
                parkingTypes.addAll(parseParkingTypes.filter { cityId == -1 || it.city == cityId })
                viewState.showParkingTypes(parkingTypes)

                selectedParkings.clear()
                selectedParkings.addAll(ResponseParser.parseParkings(response, parseParkingTypes))
                if (selectedParkings.isNotEmpty()) {
                    viewState.hideParkingsList()
                    viewState.showEmptyParkings()
                    viewState.showParkings(selectedParkings)
                } else {
                    viewState.showParkingsList()
                    viewState.showNoParkingsMessage()
                }
            }, { code, err ->
                viewState.showProgress()
                viewState.hideMessage()
            })
    }

    fun selectParking(parking: OrderParking) {
        // Id, price and note must all match, and only the first match is flagged.
        val indexOf = selectedParkings.indexOfFirst { it.id == parking.id && it.price == parking.price && it.note == parking.note }
        if (indexOf != -1) {
            // Flagged instead of removed, so saveOrder still sends it with a zero count.
            selectedParkings[indexOf].deleted = true
            viewState.removeParking(parking)
            if (selectedParkings.all { it.deleted }) {
                viewState.showParkingsList()
                viewState.showNoParkingsMessage()
            }
        }
    }

    fun addOrToggleParking(spinnerPosition: Int, count: Int, note: String) {
        // An out-of-range position, such as -1, is ignored.
        val parking = parkingTypes.getOrNull(spinnerPosition) ?: return

        // An entry with the same type name, count and note is reused: a flagged one is restored
        // and an active one is left alone, so adding an identical entry twice changes nothing.
        val selectedParking = selectedParkings.firstOrNull { it.name == parking.name && it.price == count && it.note == note }
        if (selectedParking == null) {
            // New entries get id 0 and keep the count in the price field.
            val element: OrderParking = OrderParking(id = 0, category_id = parking.id, price = count, name = parking.name, note = note)
            selectedParkings.add(element)
            viewState.showParkings(selectedParkings)
            viewState.hideParkingsList()
            viewState.showEmptyParkings()
        } else {
            if (selectedParking.deleted) {
                selectedParking.deleted = false
                viewState.showParkings(selectedParkings)
                viewState.hideParkingsList()
                viewState.showEmptyParkings()
            }
        }
    }

    fun saveOrder() {
        // Each entry becomes id:count:category: followed by its Base64 note, and entries are
        // joined by ';'. Flagged entries send count 0 and no note, so entry 5 (count 2, category
        // 3) plus flagged entry 7 in category 3 give "5:2:3:" with the encoded note, then
        // ";7:0:3:".
        val string = selectedParkings.joinToString(";") {
            if (it.deleted) {
                "${it.id}:0:${it.category_id}:"
            } else {
                "${it.id}:${it.price}:${it.category_id}:${Codecs.ImageCodec.encodeBase64(it.note)}"
            }
        }

        loading = true
        loadRequested = true
        viewState.hideSavingProgress()
        RequestSender.send(Api.ParkingApi.setOrderParking(orderId, string),
            { response ->
                loading = false
                viewState.showSavingProgress()
                // Status -2 shows the save error. Status 1 confirms, adds the returned car place
                // total to the cached order and closes. Any other status shows the saved state.
                val status = response.optInt("status")
                if (status == -2) {
                    viewState.showSaveError()
                } else if (status == 1) {
                    confirmed = true
                    totalAutoPlaces = response.optInt("total_p_auto", 0)
                    val order = OrderManager.findOrderById(orderId)
                    order?.addPaidParking(totalAutoPlaces)
                    viewState.close()
                } else {
                    viewState.showSavedParking()
                }
            }, { code, err ->
                loading = false
                viewState.showSavingProgress()
                viewState.showSavedParking()
            })
    }

    /**
     * The first value is true before any save or after a confirmed one, so a save answered with -2
     * yields (false, -1).
     */
    fun getSelectionState(): Pair<Boolean, Int> = Pair(!loadRequested || confirmed, totalAutoPlaces)

    fun isLoading() = loading
    fun refresh() {
        loadParkings()
    }

    fun save() {
        saveOrder()
    }
}
