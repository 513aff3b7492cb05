/*
 * Supplies the Moxy view state for NewMotivationPresenter; each getViewState call returns a new
 * NewMotivationViewState.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.NewMotivationViewState

open class `NewMotivationPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return NewMotivationViewState()
    }
}
