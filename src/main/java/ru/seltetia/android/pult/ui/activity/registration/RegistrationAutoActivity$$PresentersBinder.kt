/*
 * Tells Moxy how to fill RegistrationAutoActivity's presenter field. getPresenterFields returns
 * one binding, which creates the presenter and assigns it to the activity.
 */
package ru.seltetia.android.pult.ui.activity.registration

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.registration.RegistrationAutoPresenter

/**
 * Moxy binder that declares one presenter field on RegistrationAutoActivity.
 */
class `RegistrationAutoActivity$$PresentersBinder` : PresenterBinder<RegistrationAutoActivity>() {
    /**
     * A new binding list is built on each call.
     */
    override fun getPresenterFields(): List<PresenterField<in RegistrationAutoActivity>> =
        listOf(PresenterBinding())

    /**
     * The field is identified by the name "presenter" and by the RegistrationAutoPresenter class.
     */
    inner class PresenterBinding : PresenterField<RegistrationAutoActivity>("presenter", null, RegistrationAutoPresenter::class.java) {
        override fun bind(target: RegistrationAutoActivity, presenter: MvpPresenter<*>) {
            // The cast holds because providePresenter only creates RegistrationAutoPresenter. Any
            // other class would throw ClassCastException.
            target.presenter = presenter as RegistrationAutoPresenter
        }

        // Each call makes a fresh presenter with no arguments.
        override fun providePresenter(target: RegistrationAutoActivity): MvpPresenter<*> = RegistrationAutoPresenter()
    }
}
