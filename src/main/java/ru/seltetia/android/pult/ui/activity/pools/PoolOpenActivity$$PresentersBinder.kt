/*
 * Supplies the Moxy presenter binding for PoolOpenActivity. The binding returned by
 * getPresenterFields targets the "presenter" field and builds a new PoolOpenPresenter through
 * providePresenter. bind then casts the presenter it is handed to PoolOpenPresenter and stores it
 * on the activity.
 */
package ru.seltetia.android.pult.ui.activity.pools

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolOpenPresenter

class `PoolOpenActivity$$PresentersBinder` : PresenterBinder<PoolOpenActivity>() {
    inner class PresenterFieldBinding : PresenterField<PoolOpenActivity>("presenter", null, PoolOpenPresenter::class.java) {
        override fun bind(activity: PoolOpenActivity, presenter: MvpPresenter<*>?) {
            // The cast fails if the presenter passed in is not a PoolOpenPresenter.
            activity.presenter = presenter as PoolOpenPresenter
        }

        override fun providePresenter(activity: PoolOpenActivity): MvpPresenter<*> {
            return PoolOpenPresenter()
        }

    }

    override fun getPresenterFields(): MutableList<PresenterField<in PoolOpenActivity>> {
        // The capacity of 1 matches the single binding added below.
        val fieldList = ArrayList<PresenterField<in PoolOpenActivity>>(1)
        fieldList.add(PresenterFieldBinding())
        return fieldList
    }

}
