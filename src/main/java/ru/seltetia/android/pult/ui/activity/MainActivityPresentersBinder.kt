/*
 * Binds MainActivity's Moxy presenter: it declares one presenter field named "presenter" that
 * creates a new MainPresenter and assigns it to the activity's lateinit property.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MainPresenter

class `MainActivity$$PresentersBinder` : PresenterBinder<MainActivity>() {
    inner class MainPresenterField : PresenterField<MainActivity>("presenter", null, MainPresenter::class.java) {
        override fun bind(target: MainActivity, presenter: MvpPresenter<*>) {
            // The cast holds for presenters created by providePresenter below.
            target.presenter = presenter as MainPresenter
        }

        override fun providePresenter(target: MainActivity): MvpPresenter<*> {
            return MainPresenter()
        }
    }

    override fun getPresenterFields(): List<PresenterField<in MainActivity>> {
        return ArrayList<PresenterField<in MainActivity>>(1).apply {
            add(MainPresenterField())
        }
    }
}
