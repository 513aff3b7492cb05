package ru.seltetia.android.pult.ui.activity.statistics

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.StatisticsOrdersPresenter

/**
 * Binds the @InjectPresenter fields of StatisticsOrdersActivity; Moxy finds it by this name.
 */
class `StatisticsOrdersActivity$$PresentersBinder` : PresenterBinder<StatisticsOrdersActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in StatisticsOrdersActivity>> {
        val presenters: MutableList<PresenterField<in StatisticsOrdersActivity>> = ArrayList(1)
        presenters.add(StatisticsOrdersPresenterField())
        return presenters
    }

    inner class StatisticsOrdersPresenterField : PresenterField<StatisticsOrdersActivity>("presenter", null, StatisticsOrdersPresenter::class.java) {
        override fun bind(target: StatisticsOrdersActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as StatisticsOrdersPresenter
        }

        override fun providePresenter(delegateTo: StatisticsOrdersActivity): MvpPresenter<*> = StatisticsOrdersPresenter()
    }
}
