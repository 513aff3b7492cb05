/*
 * Supplies Moxy with a new PaymentMethodViewState each time the payment method presenter needs
 * one.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.PaymentMethodViewState

open class `OrderPaymentMethodPresenter$$ViewStateProvider`() : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = PaymentMethodViewState()
}
