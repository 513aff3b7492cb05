/*
 * Tells Moxy how to fill OrderPaymentMethodActivity's presenter field. getPresenterFields lists
 * one field description, providePresenter makes a new OrderPaymentMethodPresenter when Moxy needs
 * one, and bind stores it on the activity.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.OrderPaymentMethodPresenter

/**
 * Wires the "presenter" field of OrderPaymentMethodActivity to a OrderPaymentMethodPresenter.
 */
class `OrderPaymentMethodActivity$$PresentersBinder` : PresenterBinder<OrderPaymentMethodActivity>() {
    /**
     * The field is matched by its name, "presenter", and by OrderPaymentMethodPresenter as its
     * class.
     */
    inner class PresenterFieldBinder : PresenterField<OrderPaymentMethodActivity>("presenter", null, OrderPaymentMethodPresenter::class.java) {
        override fun bind(target: OrderPaymentMethodActivity, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter only creates OrderPaymentMethodPresenter. A
            // presenter of any other class arriving here would throw ClassCastException.
            target.presenter = presenter as OrderPaymentMethodPresenter
        }

        /**
         * Each call builds a fresh presenter with no arguments.
         */
        override fun providePresenter(target: OrderPaymentMethodActivity): MvpPresenter<*> = OrderPaymentMethodPresenter()
    }

    /**
     * A new binder object is made on each call.
     */
    override fun getPresenterFields(): List<PresenterField<in OrderPaymentMethodActivity>> = listOf(PresenterFieldBinder())
}
