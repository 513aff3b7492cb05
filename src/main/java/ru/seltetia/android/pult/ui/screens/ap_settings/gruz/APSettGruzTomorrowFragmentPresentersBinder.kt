/*
 * Lets Moxy fill the fragment's `presenter` field. `getPresenterFields` returns a single binding
 * that names the field "presenter" with a null tag. `providePresenter` creates a new
 * `APSettGruzTomorrowPresenter`, and `bind` casts whatever presenter Moxy supplies and assigns it
 * to the fragment.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `APSettGruzTomorrowFragment$$PresentersBinder` : PresenterBinder<APSettGruzTomorrowFragment>() {
    override fun getPresenterFields(): List<PresenterField<in APSettGruzTomorrowFragment>> {
        return listOf(PresenterBinding())
    }

    internal inner class PresenterBinding :
        PresenterField<APSettGruzTomorrowFragment>("presenter", null, APSettGruzTomorrowPresenter::class.java) {

        override fun bind(target: APSettGruzTomorrowFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as APSettGruzTomorrowPresenter
        }

        override fun providePresenter(delegateTarget: APSettGruzTomorrowFragment): MvpPresenter<*> {
            return APSettGruzTomorrowPresenter()
        }
    }
}
