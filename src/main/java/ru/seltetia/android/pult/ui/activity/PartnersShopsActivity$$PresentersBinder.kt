package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.PartnersShopsPresenter

/**
 * Binds the @InjectPresenter field of PartnersShopsActivity; Moxy finds it by this name.
 */
class `PartnersShopsActivity$$PresentersBinder` : PresenterBinder<PartnersShopsActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in PartnersShopsActivity>> {
        val presenters: MutableList<PresenterField<in PartnersShopsActivity>> = ArrayList(1)
        presenters.add(PartnersShopsPresenterField())
        return presenters
    }

    inner class PartnersShopsPresenterField : PresenterField<PartnersShopsActivity>("presenter", null, PartnersShopsPresenter::class.java) {
        override fun bind(target: PartnersShopsActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as PartnersShopsPresenter
        }

        override fun providePresenter(delegateTo: PartnersShopsActivity): MvpPresenter<*> = PartnersShopsPresenter()
    }
}
