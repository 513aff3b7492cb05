/*
 * Moxy uses this binder for LayerPoolILSOrdersFragment, the fragment MainMapFragment.showLayer
 * builds for the HOT_ORDERS layer. providePresenter supplies a new LayerPoolILSOrdersPresenter,
 * and bind stores whichever presenter Moxy settles on in the fragment's presenter property.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolILSOrdersPresenter

/**
 * Wires the "presenter" field of LayerPoolILSOrdersFragment to a LayerPoolILSOrdersPresenter.
 */
class `LayerPoolILSOrdersFragment$$PresentersBinder` : PresenterBinder<LayerPoolILSOrdersFragment>() {
    inner class PresenterFieldImpl : PresenterField<LayerPoolILSOrdersFragment>("presenter", null, LayerPoolILSOrdersPresenter::class.java) {
        override fun bind(target: LayerPoolILSOrdersFragment, presenter: MvpPresenter<*>) {
            // The cast throws if the supplied presenter is of another class.
            target.presenter = presenter as LayerPoolILSOrdersPresenter
        }

        override fun providePresenter(target: LayerPoolILSOrdersFragment): MvpPresenter<*> = LayerPoolILSOrdersPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in LayerPoolILSOrdersFragment>> = listOf(PresenterFieldImpl())
}
