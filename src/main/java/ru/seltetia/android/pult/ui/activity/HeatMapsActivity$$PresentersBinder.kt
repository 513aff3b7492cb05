/*
 * Lets Moxy create a HeatMapsPresenter for HeatMapsActivity and store it in that activity's
 * presenter field; getPresenterFields returns a read-only list holding one field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.HeatMapsPresenter

/**
 * Wires the "presenter" field of HeatMapsActivity to a HeatMapsPresenter.
 */
class `HeatMapsActivity$$PresentersBinder` : PresenterBinder<HeatMapsActivity>() {
    inner class PresenterFieldImpl : PresenterField<HeatMapsActivity>("presenter", null, HeatMapsPresenter::class.java) {
        override fun bind(target: HeatMapsActivity, presenter: MvpPresenter<*>) {
            // Any other presenter type makes this cast throw.
            target.presenter = presenter as HeatMapsPresenter
        }

        /**
         * A new presenter, built without arguments from the activity.
         */
        override fun providePresenter(target: HeatMapsActivity): MvpPresenter<*> = HeatMapsPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in HeatMapsActivity>> = listOf(PresenterFieldImpl())
}
