/*
 * Lets Moxy supply the dialog's presenter. getPresenterFields returns a single field, and that
 * field creates a new PoolOrderViewerPresenter when asked and assigns it to the dialog's presenter
 * property.
 */
package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.PoolOrderViewerPresenter

class `PoolOrderViewerDialog$$PresentersBinder` : PresenterBinder<PoolOrderViewerDialog>() {
    private inner class PresenterBinding : PresenterField<PoolOrderViewerDialog>(
        "presenter",
        null,
        PoolOrderViewerPresenter::class.java
    ) {
        override fun bind(target: PoolOrderViewerDialog, presenter: MvpPresenter<*>) {
            target.presenter = presenter as PoolOrderViewerPresenter
        }

        /**
         * Ignores delegateTarget and builds a fresh presenter on every call.
         */
        override fun providePresenter(delegateTarget: PoolOrderViewerDialog): MvpPresenter<*> {
            return PoolOrderViewerPresenter()
        }
    }

    override fun getPresenterFields(): List<PresenterField<in PoolOrderViewerDialog>> {
        val fields: MutableList<PresenterField<in PoolOrderViewerDialog>> =
            ArrayList<PresenterField<in PoolOrderViewerDialog>>(1)
        fields.add(PresenterBinding())
        return fields
    }
}
