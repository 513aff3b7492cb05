package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.DroversQueueViewState

/**
 * Gives Moxy a new DroversQueueViewState for each MapOverlayDriversQueuePresenter.
 */
class `MapOverlayDriversQueuePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return DroversQueueViewState()
    }
}
