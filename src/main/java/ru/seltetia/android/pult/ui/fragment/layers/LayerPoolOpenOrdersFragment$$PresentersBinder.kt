/*
 * Moxy uses this binder to give LayerPoolOpenOrdersFragment its presenter.
 * MainMapFragment.showLayer creates that fragment for the OPEN_ORDERS layer. Each call to
 * providePresenter builds a fresh LayerPoolOpenOrdersPresenter, and bind casts the instance Moxy
 * hands over and assigns it.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolOpenOrdersPresenter

/**
 * Wires the "presenter" field of LayerPoolOpenOrdersFragment to a LayerPoolOpenOrdersPresenter.
 */
class `LayerPoolOpenOrdersFragment$$PresentersBinder` : PresenterBinder<LayerPoolOpenOrdersFragment>() {
    inner class PresenterFieldImpl : PresenterField<LayerPoolOpenOrdersFragment>("presenter", null, LayerPoolOpenOrdersPresenter::class.java) {
        override fun bind(target: LayerPoolOpenOrdersFragment, presenter: MvpPresenter<*>) {
            // The cast fails with an exception for any presenter that is not a
            // LayerPoolOpenOrdersPresenter.
            target.presenter = presenter as LayerPoolOpenOrdersPresenter
        }

        override fun providePresenter(target: LayerPoolOpenOrdersFragment): MvpPresenter<*> = LayerPoolOpenOrdersPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in LayerPoolOpenOrdersFragment>> = listOf(PresenterFieldImpl())
}
