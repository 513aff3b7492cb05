/*
 * Hooks OrderParkingsActivity's presenter field into Moxy. PresenterFieldBinder creates an
 * OrderParkingsPresenter with no arguments and bind assigns it; getPresenterFields lists that one
 * field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.OrderParkingsPresenter

/**
 * Wires the "presenter" field of OrderParkingsActivity to a OrderParkingsPresenter.
 */
class `OrderParkingsActivity$$PresentersBinder` : PresenterBinder<OrderParkingsActivity>() {
    inner class PresenterFieldBinder : PresenterField<OrderParkingsActivity>("presenter", null, OrderParkingsPresenter::class.java) {
        override fun bind(target: OrderParkingsActivity, presenter: MvpPresenter<*>) {
            // Casting anything other than an OrderParkingsPresenter throws.
            target.presenter = presenter as OrderParkingsPresenter
        }

        override fun providePresenter(target: OrderParkingsActivity): MvpPresenter<*> = OrderParkingsPresenter()
    }

    /**
     * A new read-only list holding the one field, made on each call.
     */
    override fun getPresenterFields(): List<PresenterField<in OrderParkingsActivity>> = listOf(PresenterFieldBinder())
}
