/*
 * Moxy uses this binder for ConfirmOrderF2Dialog, which has exactly one presenter property. When
 * Moxy needs a fresh instance, providePresenter builds a plain ConfirmOrderF2Presenter. bind
 * receives the presenter Moxy decided to use, new or kept, and writes it into the dialog's field.
 */
package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.ConfirmOrderF2Presenter

/**
 * Wires the "presenter" field of ConfirmOrderF2Dialog to a ConfirmOrderF2Presenter.
 */
class `ConfirmOrderF2Dialog$$PresentersBinder` : PresenterBinder<ConfirmOrderF2Dialog>() {
    inner class PresenterFieldBinder : PresenterField<ConfirmOrderF2Dialog>("presenter", null, ConfirmOrderF2Presenter::class.java) {
        override fun bind(target: ConfirmOrderF2Dialog, presenter: MvpPresenter<*>) {
            // The cast fails with an exception if the presenter is of another class.
            target.presenter = presenter as ConfirmOrderF2Presenter
        }

        override fun providePresenter(target: ConfirmOrderF2Dialog): MvpPresenter<*> = ConfirmOrderF2Presenter()
    }

    override fun getPresenterFields(): List<PresenterField<in ConfirmOrderF2Dialog>> = listOf(PresenterFieldBinder())
}
