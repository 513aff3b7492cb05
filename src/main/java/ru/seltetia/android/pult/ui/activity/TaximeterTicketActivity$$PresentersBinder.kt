/*
 * Gives Moxy a single PresenterField for TaximeterTicketActivity, tagged "presenter" with no
 * presenter id. providePresenter makes a new TaximeterTicketPresenter. bind casts the presenter
 * Moxy hands over and writes it into the activity's presenter field, which the activity never
 * assigns itself.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.TaximeterTicketPresenter

/**
 * Wires the "presenter" field of TaximeterTicketActivity to a TaximeterTicketPresenter.
 */
class `TaximeterTicketActivity$$PresentersBinder` : PresenterBinder<TaximeterTicketActivity>() {
    inner class PresenterFieldBinder : PresenterField<TaximeterTicketActivity>("presenter", null, TaximeterTicketPresenter::class.java) {
        override fun bind(target: TaximeterTicketActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as TaximeterTicketPresenter
        }

        override fun providePresenter(target: TaximeterTicketActivity): MvpPresenter<*> = TaximeterTicketPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in TaximeterTicketActivity>> = listOf(PresenterFieldBinder())
}
