/*
 * Gives Moxy a new PartnersShopsViewState that stores and replays view commands for
 * PartnersShopsPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.PartnersShopsViewState

class `PartnersShopsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PartnersShopsViewState()
}
