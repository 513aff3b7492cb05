package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.LayerPoolPreOrdersViewState

/**
 * Moxy creates this presenter's view state through this class.
 */
class `LayerPoolPreOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LayerPoolPreOrdersViewState()
}
