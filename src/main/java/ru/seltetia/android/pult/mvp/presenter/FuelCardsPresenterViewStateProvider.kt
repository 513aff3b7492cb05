/*
 * Gives Moxy a new FuelCardsViewState for FuelCardsPresenter each time getViewState is called.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.FuelCardsViewState

class `FuelCardsPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return FuelCardsViewState()
    }
}
