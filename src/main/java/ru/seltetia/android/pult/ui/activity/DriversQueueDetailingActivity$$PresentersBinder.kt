package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.DriversQueueDetailingPresenter

/**
 * Wires the "presenter" field of DriversQueueDetailingActivity to a DriversQueueDetailingPresenter.
 */
class `DriversQueueDetailingActivity$$PresentersBinder` : PresenterBinder<DriversQueueDetailingActivity>() {
    inner class PresenterFieldImpl : PresenterField<DriversQueueDetailingActivity>("presenter", null, DriversQueueDetailingPresenter::class.java) {
        override fun bind(target: DriversQueueDetailingActivity, presenter: MvpPresenter<*>) {
            target.presenter = presenter as DriversQueueDetailingPresenter
        }

        override fun providePresenter(target: DriversQueueDetailingActivity): MvpPresenter<*> = DriversQueueDetailingPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in DriversQueueDetailingActivity>> = listOf(PresenterFieldImpl())
}
