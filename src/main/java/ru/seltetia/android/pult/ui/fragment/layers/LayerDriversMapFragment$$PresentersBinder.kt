/*
 * Moxy uses this binder for LayerDriversMapFragment, the fragment MainMapFragment.showLayer
 * creates for DRIVERS_MAP. It has one field entry: providePresenter makes a new
 * LayerDriversMapPresenter, and bind casts the presenter Moxy passes and assigns it to the
 * fragment.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerDriversMapPresenter

/**
 * Wires the "presenter" field of LayerDriversMapFragment to a LayerDriversMapPresenter.
 */
class `LayerDriversMapFragment$$PresentersBinder` : PresenterBinder<LayerDriversMapFragment>() {
    inner class PresenterFieldImpl : PresenterField<LayerDriversMapFragment>("presenter", null, LayerDriversMapPresenter::class.java) {
        override fun bind(target: LayerDriversMapFragment, presenter: MvpPresenter<*>) {
            // The cast throws if the presenter Moxy supplies is not a LayerDriversMapPresenter.
            target.presenter = presenter as LayerDriversMapPresenter
        }

        override fun providePresenter(target: LayerDriversMapFragment): MvpPresenter<*> = LayerDriversMapPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in LayerDriversMapFragment>> = listOf(PresenterFieldImpl())
}
