/*
 * Tells Moxy how to supply the fragment's presenter. getPresenterFields returns one PresenterField
 * named "presenter" for APSettTaxiPresenterV2. Its providePresenter creates a new presenter, and
 * its bind casts that presenter and assigns it to the fragment's field.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.v2

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

public class `APSettTaxiFragmentV2$$PresentersBinder` : PresenterBinder<APSettTaxiFragmentV2>() {
    public override fun getPresenterFields(): MutableList<PresenterField<in APSettTaxiFragmentV2>> {
        val presenterFields = ArrayList<PresenterField<in APSettTaxiFragmentV2>>(1)
        presenterFields.add(PresenterFieldImpl())
        return presenterFields
    }

    public inner class PresenterFieldImpl :
            PresenterField<APSettTaxiFragmentV2>("presenter", null,
            APSettTaxiPresenterV2::class.java) {
        public override fun bind(target: APSettTaxiFragmentV2, presenter: MvpPresenter<*>) {
            target.presenter = presenter as APSettTaxiPresenterV2
        }

        public override fun providePresenter(target: APSettTaxiFragmentV2): MvpPresenter<*>
                = APSettTaxiPresenterV2()
    }
}
