/*
 * Moxy looks this binder up to fill CloseOrderDialog's presenter property. Its single field entry
 * builds a CloseOrderPresenter with the no-argument constructor whenever Moxy asks for a new one.
 * bind then casts whichever presenter Moxy hands over and stores it on the dialog.
 */
package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.CloseOrderPresenter

/**
 * Wires the "presenter" field of CloseOrderDialog to a CloseOrderPresenter.
 */
class `CloseOrderDialog$$PresentersBinder` : PresenterBinder<CloseOrderDialog>() {
    inner class PresenterFieldBinder : PresenterField<CloseOrderDialog>("presenter", null, CloseOrderPresenter::class.java) {
        override fun bind(target: CloseOrderDialog, presenter: MvpPresenter<*>) {
            // The cast throws if Moxy hands over a presenter of any other class.
            target.presenter = presenter as CloseOrderPresenter
        }

        override fun providePresenter(target: CloseOrderDialog): MvpPresenter<*> = CloseOrderPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in CloseOrderDialog>> = listOf(PresenterFieldBinder())
}
