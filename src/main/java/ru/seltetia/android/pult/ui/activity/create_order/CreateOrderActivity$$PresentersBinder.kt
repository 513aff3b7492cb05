/*
 * Describes CreateOrderActivity's presenter to Moxy as one PresenterField tagged "presenter",
 * returned alone in the list from getPresenterFields. providePresenter creates a
 * CreateOrderPresenter with no constructor arguments. bind casts the presenter Moxy gives back to
 * that type before setting it on the activity.
 */
package ru.seltetia.android.pult.ui.activity.create_order

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.CreateOrderPresenter

/**
 * Wires the "presenter" field of CreateOrderActivity to a CreateOrderPresenter.
 */
class `CreateOrderActivity$$PresentersBinder` : PresenterBinder<CreateOrderActivity>() {
    inner class PresenterFieldBinder : PresenterField<CreateOrderActivity>("presenter", null, CreateOrderPresenter::class.java) {
        override fun bind(target: CreateOrderActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as CreateOrderPresenter
        }

        override fun providePresenter(target: CreateOrderActivity): MvpPresenter<*> = CreateOrderPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in CreateOrderActivity>> = listOf(PresenterFieldBinder())
}
