package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.OrderDocumentsViewState

/**
 * Gives Moxy a new OrderDocumentsViewState for OrderDocumentsPresenter.
 */
class `OrderDocumentsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = OrderDocumentsViewState()
}
