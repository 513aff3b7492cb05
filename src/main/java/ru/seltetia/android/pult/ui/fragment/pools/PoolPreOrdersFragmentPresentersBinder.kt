/*
 * Binds the fragment's presenter field for Moxy. It reports a single field named "presenter",
 * creates a fresh PoolPreOrdersPresenter when one is needed, and assigns it into the fragment.
 */
package ru.seltetia.android.pult.ui.fragment.pools

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolPreOrdersPresenter

class `PoolPreOrdersFragment$$PresentersBinder` : PresenterBinder<PoolPreOrdersFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PoolPreOrdersFragment>>  = mutableListOf(PresenterFieldBinding())

    inner class PresenterFieldBinding : PresenterField<PoolPreOrdersFragment>("presenter", null, PoolPreOrdersPresenter::class.java) {
        override fun bind(target: PoolPreOrdersFragment, presenter: MvpPresenter<*>?) {
            // The cast throws if a presenter of another type is passed in.
            target.presenter = presenter as PoolPreOrdersPresenter
        }

        override fun providePresenter(target: PoolPreOrdersFragment): MvpPresenter<*>  = PoolPreOrdersPresenter()
    }
}
