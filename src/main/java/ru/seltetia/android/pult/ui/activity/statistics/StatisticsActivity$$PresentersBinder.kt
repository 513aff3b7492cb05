package ru.seltetia.android.pult.ui.activity.statistics

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.StatisticsPresenter
import ru.seltetia.android.pult.mvp.presenter.StatisticsRatingPresenter

/**
 * Binds the @InjectPresenter fields of StatisticsActivity; Moxy finds it by this name.
 */
class `StatisticsActivity$$PresentersBinder` : PresenterBinder<StatisticsActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in StatisticsActivity>> {
        val presenters: MutableList<PresenterField<in StatisticsActivity>> = ArrayList(2)
        presenters.add(StatisticsPresenterField())
        presenters.add(StatisticsRatingPresenterField())
        return presenters
    }

    inner class StatisticsPresenterField : PresenterField<StatisticsActivity>("presenter", null, StatisticsPresenter::class.java) {
        override fun bind(target: StatisticsActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as StatisticsPresenter
        }

        override fun providePresenter(delegateTo: StatisticsActivity): MvpPresenter<*> = StatisticsPresenter()
    }

    inner class StatisticsRatingPresenterField : PresenterField<StatisticsActivity>("ratingPresenter", null, StatisticsRatingPresenter::class.java) {
        override fun bind(target: StatisticsActivity, presenter: MvpPresenter<*>?) {
            target.ratingPresenter = presenter as StatisticsRatingPresenter
        }

        override fun providePresenter(delegateTo: StatisticsActivity): MvpPresenter<*> = StatisticsRatingPresenter()
    }
}
