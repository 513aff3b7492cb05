/*
 * Supplies the view state that Moxy uses for EnterPresenter by returning a new EnterViewState on
 * each request.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.EnterViewState

class `EnterPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return EnterViewState()
    }
}
