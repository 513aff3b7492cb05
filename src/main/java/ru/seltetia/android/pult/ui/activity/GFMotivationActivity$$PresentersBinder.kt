/*
 * Tells Moxy how to fill GFMotivationActivity's presenter field. getPresenterFields lists a single
 * field object, whose providePresenter builds the presenter and whose bind stores it in the
 * activity.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.GFMotivationPresenter

/**
 * Binds the @InjectPresenter fields of GFMotivationActivity; Moxy finds it by this name.
 */
class `GFMotivationActivity$$PresentersBinder` : PresenterBinder<GFMotivationActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in GFMotivationActivity>> {
        // Capacity one, since the activity has a single injected presenter.
        val presenters: MutableList<PresenterField<in GFMotivationActivity>> = ArrayList(1)
        presenters.add(GFMotivationPresenterField())
        return presenters
    }

    inner class GFMotivationPresenterField : PresenterField<GFMotivationActivity>("presenter", null, GFMotivationPresenter::class.java) {
        override fun bind(target: GFMotivationActivity, presenter: MvpPresenter<*>?) {
            // A null or differently typed presenter makes this cast throw.
            target.presenter = presenter as GFMotivationPresenter
        }

        override fun providePresenter(delegateTo: GFMotivationActivity): MvpPresenter<*> = GFMotivationPresenter()
    }
}
