/*
 * Gives DriversQueueDetailingPresenter a new FilterQueueViewState on each call; that state class
 * does not share the presenter's name.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.FilterQueueViewState

class `DriversQueueDetailingPresenter$$ViewStateProvider` : ViewStateProvider() {
    public override fun getViewState(): MvpViewState<out MvpView> {
        return FilterQueueViewState()
    }
}
