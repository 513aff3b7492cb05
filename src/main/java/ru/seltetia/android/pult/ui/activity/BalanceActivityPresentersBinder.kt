/*
 * Tells Moxy about BalanceActivity's single presenter field, named "presenter" with a null tag.
 * providePresenter builds a new BalancePresenter, and bind casts whatever presenter Moxy supplies
 * into the activity's lateinit field. That field must be bound before any activity code touches
 * it.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.BalancePresenter

class `BalanceActivity$$PresentersBinder` : PresenterBinder<BalanceActivity>() {
    override fun getPresenterFields(): List<PresenterField<in BalanceActivity>> {
        val fields = ArrayList<PresenterField<in BalanceActivity>>(1)

        val presenterField = object : PresenterField<BalanceActivity>("presenter", null, BalancePresenter::class.java) {
            override fun bind(target: BalanceActivity, presenter: MvpPresenter<*>) {
                target.presenter = presenter as BalancePresenter
            }

            override fun providePresenter(delegateTarget: BalanceActivity): MvpPresenter<*> {
                return BalancePresenter()
            }
        }
        fields.add(presenterField)

        return fields
    }
}
