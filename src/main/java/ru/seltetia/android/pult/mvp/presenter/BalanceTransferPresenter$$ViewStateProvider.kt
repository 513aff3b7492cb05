/*
 * Supplies Moxy with a new BalanceTransferViewState each time it asks for the transfer presenter's
 * view state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.BalanceTransferViewState

class `BalanceTransferPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BalanceTransferViewState()
}
