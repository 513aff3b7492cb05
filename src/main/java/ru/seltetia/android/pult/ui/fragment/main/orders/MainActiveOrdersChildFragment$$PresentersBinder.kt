/*
 * Moxy uses this binder for MainActiveOrdersChildFragment. It reads the single presenter field,
 * gets a presenter from providePresenter and passes it to bind, which stores it in the fragment.
 */
package ru.seltetia.android.pult.ui.fragment.main.orders

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MainActiveOrdersChildPresenter

/**
 * Wires the "presenter" field of MainActiveOrdersChildFragment to a MainActiveOrdersChildPresenter.
 */
class `MainActiveOrdersChildFragment$$PresentersBinder` : PresenterBinder<MainActiveOrdersChildFragment>() {
    inner class PresenterFieldBinder : PresenterField<MainActiveOrdersChildFragment>("presenter", null, MainActiveOrdersChildPresenter::class.java) {
        override fun bind(target: MainActiveOrdersChildFragment, presenter: MvpPresenter<*>) {
            // The cast throws if Moxy hands over a presenter of any other class.
            target.presenter = presenter as MainActiveOrdersChildPresenter
        }

        /**
         * Makes a new presenter on every call; the target fragment is not read.
         */
        override fun providePresenter(target: MainActiveOrdersChildFragment): MvpPresenter<*> = MainActiveOrdersChildPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in MainActiveOrdersChildFragment>> = listOf(PresenterFieldBinder())
}
