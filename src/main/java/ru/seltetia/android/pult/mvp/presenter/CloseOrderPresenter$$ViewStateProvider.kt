package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.CloseOrderViewState

/**
 * Gives Moxy a new CloseOrderViewState for CloseOrderPresenter.
 */
class `CloseOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = CloseOrderViewState()
}
