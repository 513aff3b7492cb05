package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.FindAddressOnMapPresenter

/**
 * Wires the "presenter" field of FindAddressOnMapActivity to a FindAddressOnMapPresenter.
 */
class `FindAddressOnMapActivity$$PresentersBinder` : PresenterBinder<FindAddressOnMapActivity>() {
    inner class PresenterFieldBinder : PresenterField<FindAddressOnMapActivity>("presenter", null, FindAddressOnMapPresenter::class.java) {
        override fun bind(target: FindAddressOnMapActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as FindAddressOnMapPresenter
        }

        override fun providePresenter(target: FindAddressOnMapActivity): MvpPresenter<*> = FindAddressOnMapPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in FindAddressOnMapActivity>> = listOf(PresenterFieldBinder())
}
