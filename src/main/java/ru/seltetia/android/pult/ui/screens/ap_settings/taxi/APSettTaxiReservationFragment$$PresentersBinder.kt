/*
 * Binds APSettTaxiReservationFragment to an APSettTaxiReservationPresenter. Moxy takes the one
 * field from getPresenterFields, creates the presenter through providePresenter and assigns it in
 * bind.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.taxi

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

// Moxy finds this class by its name
class `APSettTaxiReservationFragment$$PresentersBinder` : PresenterBinder<APSettTaxiReservationFragment>() {
    override fun getPresenterFields(): List<PresenterField<in APSettTaxiReservationFragment>> =
        listOf(ReservationPresenterField())

    /**
     * Tagged "presenter", with no presenter id.
     */
    inner class ReservationPresenterField : PresenterField<APSettTaxiReservationFragment>(
        "presenter", null, APSettTaxiReservationPresenter::class.java
    ) {
        override fun bind(component: APSettTaxiReservationFragment, presenter: MvpPresenter<*>?) {
            // The cast is to a non-null type, so a null or foreign presenter throws instead of
            // being stored.
            component.presenter = presenter as APSettTaxiReservationPresenter
        }

        // Each call makes a new presenter.
        override fun providePresenter(component: APSettTaxiReservationFragment): MvpPresenter<*> =
            APSettTaxiReservationPresenter()
    }
}
