/*
 * Connects MapOverlayDriversQueueFragment to Moxy's presenter handling. getPresenterFields returns
 * one field descriptor. Its providePresenter builds a new MapOverlayDriversQueuePresenter when
 * Moxy asks for one, and its bind casts that presenter and stores it in the fragment's presenter
 * property.
 */
package ru.seltetia.android.pult.ui.fragment.layers

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MapOverlayDriversQueuePresenter

// Generated code from Moxy Compiler. Do not modify it!
class `MapOverlayDriversQueueFragment$$PresentersBinder` : PresenterBinder<MapOverlayDriversQueueFragment>() {
  inner class DriversQueuePresenterField : PresenterField<MapOverlayDriversQueueFragment>("presenter", null, MapOverlayDriversQueuePresenter::class.java) {
    override fun bind(target: MapOverlayDriversQueueFragment, presenter: MvpPresenter<*>) {
      // The cast throws ClassCastException if Moxy passes a presenter of any other class.
      target.presenter = presenter as MapOverlayDriversQueuePresenter
    }

    override fun providePresenter(delegateTarget: MapOverlayDriversQueueFragment): MvpPresenter<*> = MapOverlayDriversQueuePresenter()
  }

  override fun getPresenterFields(): MutableList<PresenterField<in MapOverlayDriversQueueFragment>> {
    // A capacity of 1 matches the single presenter field the fragment declares.
    val presenters = ArrayList<PresenterField<in MapOverlayDriversQueueFragment>>(1)
    presenters.add(DriversQueuePresenterField())
    return presenters
  }

}
