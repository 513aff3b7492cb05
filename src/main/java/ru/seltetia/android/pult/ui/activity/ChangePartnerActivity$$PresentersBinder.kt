package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.ChangePartnerPresenter

/**
 * Binds the @InjectPresenter fields of ChangePartnerActivity; Moxy finds it by this name.
 */
class `ChangePartnerActivity$$PresentersBinder` : PresenterBinder<ChangePartnerActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in ChangePartnerActivity>> {
        val presenters: MutableList<PresenterField<in ChangePartnerActivity>> = ArrayList(1)
        presenters.add(ChangePartnerPresenterField())
        return presenters
    }

    inner class ChangePartnerPresenterField : PresenterField<ChangePartnerActivity>("presenter", null, ChangePartnerPresenter::class.java) {
        override fun bind(target: ChangePartnerActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as ChangePartnerPresenter
        }

        override fun providePresenter(delegateTo: ChangePartnerActivity): MvpPresenter<*> = ChangePartnerPresenter()
    }
}
