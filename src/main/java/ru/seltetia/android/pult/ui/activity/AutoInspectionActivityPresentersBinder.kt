/*
 * Connects AutoInspectionActivity to its presenter for the Moxy library: it lists the one
 * presenter field, creates a new AutoInspectionPresenter when one is needed, and writes it into
 * the activity.
 */
package ru.seltetia.android.pult.ui.activity

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.AutoInspectionPresenter

class `AutoInspectionActivity$$PresentersBinder` : PresenterBinder<AutoInspectionActivity>() {
  override fun getPresenterFields(): List<PresenterField<in AutoInspectionActivity>?> {
    val list = ArrayList<PresenterField<in AutoInspectionActivity>?>(1)
    list.add(PresenterFieldBinding())
    return list
  }

  inner class PresenterFieldBinding : PresenterField<AutoInspectionActivity>("presenter", null, AutoInspectionPresenter::class.java) {
    override fun bind(target: AutoInspectionActivity, presenter: MvpPresenter<*>) {
      // This fills the activity's lateinit presenter field, which throws if it is read before this
      // runs.
      target.presenter = presenter as AutoInspectionPresenter
    }

    override fun providePresenter(delegateProvider: AutoInspectionActivity): MvpPresenter<*> {
      return AutoInspectionPresenter()
    }
  }
}
