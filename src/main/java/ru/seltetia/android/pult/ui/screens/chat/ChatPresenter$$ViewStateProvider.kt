/*
 * Returns a new ChatViewState on every getViewState call, so no instance is shared between
 * requests.
 */
package ru.seltetia.android.pult.ui.screens.chat

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.ChatViewState

open class `ChatPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return ChatViewState()
    }
}
