/*
 * Supplies Moxy with a new FindAddressManuallyViewState, the view state that
 * FindAddressManuallyPresenter sends its view commands through.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.FindAddressManuallyViewState

class `FindAddressManuallyPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return FindAddressManuallyViewState()
    }
}
