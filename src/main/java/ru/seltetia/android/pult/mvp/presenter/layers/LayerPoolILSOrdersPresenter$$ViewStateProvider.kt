/*
 * Supplies Moxy with a HotOrdersViewState as the view state for LayerPoolILSOrdersPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.HotOrdersViewState

class `LayerPoolILSOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = HotOrdersViewState()
}
