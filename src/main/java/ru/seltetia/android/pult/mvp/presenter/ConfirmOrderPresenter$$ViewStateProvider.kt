/*
 * Supplies ConfirmOrderPresenter with a new ConfirmOrderViewState each time Moxy asks for its view
 * state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ConfirmOrderViewState

class `ConfirmOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    public override fun getViewState(): MvpViewState<out MvpView> {
        return ConfirmOrderViewState()
    }
}
