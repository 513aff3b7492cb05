/*
 * Supplies Moxy with a new PTKDiscountViewState for the discount presenter on each call.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.PTKDiscountViewState

open class `PTKDiscountPresenter$$ViewStateProvider`() : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PTKDiscountViewState()
}
