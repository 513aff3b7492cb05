/*
 * Gives Moxy the one presenter field of MainOtherOrdersChildFragment. providePresenter creates a
 * MainOtherOrdersChildPresenter, and bind then sets it on the fragment's presenter property.
 */
package ru.seltetia.android.pult.ui.fragment.main.orders

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MainOtherOrdersChildPresenter

/**
 * Wires the "presenter" field of MainOtherOrdersChildFragment to a MainOtherOrdersChildPresenter.
 */
class `MainOtherOrdersChildFragment$$PresentersBinder` : PresenterBinder<MainOtherOrdersChildFragment>() {
    inner class PresenterFieldBinder : PresenterField<MainOtherOrdersChildFragment>("presenter", null, MainOtherOrdersChildPresenter::class.java) {
        override fun bind(target: MainOtherOrdersChildFragment, presenter: MvpPresenter<*>) {
            // A presenter that is not a MainOtherOrdersChildPresenter makes this cast throw.
            target.presenter = presenter as MainOtherOrdersChildPresenter
        }

        /**
         * Builds a fresh presenter each time and ignores the target.
         */
        override fun providePresenter(target: MainOtherOrdersChildFragment): MvpPresenter<*> = MainOtherOrdersChildPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in MainOtherOrdersChildFragment>> = listOf(PresenterFieldBinder())
}
