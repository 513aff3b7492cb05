/*
 * Supplies Moxy with a new SelectAddressViewState each time it asks for the address presenter's
 * view state.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.SelectAddressViewState

class `SelectAddressPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return SelectAddressViewState()
    }
}
