/*
 * Moxy uses this binder to give ILSOrdersDialog its presenter. providePresenter builds a new
 * ILSOrdersPresenter on request. bind casts the supplied presenter and assigns it to the dialog.
 */
package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.ILSOrdersPresenter

/**
 * Moxy binder for the single "presenter" field, with no tag.
 */
class `ILSOrdersDialog$$PresentersBinder` : PresenterBinder<ILSOrdersDialog>() {
    inner class PresenterFieldBinding : PresenterField<ILSOrdersDialog>("presenter", null, ILSOrdersPresenter::class.java) {
        override fun bind(view: ILSOrdersDialog, presenter: MvpPresenter<*>?) {
            // The parameter is nullable, but a null presenter fails this cast with an exception
            // rather than clearing the field.
            view.presenter = presenter as ILSOrdersPresenter
        }

        override fun providePresenter(view: ILSOrdersDialog): MvpPresenter<*> = ILSOrdersPresenter()
    }

    /**
     * The list is built anew on each call and holds one entry.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in ILSOrdersDialog>> = mutableListOf(PresenterFieldBinding())
}
