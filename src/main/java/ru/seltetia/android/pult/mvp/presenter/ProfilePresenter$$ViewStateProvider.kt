/*
 * Hands Moxy a new ProfileViewState on every getViewState call, so each presenter gets its own
 * view state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState

import unnamed.ProfileViewState

open class `ProfilePresenter$$ViewStateProvider` : ViewStateProvider() {
	override fun getViewState(): MvpViewState<out MvpView> = ProfileViewState()
}
