/*
 * Supplies Moxy with a new BookOrderViewViewState whenever the book order presenter's view state
 * is requested.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.BookOrderViewViewState

class `BookOrderPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = BookOrderViewViewState()
}
