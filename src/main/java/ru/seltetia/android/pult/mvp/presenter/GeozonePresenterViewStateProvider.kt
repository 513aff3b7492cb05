/*
 * Gives Moxy a new GeozoneViewState for GeozonePresenter each time getViewState is called.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.GeozoneViewState

class `GeozonePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return GeozoneViewState()
    }
}
