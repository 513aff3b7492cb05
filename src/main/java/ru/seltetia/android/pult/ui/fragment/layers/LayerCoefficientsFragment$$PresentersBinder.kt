/*
 * Moxy uses this binder to attach a LayerCoefficientsPresenter to the fragment's presenter
 * property. The fragment is built by MainMapFragment.showLayer for the COEFFICIENT layer.
 * providePresenter supplies a fresh instance on demand, and bind stores the one Moxy chooses.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerCoefficientsPresenter

/**
 * Wires the "presenter" field of LayerCoefficientsFragment to a LayerCoefficientsPresenter.
 */
class `LayerCoefficientsFragment$$PresentersBinder` : PresenterBinder<LayerCoefficientsFragment>() {
    inner class PresenterFieldImpl : PresenterField<LayerCoefficientsFragment>("presenter", null, LayerCoefficientsPresenter::class.java) {
        override fun bind(target: LayerCoefficientsFragment, presenter: MvpPresenter<*>) {
            // A presenter of a different class throws here instead of being stored.
            target.presenter = presenter as LayerCoefficientsPresenter
        }

        override fun providePresenter(target: LayerCoefficientsFragment): MvpPresenter<*> = LayerCoefficientsPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in LayerCoefficientsFragment>> = listOf(PresenterFieldImpl())
}
