/*
 * Supplies Moxy with a new ChangePartnerViewState whenever the change partner presenter's view
 * state is requested.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ChangePartnerViewState

class `ChangePartnerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ChangePartnerViewState()
}
