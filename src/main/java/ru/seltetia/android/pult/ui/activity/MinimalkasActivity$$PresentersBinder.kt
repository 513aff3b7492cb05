/*
 * Registers MinimalkasActivity's presenter field with Moxy: the single PresenterFieldImpl creates
 * a MinimalkasPresenter with no arguments, and bind puts it into the field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MinimalkasPresenter

/**
 * Wires the "presenter" field of MinimalkasActivity to a MinimalkasPresenter.
 */
class `MinimalkasActivity$$PresentersBinder` : PresenterBinder<MinimalkasActivity>() {
    inner class PresenterFieldImpl : PresenterField<MinimalkasActivity>("presenter", null, MinimalkasPresenter::class.java) {
        override fun bind(target: MinimalkasActivity, presenter: MvpPresenter<*>) {
            // Throws on a presenter of any other class.
            target.presenter = presenter as MinimalkasPresenter
        }

        override fun providePresenter(target: MinimalkasActivity): MvpPresenter<*> = MinimalkasPresenter()
    }

    /**
     * A read-only list with the one field.
     */
    override fun getPresenterFields(): List<PresenterField<in MinimalkasActivity>> = listOf(PresenterFieldImpl())
}
