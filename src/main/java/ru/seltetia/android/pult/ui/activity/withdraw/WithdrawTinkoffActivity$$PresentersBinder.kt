package ru.seltetia.android.pult.ui.activity.withdraw

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.WithdrawTinkoffPresenter

/**
 * Binds the @InjectPresenter field of WithdrawTinkoffActivity; Moxy finds it by this name.
 */
class `WithdrawTinkoffActivity$$PresentersBinder` : PresenterBinder<WithdrawTinkoffActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in WithdrawTinkoffActivity>> {
        val presenters: MutableList<PresenterField<in WithdrawTinkoffActivity>> = ArrayList(1)
        presenters.add(WithdrawTinkoffPresenterField())
        return presenters
    }

    inner class WithdrawTinkoffPresenterField : PresenterField<WithdrawTinkoffActivity>("presenter", null, WithdrawTinkoffPresenter::class.java) {
        override fun bind(target: WithdrawTinkoffActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as WithdrawTinkoffPresenter
        }

        override fun providePresenter(delegateTo: WithdrawTinkoffActivity): MvpPresenter<*> = WithdrawTinkoffPresenter()
    }
}
