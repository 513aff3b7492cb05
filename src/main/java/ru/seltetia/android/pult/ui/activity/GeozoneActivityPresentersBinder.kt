/*
 * Binds GeozonePresenter for GeozoneActivity through Moxy: it creates the presenter and assigns it
 * to the activity's presenter field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.GeozonePresenter

class `GeozoneActivity$$PresentersBinder` : PresenterBinder<GeozoneActivity>() {
    inner class GeozonePresenterField : PresenterField<GeozoneActivity>("presenter", null, GeozonePresenter::class.java) {
        override fun bind(activity: GeozoneActivity, presenter: MvpPresenter<*>) {
            activity.presenter = presenter as GeozonePresenter
        }

        /**
         * Each call returns a new GeozonePresenter; Moxy decides when to call it and when to reuse
         * an existing instance.
         */
        override fun providePresenter(activity: GeozoneActivity): MvpPresenter<*> = GeozonePresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in GeozoneActivity>> {
        val list = ArrayList<PresenterField<in GeozoneActivity>>(1)
        list.add(GeozonePresenterField())
        return list
    }
}
