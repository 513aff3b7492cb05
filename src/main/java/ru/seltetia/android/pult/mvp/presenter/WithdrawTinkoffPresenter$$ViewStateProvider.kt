/*
 * Supplies the Moxy view state for WithdrawTinkoffPresenter, creating a fresh
 * WithdrawTinkoffViewState on every request.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import unnamed.WithdrawTinkoffViewState

/**
 * Each call returns a new WithdrawTinkoffViewState instance.
 */
class `WithdrawTinkoffPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return WithdrawTinkoffViewState()
    }
}
