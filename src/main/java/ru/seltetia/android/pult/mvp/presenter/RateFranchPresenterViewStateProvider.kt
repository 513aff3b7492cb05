/*
 * Gives Moxy a new RateFranchViewState whenever it needs the view state for RateFranchPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RateFranchViewState

class `RateFranchPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return RateFranchViewState()
    }

}
