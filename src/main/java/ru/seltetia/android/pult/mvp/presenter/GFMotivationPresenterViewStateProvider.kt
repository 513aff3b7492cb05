/*
 * Gives Moxy a new GFMotivationViewState for GFMotivationPresenter each time getViewState is
 * called.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.GFMotivationViewState

class `GFMotivationPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return GFMotivationViewState()
    }
}
