/*
 * Supplies OrderPaymentViewState as the Moxy view state through which the TaximeterTicketPresenter
 * viewState calls pass.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import unnamed.OrderPaymentViewState

class `TaximeterTicketPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return OrderPaymentViewState()
    }
}
