package ru.seltetia.android.pult.ui.dialog

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.pools.PoolAuctionOrdersPresenter

/**
 * Moxy binder for the single "presenter" field, with no tag.
 */
class `AuctionOrdersDialog$$PresentersBinder` : PresenterBinder<AuctionOrdersDialog>() {
    inner class PresenterFieldBinding : PresenterField<AuctionOrdersDialog>("presenter", null, PoolAuctionOrdersPresenter::class.java) {
        override fun bind(view: AuctionOrdersDialog, presenter: MvpPresenter<*>?) {
            view.presenter = presenter as PoolAuctionOrdersPresenter
        }

        override fun providePresenter(view: AuctionOrdersDialog): MvpPresenter<*> = PoolAuctionOrdersPresenter()
    }

    override fun getPresenterFields(): MutableList<PresenterField<in AuctionOrdersDialog>> = mutableListOf(PresenterFieldBinding())
}
