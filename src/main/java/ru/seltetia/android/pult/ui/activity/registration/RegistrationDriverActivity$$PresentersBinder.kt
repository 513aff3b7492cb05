/*
 * Tells Moxy how to fill RegistrationDriverActivity's presenter field. getPresenterFields returns
 * one binding, which creates the presenter and assigns it to the activity.
 */
package ru.seltetia.android.pult.ui.activity.registration

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationDriverPresenter

/**
 * Moxy binder that declares one presenter field on RegistrationDriverActivity.
 */
class `RegistrationDriverActivity$$PresentersBinder` : PresenterBinder<RegistrationDriverActivity>() {
    /**
     * A new binding list is created on each call.
     */
    override fun getPresenterFields(): List<PresenterField<in RegistrationDriverActivity>> =
        listOf(PresenterBinding())

    /**
     * The field is matched by the name "presenter" and by the RegistrationDriverPresenter class.
     */
    inner class PresenterBinding : PresenterField<RegistrationDriverActivity>("presenter", null, RegistrationDriverPresenter::class.java) {
        override fun bind(target: RegistrationDriverActivity, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter only creates RegistrationDriverPresenter.
            // Another class would throw ClassCastException.
            target.presenter = presenter as RegistrationDriverPresenter
        }

        // Each call builds a fresh presenter with no arguments.
        override fun providePresenter(target: RegistrationDriverActivity): MvpPresenter<*> = RegistrationDriverPresenter()
    }
}
