/*
 * Gives Moxy a new LayerDriversMapViewState on every request for this presenter's view state.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.LayerDriversMapViewState

class `LayerDriversMapPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return LayerDriversMapViewState()
    }
}
