/*
 * Supplies Moxy with a LayerMinimalkasViewState as the view state used by
 * LayerMinimalkasPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter.layers

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.LayerMinimalkasViewState

class `LayerMinimalkasPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = LayerMinimalkasViewState()
}
