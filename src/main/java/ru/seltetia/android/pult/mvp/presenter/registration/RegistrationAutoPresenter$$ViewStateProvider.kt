/*
 * Supplies Moxy with a fresh RegistrationAutoViewState for RegistrationAutoPresenter's view
 * commands.
 */
package ru.seltetia.android.pult.mvp.presenter.registration

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.RegistrationAutoViewState

class `RegistrationAutoPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = RegistrationAutoViewState()
}
