package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.TaxiSettingsViewState

/**
 * Gives Moxy a new TaxiSettingsViewState (the legacy taxi settings view) on each call.
 */
class `APSettTaxiPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return TaxiSettingsViewState()
    }
}
