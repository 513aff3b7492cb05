/*
 * Gives Moxy one presenter field for APSettTaxiFragment, which makes a new APSettTaxiPresenter and
 * stores it in the fragment's presenter property.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import java.util.ArrayList

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

// Moxy finds this class by its name
class `APSettTaxiFragment$$PresentersBinder` : PresenterBinder<APSettTaxiFragment>() {
    override fun getPresenterFields(): List<PresenterField<in APSettTaxiFragment>> {
        return ArrayList<PresenterField<in APSettTaxiFragment>>(1).also { fields ->
            fields.add(TaxiPresenterField())
        }
    }

    inner class TaxiPresenterField : PresenterField<APSettTaxiFragment>(
            "presenter",
            null,
            APSettTaxiPresenter::class.java
    ) {
        override fun bind(component: APSettTaxiFragment, presenter: MvpPresenter<*>?) {
            // The cast expects a non-null APSettTaxiPresenter; a presenter of any other type, or
            // null, throws here.
            component.presenter = presenter as APSettTaxiPresenter
        }

        override fun providePresenter(component: APSettTaxiFragment): MvpPresenter<*> {
            // Each call builds a new presenter, with no arguments.
            return APSettTaxiPresenter()
        }
    }
}
