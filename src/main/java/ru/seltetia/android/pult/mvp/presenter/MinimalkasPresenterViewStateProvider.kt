/*
 * Supplies the Moxy view state for MinimalkasPresenter; each getViewState call returns a new
 * MinimalkasViewState.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.MinimalkasViewState

open class `MinimalkasPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return MinimalkasViewState()
    }
}
