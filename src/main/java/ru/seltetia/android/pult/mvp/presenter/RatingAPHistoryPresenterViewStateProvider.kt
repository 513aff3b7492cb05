/*
 * Gives Moxy a new RatingApHistoryViewState whenever it needs the view state for
 * RatingAPHistoryPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RatingApHistoryViewState

class `RatingAPHistoryPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return RatingApHistoryViewState()
    }

}
