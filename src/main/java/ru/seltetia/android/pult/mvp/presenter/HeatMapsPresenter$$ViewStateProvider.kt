/*
 * Gives Moxy a new HeatMapsViewState each time it asks for the view state of HeatMapsPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.HeatMapsViewState

class `HeatMapsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return HeatMapsViewState()
    }
}
