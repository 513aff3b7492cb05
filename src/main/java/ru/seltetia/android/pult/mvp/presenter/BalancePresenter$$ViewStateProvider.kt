/*
 * Supplies Moxy with a new BalanceViewState each time it asks for this presenter's view state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.BalanceViewState

class `BalancePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BalanceViewState()
}
