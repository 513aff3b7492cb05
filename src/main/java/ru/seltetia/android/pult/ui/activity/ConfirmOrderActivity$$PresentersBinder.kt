package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.ConfirmOrderPresenter

/**
 * Wires the "presenter" field of ConfirmOrderActivity to a ConfirmOrderPresenter.
 */
class `ConfirmOrderActivity$$PresentersBinder` : PresenterBinder<ConfirmOrderActivity>() {
    inner class PresenterFieldBinder : PresenterField<ConfirmOrderActivity>("presenter", null, ConfirmOrderPresenter::class.java) {
        override fun bind(target: ConfirmOrderActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as ConfirmOrderPresenter
        }

        override fun providePresenter(target: ConfirmOrderActivity): MvpPresenter<*> = ConfirmOrderPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in ConfirmOrderActivity>> = listOf(PresenterFieldBinder())
}
