/*
 * Gives Moxy a new SettingsTaxiViewState each time it asks for the view state of
 * APSettTaxiPresenterV2.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.v2

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.SettingsTaxiViewState

class `APSettTaxiPresenterV2$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SettingsTaxiViewState()
    }
}
