/*
 * Supplies the LeaguePresenter with a new LeagueViewState each time one is requested.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.LeagueViewState

class `LeaguePresenter$$ViewStateProvider` : ViewStateProvider() {
  override fun getViewState(): MvpViewState<out MvpView> = LeagueViewState()
}
