/*
 * Supplies Moxy with a ViewStateDispatcher as the view state for CreateOrderPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ViewStateDispatcher

class `CreateOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ViewStateDispatcher()
    }
}
