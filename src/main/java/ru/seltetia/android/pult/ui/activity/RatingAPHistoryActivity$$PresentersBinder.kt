package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.RatingAPHistoryPresenter

/**
 * Binds the @InjectPresenter fields of RatingAPHistoryActivity; Moxy finds it by this name.
 */
class `RatingAPHistoryActivity$$PresentersBinder` : PresenterBinder<RatingAPHistoryActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in RatingAPHistoryActivity>> {
        val presenters: MutableList<PresenterField<in RatingAPHistoryActivity>> = ArrayList(1)
        presenters.add(RatingAPHistoryPresenterField())
        return presenters
    }

    inner class RatingAPHistoryPresenterField : PresenterField<RatingAPHistoryActivity>("presenter", null, RatingAPHistoryPresenter::class.java) {
        override fun bind(target: RatingAPHistoryActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as RatingAPHistoryPresenter
        }

        override fun providePresenter(delegateTo: RatingAPHistoryActivity): MvpPresenter<*> = RatingAPHistoryPresenter()
    }
}
