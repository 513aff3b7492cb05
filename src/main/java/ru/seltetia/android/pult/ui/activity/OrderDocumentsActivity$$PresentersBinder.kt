/*
 * Connects OrderDocumentsActivity's presenter field to Moxy. PresenterFieldBinder builds an
 * OrderDocumentsPresenter and bind stores it; getPresenterFields returns it as the only field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter

/**
 * Wires the "presenter" field of OrderDocumentsActivity to a OrderDocumentsPresenter.
 */
class `OrderDocumentsActivity$$PresentersBinder` : PresenterBinder<OrderDocumentsActivity>() {
    inner class PresenterFieldBinder : PresenterField<OrderDocumentsActivity>("presenter", null, OrderDocumentsPresenter::class.java) {
        override fun bind(target: OrderDocumentsActivity, presenter: MvpPresenter<*>) {
            // The cast throws for any presenter other than OrderDocumentsPresenter.
            target.presenter = presenter as OrderDocumentsPresenter
        }

        /**
         * A new instance, with no state from the activity.
         */
        override fun providePresenter(target: OrderDocumentsActivity): MvpPresenter<*> = OrderDocumentsPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in OrderDocumentsActivity>> = listOf(PresenterFieldBinder())
}
