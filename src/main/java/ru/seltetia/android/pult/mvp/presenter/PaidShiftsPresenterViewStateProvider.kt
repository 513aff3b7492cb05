/*
 * Gives Moxy a new PaidShiftsViewState that stores and replays view commands for
 * PaidShiftsPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.PaidShiftsViewState

class `PaidShiftsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PaidShiftsViewState()
}
