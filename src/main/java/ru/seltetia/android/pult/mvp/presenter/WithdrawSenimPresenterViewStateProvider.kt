package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.WithdrawViewState

/**
 * Gives Moxy a new WithdrawViewState for WithdrawSenimPresenter; Moxy finds it by this name.
 */
class `WithdrawSenimPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = WithdrawViewState()
}
