package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OpenOrdersViewState

/**
 * Gives Moxy the view state that replays commands for LayerPoolOpenOrdersPresenter's view.
 */
class `LayerPoolOpenOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OpenOrdersViewState()
}
