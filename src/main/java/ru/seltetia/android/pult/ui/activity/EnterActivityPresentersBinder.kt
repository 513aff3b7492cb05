/*
 * Lets Moxy attach the presenter to EnterActivity: getPresenterFields returns one field
 * descriptor, whose providePresenter creates a new EnterPresenter and whose bind writes it into
 * the activity's presenter field.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.EnterPresenter

class `EnterActivity$$PresentersBinder` : PresenterBinder<EnterActivity>() {
    override fun getPresenterFields(): List<PresenterField<in EnterActivity>> {
        // Capacity 1 matches the single presenter field that this binder fills.
        val presenterBindings = ArrayList<PresenterField<in EnterActivity>>(1)
        presenterBindings.add(PresenterBinding())
        return presenterBindings
    }

    inner class PresenterBinding : PresenterField<EnterActivity>(
        "presenter",
        null,
        EnterPresenter::class.java
    ) {
        override fun bind(target: EnterActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as EnterPresenter
        }

        override fun providePresenter(target: EnterActivity): MvpPresenter<*> {
            return EnterPresenter()
        }
    }
}
