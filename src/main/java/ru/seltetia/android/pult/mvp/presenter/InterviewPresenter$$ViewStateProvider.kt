/*
 * Gives Moxy a new InterviewViewState each time it asks for the view state of InterviewPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.InterviewViewState

class `InterviewPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return InterviewViewState()
    }
}
