/*
 * Supplies Moxy with a new RefillBalanceViewState each time it asks for the refill presenter's
 * view state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RefillBalanceViewState

class `RefillBalancePresenter$$ViewStateProvider`: ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return RefillBalanceViewState()
    }
}
