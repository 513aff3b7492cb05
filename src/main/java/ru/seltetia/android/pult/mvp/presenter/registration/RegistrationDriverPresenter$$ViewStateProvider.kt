package ru.seltetia.android.pult.mvp.presenter.registration

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RegistrationDriverViewState

/**
 * Supplies Moxy with a new RegistrationDriverViewState on each call.
 */
class `RegistrationDriverPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RegistrationDriverViewState()
}
