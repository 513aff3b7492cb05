package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.RateFranchPresenter

/**
 * Binds the @InjectPresenter fields of RateFranchActivity; Moxy finds it by this name.
 */
class `RateFranchActivity$$PresentersBinder` : PresenterBinder<RateFranchActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in RateFranchActivity>> {
        val presenters: MutableList<PresenterField<in RateFranchActivity>> = ArrayList(1)
        presenters.add(RateFranchPresenterField())
        return presenters
    }

    inner class RateFranchPresenterField : PresenterField<RateFranchActivity>("presenter", null, RateFranchPresenter::class.java) {
        override fun bind(target: RateFranchActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as RateFranchPresenter
        }

        override fun providePresenter(delegateTo: RateFranchActivity): MvpPresenter<*> = RateFranchPresenter()
    }
}
