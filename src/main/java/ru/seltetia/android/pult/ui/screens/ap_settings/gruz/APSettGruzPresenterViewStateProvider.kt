/*
 * Supplies Moxy with a new `SettingsGruzViewState` whenever it asks for this presenter's view
 * state.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.SettingsGruzViewState

class `APSettGruzPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SettingsGruzViewState()
    }
}
