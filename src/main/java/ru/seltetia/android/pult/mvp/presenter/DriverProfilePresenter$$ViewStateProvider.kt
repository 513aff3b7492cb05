/*
 * Each getViewState call builds a separate instance, so no state object is shared between calls.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.DriverProfileViewState

/**
 * Supplies a new DriverProfileViewState for this presenter.
 */
class `DriverProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    public override fun getViewState(): MvpViewState<out MvpView> {
        return DriverProfileViewState()
    }
}
