package ru.seltetia.android.pult.mvp.presenter.pools

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OrdersPoolPreViewState

/**
 * Moxy creates this presenter's view state through this class.
 */
class `PoolPreOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OrdersPoolPreViewState()
}
