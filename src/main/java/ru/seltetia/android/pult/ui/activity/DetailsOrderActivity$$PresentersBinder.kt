package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.DetailsOrderPresenter

/**
 * Wires the "presenter" field of DetailsOrderActivity to a DetailsOrderPresenter.
 */
class `DetailsOrderActivity$$PresentersBinder` : PresenterBinder<DetailsOrderActivity>() {
    inner class PresenterFieldBinder : PresenterField<DetailsOrderActivity>("presenter", null, DetailsOrderPresenter::class.java) {
        override fun bind(target: DetailsOrderActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as DetailsOrderPresenter
        }

        override fun providePresenter(target: DetailsOrderActivity): MvpPresenter<*> = DetailsOrderPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in DetailsOrderActivity>> = listOf(PresenterFieldBinder())
}
