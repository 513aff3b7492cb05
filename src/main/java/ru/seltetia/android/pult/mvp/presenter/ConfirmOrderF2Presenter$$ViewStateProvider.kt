/*
 * Supplies Moxy with a new ConfirmOrderF2ViewState whenever the confirm order presenter's view
 * state is requested.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ConfirmOrderF2ViewState

class `ConfirmOrderF2Presenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ConfirmOrderF2ViewState()
}
