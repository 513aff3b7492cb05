/*
 * Tells Moxy how to fill TaximeterActivity's presenter: one PresenterField tagged "presenter", a
 * fresh no-argument TaximeterPresenter from providePresenter, and bind casting Moxy's instance
 * into the activity's lateinit field, which throws UninitializedPropertyAccessException if read
 * before that.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.TaximeterPresenter

/**
 * Wires the "presenter" field of TaximeterActivity to a TaximeterPresenter.
 */
class `TaximeterActivity$$PresentersBinder` : PresenterBinder<TaximeterActivity>() {
    inner class PresenterFieldBinder : PresenterField<TaximeterActivity>("presenter", null, TaximeterPresenter::class.java) {
        override fun bind(target: TaximeterActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as TaximeterPresenter
        }

        override fun providePresenter(target: TaximeterActivity): MvpPresenter<*> = TaximeterPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in TaximeterActivity>> = listOf(PresenterFieldBinder())
}
