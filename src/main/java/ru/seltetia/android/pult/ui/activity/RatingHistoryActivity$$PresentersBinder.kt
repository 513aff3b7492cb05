package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.RatingHistoryPresenter

/**
 * Binds the @InjectPresenter fields of RatingHistoryActivity; Moxy finds it by this name.
 */
class `RatingHistoryActivity$$PresentersBinder` : PresenterBinder<RatingHistoryActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in RatingHistoryActivity>> {
        val presenters: MutableList<PresenterField<in RatingHistoryActivity>> = ArrayList(1)
        presenters.add(RatingHistoryPresenterField())
        return presenters
    }

    inner class RatingHistoryPresenterField : PresenterField<RatingHistoryActivity>("presenter", null, RatingHistoryPresenter::class.java) {
        override fun bind(target: RatingHistoryActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as RatingHistoryPresenter
        }

        override fun providePresenter(delegateTo: RatingHistoryActivity): MvpPresenter<*> = RatingHistoryPresenter()
    }
}
