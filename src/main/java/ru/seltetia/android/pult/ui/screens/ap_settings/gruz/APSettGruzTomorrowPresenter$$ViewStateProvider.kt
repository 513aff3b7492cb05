/*
 * Gives Moxy the view state for APSettGruzTomorrowPresenter, building a new
 * SelectionSettingsViewState on every call to getViewState.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import unnamed.SelectionSettingsViewState

// Moxy finds this class by its name
class `APSettGruzTomorrowPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = SelectionSettingsViewState()
}
