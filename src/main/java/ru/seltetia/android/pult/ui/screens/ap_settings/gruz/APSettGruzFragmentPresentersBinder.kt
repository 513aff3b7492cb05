/*
 * Gives Moxy the single presenter field of APSettGruzFragment. The field creates a new
 * APSettGruzPresenter and assigns it to the fragment's lateinit presenter property.
 */
package ru.seltetia.android.pult.ui.screens.ap_settings.gruz

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

class `APSettGruzFragment$$PresentersBinder` : PresenterBinder<APSettGruzFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in APSettGruzFragment>?> {
        return java.util.ArrayList<PresenterField<in APSettGruzFragment>?>(1)
            .apply {
                add(PresenterFieldBinder())
            }
    }

    inner class PresenterFieldBinder : PresenterField<APSettGruzFragment>(
        "presenter", null,
        APSettGruzPresenter::class.java
    ) {
        override fun bind(
            target: APSettGruzFragment, presenter: MvpPresenter<*>
        ) {
            // The cast relies on Moxy passing the presenter that providePresenter created.
            target.presenter = presenter as APSettGruzPresenter
        }

        override fun providePresenter(delegateTag: APSettGruzFragment): MvpPresenter<*> {
            return APSettGruzPresenter()
        }
    }
}
