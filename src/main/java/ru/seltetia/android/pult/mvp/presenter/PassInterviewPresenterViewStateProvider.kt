/*
 * Gives Moxy a new PassInterviewViewState that stores and replays view commands for
 * PassInterviewPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.PassInterviewViewState

class `PassInterviewPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PassInterviewViewState()
}
