package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.RefillBalancePresenter

/**
 * Binds the @InjectPresenter field of RefillBalanceActivity; Moxy finds it by this name.
 */
class `RefillBalanceActivity$$PresentersBinder` : PresenterBinder<RefillBalanceActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in RefillBalanceActivity>> {
        val presenters: MutableList<PresenterField<in RefillBalanceActivity>> = ArrayList(1)
        presenters.add(RefillBalancePresenterField())
        return presenters
    }

    inner class RefillBalancePresenterField : PresenterField<RefillBalanceActivity>("presenter", null, RefillBalancePresenter::class.java) {
        override fun bind(target: RefillBalanceActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as RefillBalancePresenter
        }

        override fun providePresenter(delegateTo: RefillBalanceActivity): MvpPresenter<*> = RefillBalancePresenter()
    }
}
