/*
 * Connects MainMessagesFragment to Moxy's presenter handling. getPresenterFields returns one
 * descriptor. Moxy calls its providePresenter to create a MessagesPresenter, and its bind to cast
 * that presenter and assign it to the fragment's presenter property.
 */
package ru.seltetia.android.pult.ui.fragment.main

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField
import ru.seltetia.android.pult.mvp.presenter.MessagesPresenter

// Generated code from Moxy Compiler. Do not modify it!
class `MainMessagesFragment$$PresentersBinder` : PresenterBinder<MainMessagesFragment>() {
  inner class MessagesPresenterField : PresenterField<MainMessagesFragment>("presenter", null, MessagesPresenter::class.java) {
    override fun bind(target: MainMessagesFragment, presenter: MvpPresenter<*>) {
      // Throws ClassCastException if the presenter Moxy passes is not a MessagesPresenter.
      target.presenter = presenter as MessagesPresenter
    }

    override fun providePresenter(delegateTarget: MainMessagesFragment): MvpPresenter<*> = MessagesPresenter()
  }

  override fun getPresenterFields(): MutableList<PresenterField<in MainMessagesFragment>> {
    // A capacity of 1 matches the single presenter field.
    val presenters = ArrayList<PresenterField<in MainMessagesFragment>>(1)
    presenters.add(MessagesPresenterField())
    return presenters
  }

}
