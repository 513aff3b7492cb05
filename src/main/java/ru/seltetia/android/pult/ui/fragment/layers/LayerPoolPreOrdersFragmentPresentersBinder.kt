/*
 * Supplies Moxy with the one presenter field of LayerPoolPreOrdersFragment. providePresenter
 * builds a new LayerPoolPreOrdersPresenter, and bind stores it in the fragment's lateinit
 * presenter field. The fragment's calls to presenter depend on this binding having run first, or
 * the lateinit field is still unset.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.layers.LayerPoolPreOrdersPresenter

class `LayerPoolPreOrdersFragment$$PresentersBinder` : PresenterBinder<LayerPoolPreOrdersFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in LayerPoolPreOrdersFragment>> {
        val presenterFields = ArrayList<PresenterField<in LayerPoolPreOrdersFragment>>(1)
        presenterFields.add(PresenterFieldBinder())
        return presenterFields
    }

    inner class PresenterFieldBinder :
            PresenterField<LayerPoolPreOrdersFragment>("presenter", null, LayerPoolPreOrdersPresenter::class.java) {
        override fun bind(delegated: LayerPoolPreOrdersFragment, presenter: MvpPresenter<*>) {
            delegated.presenter =(presenter as LayerPoolPreOrdersPresenter)
        }

        override fun providePresenter(delegated: LayerPoolPreOrdersFragment):MvpPresenter<*> {
            return LayerPoolPreOrdersPresenter()
        }
    }
}
