package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ILSOrdersViewState

/**
 * Hands Moxy a new ILSOrdersViewState for this presenter.
 */
class `ILSOrdersPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ILSOrdersViewState()
    }
}
