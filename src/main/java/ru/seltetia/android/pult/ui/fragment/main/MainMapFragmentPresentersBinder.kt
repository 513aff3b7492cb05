package ru.seltetia.android.pult.ui.fragment.main

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MapPresenter

/**
 * Wires the "presenter" field of MainMapFragment to a MapPresenter.
 */
class `MainMapFragment$$PresentersBinder` : PresenterBinder<MainMapFragment>() {
    inner class MapPresenterField : PresenterField<MainMapFragment>("presenter", null, MapPresenter::class.java) {
        override fun bind(target: MainMapFragment, presenter: MvpPresenter<*>) {
            target.presenter = presenter as MapPresenter
        }

        override fun providePresenter(target: MainMapFragment): MvpPresenter<*> = MapPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in MainMapFragment>> = listOf(MapPresenterField())
}
