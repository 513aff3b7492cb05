/*
 * Loads the driver's order plan and shows the content only when the response carries positive
 * values. Everything depends on active. If active is false at first attach, the presenter neither
 * registers for DRIVER_GET_ORDERS_PLAN responses nor sends the request, and every callback returns
 * at once. So active must be set before the first view attaches.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.BaseResponse
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.PlanStatus
import unnamed.StatisticsView
import unnamed.TransactionCallbacks

@InjectViewState
class StatisticsPresenter : MvpPresenter<StatisticsView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Must be true by onFirstViewAttach for any loading to happen; onDestroy unregisters only
     * while it is still true.
     */
    var active = false

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (!active) {
            return
        }
        viewState.hideLoading()
        var contentPlan: Boolean = false
        // Content is shown only for a PlanStatus whose nextWeek and sumMonth are both above zero.
        // Any other response, or a zero in either value, hides both the content and the empty-plan
        // message.
        if (response is PlanStatus) {
            val realResponse: PlanStatus = response
            val completed = realResponse.nextWeek
            val cancelled = realResponse.sumMonth
            if (completed > 0 && cancelled > 0) {
                contentPlan = true
                viewState.showContent()
                viewState.showExecutionCount(realResponse.currentWeek, completed, cancelled)
            }
        }
        if (!contentPlan) {
            viewState.hideContent()
            viewState.hideEmptyPlanMessage()
        }
    }

    fun loadStatistics() {
        if (!active) {
            return
        }
        viewState.hideContent()
        viewState.showMessageBox()
        viewState.showEmptyPlanMessage()
        viewState.showLoading()
        RequestSender.sendRepeated(PultRequests.getDriverOrdersPlan())
    }

    override fun onError(type: RequestType) {
        if (!active) {
            return
        }
        viewState.hideLoading()
        viewState.hideMessageBox()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (active) {
            TransactionCallbacks.unregister(this)
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        if (active) {
            TransactionCallbacks.register(this, RequestType.DRIVER_GET_ORDERS_PLAN)
            loadStatistics()
        }
    }
}
