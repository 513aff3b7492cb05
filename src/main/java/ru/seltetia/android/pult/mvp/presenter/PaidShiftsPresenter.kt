/*
 * Loads paid shifts, orders them for display and runs the purchase of one chosen shift in two
 * steps. onFirstViewAttach registers for GET_PAID_SHIFTS and BUY_SHIFT results and then starts the
 * first load, and onDestroy unregisters. selectShift must run before buyShift, because buyShift
 * does nothing without a stored selectedShiftId; the BUY_SHIFT response or error clears that id
 * again. The unfiltered list from the last load is kept in shifts, so a purchase error can look up
 * the chosen shift's buyType.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.ErrorCodes
import unnamed.ErrorResponse
import unnamed.ItemsResponse
import unnamed.PaidShiftModel
import unnamed.PaidShiftsView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.ShiftBoughtResponse
import unnamed.TransactionCallbacks
import unnamed.TransactionCallbacks.TransactionCallback

@InjectViewState
class PaidShiftsPresenter : MvpPresenter<PaidShiftsView>(), TransactionCallback {

    /**
     * Set by selectShift and read by buyShift and the insufficient-funds branch; null means no
     * shift is waiting to be bought.
     */
    private var selectedShiftId: Int? = null
    /**
     * Once enableFilter sets this, it stays true for the presenter's lifetime, since nothing
     * resets it.
     */
    private var filterEnabled: Boolean = false
    /**
     * Holds every allowed shift from the last load, before filtering, so the insufficient-funds
     * branch can find the selected shift's buyType.
     */
    private val shifts = ArrayList<PaidShiftModel>()

    /**
     * Only lists built after this call are affected; the list already shown is not rebuilt.
     */
    fun enableFilter() {
        this.filterEnabled = true
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        when (type) {
            RequestType.GET_PAID_SHIFTS -> {
                viewState.hideProgress()
                // Progress is hidden before the type check, so it also ends for other response
                // types, which leave the current list untouched.
                if (response !is ItemsResponse) return

                shifts.clear()
                shifts.addAll(response.allowed)

                // filtering shifts
                val filtered = arrayListOf<PaidShiftModel>()
                // With the filter off, every shift passes; with it on, only FOR_BALLS shifts
                // remain.
                for (shift in response.allowed) {
                    if (!filterEnabled || shift.buyType == PaidShiftModel.BuyType.FOR_BALLS) {
                        filtered.add(shift)
                    }
                }

                // sorting shifts
                val available= hashMapOf<Int, ArrayList<PaidShiftModel>>()
                val notAvailable= arrayListOf<PaidShiftModel>()
                for (item in filtered) {
                    if (item.isAvailable) {
                        available.getOrPut(item.minRatingAp) { arrayListOf() }.add(item)
                    } else {
                        notAvailable.add(item)
                    }
                }

                val result = arrayListOf<PaidShiftModel>()

                // Groups run from the highest minRatingAp down, each sorted by ascending cost. For
                // example, available (rating 5, cost 30), (5, 10) and (3, 1) plus one unavailable
                // shift give (5,10), (5,30), (3,1), then the unavailable one.
                for (key in available.keys.sortedByDescending { it }) {
                    available[key]?.sortedWith(ShiftComparator())?.let {
                        if (it.isNotEmpty()) result.addAll(it)
                    }
                }
                result.addAll(notAvailable)

                viewState.showShifts(response.bought, result)
            }
            RequestType.BUY_SHIFT -> {
                viewState.hideBuyProgress()
                // The confirmation dialog is shown again for every BUY_SHIFT response, successful
                // or not.
                viewState.showConfirmationDialog()
                if (response is ShiftBoughtResponse) {
                    viewState.showPurchaseSuccess()
                    viewState.showEmptyState()
                    // After a purchase the list is reloaded, and progress shows until the
                    // GET_PAID_SHIFTS response arrives.
                    requestPaidShifts()
                } else if (response is ErrorResponse) {
                    val error = response.error
                    if (error == ErrorCodes.insufficientFunds()) {
                        // If the selected id is not in the last loaded list, shift is null, the
                        // FOR_BALLS test fails and showNoShifts runs.
                        val shift = shifts.firstOrNull { it.id == selectedShiftId }
                        if (shift?.buyType == PaidShiftModel.BuyType.FOR_BALLS) {
                            viewState.showError(ErrorCodes.insufficientBalls())
                        } else {
                            viewState.showNoShifts()
                        }
                    } else if (error == ErrorCodes.shiftUnavailable()) {
                        viewState.showMessageResId(error.message)
                    } else {
                        val customMsg = error.customMsg
                        if (!customMsg.isNullOrEmpty()) {
                            viewState.showMessage(customMsg)
                        } else {
                            viewState.showError(error)
                        }
                    }
                }
                // Cleared after every BUY_SHIFT response, so another purchase needs a new
                // selectShift first.
                selectedShiftId = null
            }
            else -> {
            }
        }
    }

    /**
     * hideProgress for this request runs in both onResponse and onError.
     */
    fun requestPaidShifts() {
        RequestSender.send(PultRequests.ShiftApi.getPaidShifts())
        viewState.showProgress()
    }

    /**
     * day is passed to the request unchanged, null included; with no selection the call returns
     * before showing progress or sending anything.
     */
    fun buyShift(day: Int?) {
        val shiftId = selectedShiftId ?: return
        viewState.showBuyProgress()
        RequestSender.send(PultRequests.ShiftApi.buyShift(shiftId, day))
    }

    fun selectShift(shift: PaidShiftModel) {
        selectedShiftId = shift.id
        viewState.showConfirmation(shift)
    }

    /**
     * A failed load only hides progress. A failed purchase also drops the selection, as the end of
     * the BUY_SHIFT response branch does.
     */
    override fun onError(type: RequestType) {
        when (type) {
            RequestType.GET_PAID_SHIFTS -> {
                viewState.hideProgress()
            }
            RequestType.BUY_SHIFT -> {
                selectedShiftId = null
                viewState.hideBuyProgress()
                viewState.showConfirmationDialog()
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // Registration comes before the first request so that its response reaches this presenter.
        TransactionCallbacks.register(this, RequestType.GET_PAID_SHIFTS, RequestType.BUY_SHIFT)
        requestPaidShifts()
    }

    /**
     * Orders shifts by ascending cost; used only inside each minRatingAp group.
     */
    private class ShiftComparator : Comparator<PaidShiftModel> {
        override fun compare(o1: PaidShiftModel, o2: PaidShiftModel): Int {
            return compareValues(o1.cost, o2.cost)
        }
    }
}
