/*
 * Tells the Moxy library how to fill PaidShiftsActivity's presenter property: the one field binder
 * returned here builds a new PaidShiftsPresenter when Moxy asks for one, and stores whatever
 * presenter Moxy hands back on the activity.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.PaidShiftsPresenter

class `PaidShiftsActivity$$PresentersBinder` : PresenterBinder<PaidShiftsActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PaidShiftsActivity>> {
        val presenters: MutableList<PresenterField<in PaidShiftsActivity>> = ArrayList<PresenterField<in PaidShiftsActivity>>(1)
        presenters.add(PresenterFieldBinder())
        return presenters
    }

    inner class PresenterFieldBinder : PresenterField<PaidShiftsActivity?>("presenter", null, PaidShiftsPresenter::class.java) {
        override fun bind(target: PaidShiftsActivity?, presenter: MvpPresenter<*>?) {
            // Throws if the target is null or if the presenter is not a PaidShiftsPresenter.
            target!!.presenter = presenter as PaidShiftsPresenter
        }

        override fun providePresenter(delegateTarget: PaidShiftsActivity?): MvpPresenter<*> {
            return PaidShiftsPresenter()
        }
    }

}
