package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.FuelCardsPresenter
import ru.seltetia.android.pult.mvp.presenter.PTKDiscountPresenter

/**
 * Binds the two @InjectPresenter fields of FuelCardsActivity; Moxy finds it by this name.
 */
class `FuelCardsActivity$$PresentersBinder` : PresenterBinder<FuelCardsActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in FuelCardsActivity>> {
        val presenters: MutableList<PresenterField<in FuelCardsActivity>> = ArrayList(2)
        presenters.add(FuelCardsPresenterField())
        presenters.add(PTKDiscountPresenterField())
        return presenters
    }

    inner class FuelCardsPresenterField : PresenterField<FuelCardsActivity>("presenter", null, FuelCardsPresenter::class.java) {
        override fun bind(target: FuelCardsActivity, presenter: MvpPresenter<*>?) {
            target.presenter = presenter as FuelCardsPresenter
        }

        override fun providePresenter(delegateTo: FuelCardsActivity): MvpPresenter<*> = FuelCardsPresenter()
    }

    inner class PTKDiscountPresenterField : PresenterField<FuelCardsActivity>("ptkPresenter", null, PTKDiscountPresenter::class.java) {
        override fun bind(target: FuelCardsActivity, presenter: MvpPresenter<*>?) {
            target.ptkPresenter = presenter as PTKDiscountPresenter
        }

        override fun providePresenter(delegateTo: FuelCardsActivity): MvpPresenter<*> = PTKDiscountPresenter()
    }
}
