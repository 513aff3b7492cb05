/*
 * Lets Moxy supply MainProfileFragment's presenter. getPresenterFields returns a single descriptor
 * for the field named "presenter", which creates a new ProfilePresenter when asked and writes the
 * instance Moxy hands back into the fragment.
 */
package ru.seltetia.android.pult.ui.fragment.main

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.ProfilePresenter

/**
 * Presenters' data binder.
 */
class `MainProfileFragment$$PresentersBinder` : PresenterBinder<MainProfileFragment>() {

    /**
     * @return list of [PresenterField] with Presenters
     */
    override fun getPresenterFields(): MutableList<PresenterField<in MainProfileFragment>> {
        val presenters: MutableList<PresenterField<in MainProfileFragment>> = ArrayList(1)
        presenters.add(ProfilePresenterField())
        return presenters
    }

    /**
     * Inner wrapper-class, which can bind and provide presenter ProfilePresenter
     */
    inner class ProfilePresenterField : PresenterField<MainProfileFragment>("presenter", null, ProfilePresenter::class.java) {

        override fun bind(target: MainProfileFragment, presenter: MvpPresenter<*>?) {
            // The unchecked cast assumes Moxy passes the instance this descriptor provided.
            target.presenter = presenter as ProfilePresenter
        }

        override fun providePresenter(delegateTo: MainProfileFragment): MvpPresenter<*> {
            return ProfilePresenter()
        }
    }
}
