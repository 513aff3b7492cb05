/*
 * Gives Moxy a new GruzOpenShiftViewState for GruzOpenShiftPresenter each time getViewState is
 * called.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.GruzOpenShiftViewState

class `GruzOpenShiftPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return GruzOpenShiftViewState()
    }
}
