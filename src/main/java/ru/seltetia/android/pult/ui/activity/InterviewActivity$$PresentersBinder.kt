/*
 * Supplies Moxy with the one injectable field of InterviewActivity: providePresenter makes a new
 * InterviewPresenter and bind assigns it to the activity's presenter property.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.InterviewPresenter

/**
 * Binds the @InjectPresenter fields of InterviewActivity; Moxy finds it by this name.
 */
class `InterviewActivity$$PresentersBinder` : PresenterBinder<InterviewActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in InterviewActivity>> {
        // Sized for the single field added below.
        val presenters: MutableList<PresenterField<in InterviewActivity>> = ArrayList(1)
        presenters.add(InterviewPresenterField())
        return presenters
    }

    inner class InterviewPresenterField : PresenterField<InterviewActivity>("presenter", null, InterviewPresenter::class.java) {
        override fun bind(target: InterviewActivity, presenter: MvpPresenter<*>?) {
            // The cast throws if Moxy hands over null or another presenter class.
            target.presenter = presenter as InterviewPresenter
        }

        override fun providePresenter(delegateTo: InterviewActivity): MvpPresenter<*> = InterviewPresenter()
    }
}
