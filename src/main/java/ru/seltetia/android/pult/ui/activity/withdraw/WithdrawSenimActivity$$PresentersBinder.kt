package ru.seltetia.android.pult.ui.activity.withdraw

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.WithdrawSenimPresenter

/**
 * Binds the @InjectPresenter field of WithdrawSenimActivity; Moxy finds it by this name.
 */
class `WithdrawSenimActivity$$PresentersBinder` : PresenterBinder<WithdrawSenimActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in WithdrawSenimActivity>> {
        val presenters: MutableList<PresenterField<in WithdrawSenimActivity>> = ArrayList(1)
        presenters.add(WithdrawSenimPresenterField())
        return presenters
    }

    inner class WithdrawSenimPresenterField : PresenterField<WithdrawSenimActivity>("presenter", null, WithdrawSenimPresenter::class.java) {
        override fun bind(target: WithdrawSenimActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as WithdrawSenimPresenter
        }

        override fun providePresenter(delegateTo: WithdrawSenimActivity): MvpPresenter<*> = WithdrawSenimPresenter()
    }
}
