/*
 * Loads book and pre-order checklist orders with a cached request, on first view attach and on
 * each reload. On success it marks confirmed checklist orders, moves their confirmation deadline
 * earlier and shows them. When no orders come back, group-place and rating settings decide which
 * message the view shows. onActivityResult reloads both the checklist and the view's order pool
 * after request code 140 returns RESULT_OK.
 */
package ru.seltetia.android.pult.mvp.presenter.pools

import android.app.Activity
import android.content.Intent
import java.util.Calendar
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ChecklistView
import unnamed.DriverRatingSettings
import unnamed.OrderType
import unnamed.OrdersPoolLoader2
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.WorkStatusManager

@InjectViewState
class PoolChecklistOrdersPresenter : MvpPresenter<ChecklistView>() {

    private val logTag = "OrdersPoolChecklistPresenter"

    fun loadChecklistOrders() {
        viewState.showWarningMessage()
        viewState.showLoadingProgress()

        // At most two attempts with a 15 s timeout and a 500 ms retry delay.
        RequestSender.sendWithCache(
            PultRequests.OrderApi.getOrders(OrderType.BOOK, OrderType.PRE_ORDERS_CHECKLIST),
            { response ->
                viewState.hideLoadingProgress()
                val orders = ResponseParser.parseOrders(response, true)
                if (orders.isNotEmpty()) {
                    // Defaults to 0 when the key is absent, and the adjustment below runs only for
                    // positive values.
                    val responseTime = response.optInt("raba", 0)
                    // Keyed by order id. Entries without a usable "i" are dropped, and a repeated
                    // id keeps the last value read.
                    val confirmations = HashMap<Long, Int>()
                    if (response.has("bcl")) {
                        val jsonList = response.getJSONArray("bcl")
                        for (i in 0 until jsonList.length()) {
                            val confiramtionItem = jsonList.getJSONObject(i)
                            val orderId = confiramtionItem.optLong("i", -1)
                            val confirmationTime = confiramtionItem.optInt("uv")
                            if (orderId != -1L) {
                                confirmations[orderId] = confirmationTime
                            }
                        }
                    }
                    if (responseTime > 0) {
                        for (order in orders) {
                            if (order.type == OrderType.PRE_ORDERS_CHECKLIST) {
                                val confirmationTime = confirmations[order.orderId]
                                // The comparison is strict: 5 against updateVersion 4 confirms, 4
                                // against 4 does not. Nothing here sets confirmed back to false.
                                if (confirmationTime != null && confirmationTime > order.updateVersion) {
                                    order.confirmed = true
                                }
                                // Set for every checklist order, confirmed or not.
                                order.needsSync = true
                                // A fresh Calendar copied from order.date, so the shift below
                                // leaves the order's date untouched.
                                val currentTime = Calendar.getInstance()
                                currentTime.timeInMillis = order.date.timeInMillis
                                order.updateTime = currentTime
                                // Moves that confirmation deadline in place, earlier by responseTime
                                // minutes. For example, raba 30 turns 18:00 into 17:30.
                                order.updateTime.add(Calendar.MINUTE, -responseTime)
                            }
                        }
                    }
                    viewState.hideChecklistList()
                    viewState.showOrders(orders)
                } else {
                    val group = WorkStatusManager.GroupPlaceState.group
                    val availabilityOfCheckList =
                        DriverRatingSettings.availabilityOfCheckList.value()
                    var ratingAeb = 0
                    // The smallest key of channelMap, or 0 when the map is null or empty.
                    val innerRating = DriverRatingSettings.channelMap?.keys?.minOrNull() ?: 0
                    // Group threshold first: availability 3 with group 1 shows 4. Otherwise, with
                    // amcEnabled off, ratingAp 2 below innerRating 5 shows code 5, and all other
                    // cases get the info message.
                    if (WorkStatusManager.GroupPlaceState.hasGroupPlace() && availabilityOfCheckList >= 0 && group < availabilityOfCheckList) {
                        viewState.showMessageWithTitle(availabilityOfCheckList + 1)
                    } else {
                        ratingAeb = DriverRatingSettings.ratingAp.value()
                        if (!OrdersPoolLoader2.amcEnabled && ratingAeb < innerRating) {
                            viewState.showMessageWithCode(innerRating)
                        } else {
                            viewState.showInfoMessage()
                        }
                    }
                    viewState.showChecklistList()
                }
            }, { _, _ ->
                viewState.hideLoadingProgress()
                // On failure the checklist list is still shown, but without the info message.
                viewState.showChecklistList()
                viewState.hideInfoMessage()
            }, timeoutSec = 15L, countAttempt = 2, delayMillis = 500L
        )

    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            reloadChecklist()
            viewState.reloadOrdersPool()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // Moxy calls onFirstViewAttach once per presenter, so re-attaching a view does not reload.
        loadChecklistOrders()
    }

    fun reloadChecklist() {
        loadChecklistOrders()
    }
}
