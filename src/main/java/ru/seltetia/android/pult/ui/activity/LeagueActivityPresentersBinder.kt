/*
 * Connects LeagueActivity's @InjectPresenter field to Moxy: the binder lists one presenter field,
 * whose providePresenter builds a new LeaguePresenter and whose bind casts the presenter Moxy
 * supplies and stores it in activity.presenter.
 */
package ru.seltetia.android.pult.ui.activity

import java.util.ArrayList
import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.LeaguePresenter

class `LeagueActivity$$PresentersBinder` : PresenterBinder<LeagueActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<in LeagueActivity>> {
        val presenters: MutableList<PresenterField<in LeagueActivity>> = ArrayList(1)
        presenters.add(LeaguePresenterField())
        return presenters
    }

    inner class LeaguePresenterField : PresenterField<LeagueActivity>(
        "presenter",
        null,
        LeaguePresenter::class.java
    ) {
        override fun bind(activity: LeagueActivity, presenter: MvpPresenter<*>) {
            // The cast assumes the instance came from this field's class, LeaguePresenter.
            activity.presenter = presenter as LeaguePresenter
        }

        override fun providePresenter(activity: LeagueActivity): MvpPresenter<*> {
            return LeaguePresenter()
        }
    }
}
