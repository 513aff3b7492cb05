package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import unnamed.WithdrawViewState2

/**
 * Each call returns a new WithdrawViewState2 instance.
 */
class `WithdrawTinkoffPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return WithdrawViewState2()
    }
}
