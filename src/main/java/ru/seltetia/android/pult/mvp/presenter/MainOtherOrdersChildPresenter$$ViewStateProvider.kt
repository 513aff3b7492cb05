package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OrdersViewState

/**
 * Gives Moxy a new OrdersViewState for MainOtherOrdersChildPresenter.
 */
class `MainOtherOrdersChildPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OrdersViewState()
}
