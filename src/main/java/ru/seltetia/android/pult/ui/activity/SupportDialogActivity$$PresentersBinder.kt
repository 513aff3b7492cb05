/*
 * Supplies Moxy with the one presenter field SupportDialogActivity has. getPresenterFields returns
 * a PresenterField tagged "presenter" with a null presenter id. Its providePresenter builds a new
 * SupportDialogPresenter with no arguments, and its bind stores on the activity the presenter Moxy
 * passes in.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.SupportDialogPresenter

/**
 * Wires the "presenter" field of SupportDialogActivity to a SupportDialogPresenter.
 */
class `SupportDialogActivity$$PresentersBinder` : PresenterBinder<SupportDialogActivity>() {
    inner class PresenterFieldImpl : PresenterField<SupportDialogActivity>("presenter", null, SupportDialogPresenter::class.java) {
        override fun bind(target: SupportDialogActivity, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException for any other presenter class, so what Moxy
            // passes here must be the SupportDialogPresenter this field declared.
            target.presenter = presenter as SupportDialogPresenter
        }

        override fun providePresenter(target: SupportDialogActivity): MvpPresenter<*> = SupportDialogPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in SupportDialogActivity>> = listOf(PresenterFieldImpl())
}
