/*
 * Moxy uses this binder to give ChatActivity a ChatPresenter. providePresenter builds a new one on
 * demand, and bind casts the chosen presenter and stores it on the activity.
 */
package ru.seltetia.android.pult.ui.screens.chat

import moxy.MvpPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/**
 * Wires the "presenter" field of ChatActivity to a ChatPresenter.
 */
class `ChatActivity$$PresentersBinder` : PresenterBinder<ChatActivity>() {
    inner class PresenterFieldImpl : PresenterField<ChatActivity>("presenter", null, ChatPresenter::class.java) {
        override fun bind(target: ChatActivity, presenter: MvpPresenter<*>) {
            // The cast throws for a presenter of another class.
            target.presenter = presenter as ChatPresenter
        }

        override fun providePresenter(target: ChatActivity): MvpPresenter<*> = ChatPresenter()
    }

    override fun getPresenterFields(): List<PresenterField<in ChatActivity>> = listOf(PresenterFieldImpl())
}
