package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OrdersViewViewState

/**
 * Gives Moxy a new OrdersViewViewState for MainActiveOrdersChildPresenter.
 */
class `MainActiveOrdersChildPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OrdersViewViewState()
}
