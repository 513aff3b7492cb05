/*
 * Moxy uses this binder to fill the presenter of LayerMinimalkasFragment, which
 * MainMapFragment.showLayer creates for the MINIMALKI layer. A new LayerMinimalkasPresenter comes
 * from providePresenter, and bind writes the chosen instance into the fragment.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerMinimalkasPresenter

/**
 * Wires the "presenter" field of LayerMinimalkasFragment to a LayerMinimalkasPresenter.
 */
class `LayerMinimalkasFragment$$PresentersBinder` : PresenterBinder<LayerMinimalkasFragment>() {
    inner class PresenterFieldImpl : PresenterField<LayerMinimalkasFragment>("presenter", null, LayerMinimalkasPresenter::class.java) {
        override fun bind(target: LayerMinimalkasFragment, presenter: MvpPresenter<*>) {
            // A mismatched presenter class ends in an exception at this cast.
            target.presenter = presenter as LayerMinimalkasPresenter
        }

        override fun providePresenter(target: LayerMinimalkasFragment): MvpPresenter<*> = LayerMinimalkasPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in LayerMinimalkasFragment>> = listOf(PresenterFieldImpl())
}
