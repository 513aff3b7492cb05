/*
 * Makes NewMotivationPresenter injectable into NewMotivationActivity. getPresenterFields hands
 * Moxy one field object, which creates the presenter without arguments and assigns it to the
 * activity's presenter property.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.NewMotivationPresenter

/**
 * Binds the @InjectPresenter fields of NewMotivationActivity; Moxy finds it by this name.
 */
class `NewMotivationActivity$$PresentersBinder` : PresenterBinder<NewMotivationActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in NewMotivationActivity>> {
        // Initial capacity one matches the single field.
        val presenters: MutableList<PresenterField<in NewMotivationActivity>> = ArrayList(1)
        presenters.add(NewMotivationPresenterField())
        return presenters
    }

    inner class NewMotivationPresenterField : PresenterField<NewMotivationActivity>("presenter", null, NewMotivationPresenter::class.java) {
        override fun bind(target: NewMotivationActivity, presenter: MvpPresenter<*>?) {
            // A null argument, which the nullable parameter allows, or a presenter of another
            // class makes the cast throw.
            target.presenter = presenter as NewMotivationPresenter
        }

        override fun providePresenter(delegateTo: NewMotivationActivity): MvpPresenter<*> = NewMotivationPresenter()
    }
}
