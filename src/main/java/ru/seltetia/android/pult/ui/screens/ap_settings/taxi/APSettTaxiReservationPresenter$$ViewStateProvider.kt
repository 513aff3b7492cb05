package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

/**
 * Gives Moxy a new TaxiReservationViewState on each call.
 */
class `APSettTaxiReservationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return TaxiReservationViewState()
    }
}
