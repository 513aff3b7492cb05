/*
 * Supplies Moxy with a new ParkingsViewState for the parkings presenter on each call.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ParkingsViewState

open class `OrderParkingsPresenter$$ViewStateProvider`() : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = ParkingsViewState()
}
