/*
 * Tells Moxy how to fill PoolAuctionOrdersActivity's presenter field. getPresenterFields hands
 * over one field binding, providePresenter creates the presenter, and bind stores it on the
 * activity.
 */
package ru.seltetia.android.pult.ui.activity.pools

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolAuctionOrdersPresenter

/**
 * Moxy binder for the single "presenter" field, with no tag.
 */
class `PoolAuctionOrdersActivity$$PresentersBinder` : PresenterBinder<PoolAuctionOrdersActivity>() {
    /**
     * The field is identified by the name "presenter" and by the PoolAuctionOrdersPresenter class.
     */
    inner class PresenterFieldBinding : PresenterField<PoolAuctionOrdersActivity>("presenter", null, PoolAuctionOrdersPresenter::class.java) {
        override fun bind(view: PoolAuctionOrdersActivity, presenter: MvpPresenter<*>?) {
            // The cast matches the only class providePresenter creates. Anything else would throw
            // ClassCastException.
            view.presenter = presenter as PoolAuctionOrdersPresenter
        }

        /**
         * Moxy calls this when it needs a new presenter for the field. Each call builds a fresh
         * one with no arguments.
         */
        override fun providePresenter(view: PoolAuctionOrdersActivity): MvpPresenter<*> = PoolAuctionOrdersPresenter()
    }

    /**
     * The returned list is mutable, and a new one is made on each call.
     */
    override fun getPresenterFields(): MutableList<PresenterField<in PoolAuctionOrdersActivity>> = mutableListOf(PresenterFieldBinding())
}
