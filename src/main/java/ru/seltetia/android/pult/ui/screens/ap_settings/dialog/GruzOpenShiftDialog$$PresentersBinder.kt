/*
 * Links GruzOpenShiftDialog to its presenter for the Moxy library: getPresenterFields returns a
 * one-item list with a field binding tagged "presenter". Moxy calls providePresenter to create a
 * new GruzOpenShiftPresenter, then bind to store it in the dialog's presenter property.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

import ru.seltetia.android.pult.mvp.presenter.GruzOpenShiftPresenter

public class `GruzOpenShiftDialog$$PresentersBinder` : PresenterBinder<GruzOpenShiftDialog>() {

    public override fun getPresenterFields(): List<PresenterField<in GruzOpenShiftDialog>> {
        val binding = PresenterFieldBinding()
        val fields = ArrayList<PresenterField<in GruzOpenShiftDialog>>(1)
        fields.add(binding)
        return fields
    }

    public inner class PresenterFieldBinding : PresenterField<GruzOpenShiftDialog>("presenter", null, GruzOpenShiftPresenter::class.java) {
        public override fun bind(target: GruzOpenShiftDialog, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if a presenter of another type is passed in.
            target.presenter = presenter as GruzOpenShiftPresenter
        }

        public override fun providePresenter(target: GruzOpenShiftDialog): MvpPresenter<*> { return GruzOpenShiftPresenter() }
    }
}
