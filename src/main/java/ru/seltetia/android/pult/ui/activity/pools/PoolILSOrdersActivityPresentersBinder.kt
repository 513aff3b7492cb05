/*
 * Connects Moxy to the activity's presenter field: getPresenterFields returns a single
 * PresenterField, whose providePresenter creates a new PoolILSOrdersPresenter and whose bind casts
 * the presenter and assigns it to the activity. Moxy decides when each of these is called.
 */
package ru.seltetia.android.pult.ui.activity.pools

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolILSOrdersPresenter

class `PoolILSOrdersActivity$$PresentersBinder` : PresenterBinder<PoolILSOrdersActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PoolILSOrdersActivity>> {
        return mutableListOf(PresenterBinding())
    }

    inner class PresenterBinding : PresenterField<PoolILSOrdersActivity>(
            "presenter", null, PoolILSOrdersPresenter::class.java) {

        override fun bind(target: PoolILSOrdersActivity, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if a presenter of another type is passed in.
            target.presenter = presenter as PoolILSOrdersPresenter
        }

        override fun providePresenter(delegateTag: PoolILSOrdersActivity): MvpPresenter<*> {
            return PoolILSOrdersPresenter()
        }
    }
}
