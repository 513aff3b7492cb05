package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.DetailsOrderViewState

/**
 * Gives Moxy a new DetailsOrderViewState for DetailsOrderPresenter.
 */
class `DetailsOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = DetailsOrderViewState()
}
