/*
 * Connects FindAddressManuallyActivity to Moxy. getPresenterFields reports the activity's single
 * presenter field, whose providePresenter builds a new FindAddressManuallyPresenter. Its bind
 * method then stores the instance that Moxy supplies into the activity's presenter property.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.FindAddressManuallyPresenter

class `FindAddressManuallyActivity$$PresentersBinder` : PresenterBinder<FindAddressManuallyActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<in FindAddressManuallyActivity>> {
        return mutableListOf(PresenterFieldBinder())
    }

    inner class PresenterFieldBinder : PresenterField<FindAddressManuallyActivity>(
            "presenter",
            null,
            FindAddressManuallyPresenter::class.java) {
        override fun bind(delegated: FindAddressManuallyActivity, presenter: MvpPresenter<*>) {
            // The unchecked cast throws ClassCastException if Moxy passes a presenter of another
            // type.
            delegated.presenter = presenter as FindAddressManuallyPresenter
        }

        override fun providePresenter(delegated: FindAddressManuallyActivity): MvpPresenter<*> {
            return FindAddressManuallyPresenter()
        }
    }
}
