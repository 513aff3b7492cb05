/*
 * Supplies the view state that records commands for PoolAuctionOrdersPresenter's view, returning a
 * new OrdersAuctionViewState on each request.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OrdersAuctionViewState

class `PoolAuctionOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return OrdersAuctionViewState()
    }
}
