package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.PassInterviewPresenter

/**
 * Binds the @InjectPresenter fields of PassInterviewActivity; Moxy finds it by this name.
 */
class `PassInterviewActivity$$PresentersBinder` : PresenterBinder<PassInterviewActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PassInterviewActivity>> {
        val presenters: MutableList<PresenterField<in PassInterviewActivity>> = ArrayList(1)
        presenters.add(PassInterviewPresenterField())
        return presenters
    }

    inner class PassInterviewPresenterField : PresenterField<PassInterviewActivity>("presenter", null, PassInterviewPresenter::class.java) {
        override fun bind(target: PassInterviewActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as PassInterviewPresenter
        }

        override fun providePresenter(delegateTo: PassInterviewActivity): MvpPresenter<*> = PassInterviewPresenter()
    }
}
