package ru.seltetia.android.pult.mvp.presenter

import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import unnamed.AutoInspectionPhotosViewState

/**
 * Gives Moxy a fresh AutoInspectionPhotosViewState that queues commands for the view.
 */
class `AutoInspectionPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> = AutoInspectionPhotosViewState()
}
