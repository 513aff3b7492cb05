/*
 * Supplies a new SupportDialogViewState as the Moxy view state for SupportDialogPresenter.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.SupportDialogViewState

class `SupportDialogPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> = SupportDialogViewState()
}
