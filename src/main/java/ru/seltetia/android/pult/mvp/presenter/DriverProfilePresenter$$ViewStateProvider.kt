package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.InterviewViewState2

/**
 * Supplies a new InterviewViewState2 for this presenter.
 */
class `DriverProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
    public override fun getViewState(): MvpViewState<out MvpView> {
        return InterviewViewState2()
    }
}
