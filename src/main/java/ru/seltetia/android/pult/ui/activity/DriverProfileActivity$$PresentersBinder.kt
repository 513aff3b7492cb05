package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.DriverProfilePresenter

/**
 * Binds the @InjectPresenter fields of DriverProfileActivity; Moxy finds it by this name.
 */
class `DriverProfileActivity$$PresentersBinder` : PresenterBinder<DriverProfileActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in DriverProfileActivity>> {
        val presenters: MutableList<PresenterField<in DriverProfileActivity>> = ArrayList(1)
        presenters.add(DriverProfilePresenterField())
        return presenters
    }

    inner class DriverProfilePresenterField : PresenterField<DriverProfileActivity>("presenter", null, DriverProfilePresenter::class.java) {
        override fun bind(target: DriverProfileActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as DriverProfilePresenter
        }

        override fun providePresenter(delegateTo: DriverProfileActivity): MvpPresenter<*> = DriverProfilePresenter()
    }
}
