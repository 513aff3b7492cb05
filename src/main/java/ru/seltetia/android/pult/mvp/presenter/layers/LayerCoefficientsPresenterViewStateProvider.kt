/*
 * Gives Moxy a new LayerCoefficientsViewState on every request for this presenter's view state.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.LayerCoefficientsViewState

class `LayerCoefficientsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return LayerCoefficientsViewState()
    }
}
