package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.BalanceTransferPresenter

/**
 * Binds the @InjectPresenter field of BalanceTransferActivity; Moxy finds it by this name.
 */
class `BalanceTransferActivity$$PresentersBinder` : PresenterBinder<BalanceTransferActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in BalanceTransferActivity>> {
        val presenters: MutableList<PresenterField<in BalanceTransferActivity>> = ArrayList(1)
        presenters.add(BalanceTransferPresenterField())
        return presenters
    }

    inner class BalanceTransferPresenterField : PresenterField<BalanceTransferActivity>("presenter", null, BalanceTransferPresenter::class.java) {
        override fun bind(target: BalanceTransferActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as BalanceTransferPresenter
        }

        override fun providePresenter(delegateTo: BalanceTransferActivity): MvpPresenter<*> = BalanceTransferPresenter()
    }
}
