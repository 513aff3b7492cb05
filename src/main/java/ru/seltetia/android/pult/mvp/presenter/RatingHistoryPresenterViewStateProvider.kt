/*
 * Gives Moxy a new RatingHistoryViewStateImpl whenever it needs the view state for
 * RatingHistoryPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RatingHistoryViewStateImpl

class `RatingHistoryPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return RatingHistoryViewStateImpl()
    }

}
