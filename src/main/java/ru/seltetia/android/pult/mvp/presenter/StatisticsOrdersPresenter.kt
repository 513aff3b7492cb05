/*
 * Builds a seven-day chart comparing one metric for the current week with the week before,
 * filtered by payment type. setWeek stores the current week, derives the previous one and calls
 * loadOrders. loadOrders fetches the orders for both weeks and then calls updateChart. setPayment
 * reruns updateChart on the orders already held. currentWeek and prevWeek are lateinit, so setWeek
 * must run before loadOrders, reload or updateChart.
 */
package ru.seltetia.android.pult.mvp.presenter

import java.util.Calendar
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsOrdersActivity.PaymentType
import ru.seltetia.android.pult.ui.activity.statistics.StatisticsOrdersActivity.StatisticsType
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.ResponseParser
import unnamed.StatisticsOrdersView
import unnamed.TripRecord
import unnamed.copyCalendar

@InjectViewState
class StatisticsOrdersPresenter : MvpPresenter<StatisticsOrdersView>() {
    /**
     * Start and end of the shown week; its second value is the upper bound of the order request.
     */
    lateinit var currentWeek: Pair<Calendar, Calendar>
    /**
     * The week seven days before currentWeek, set in setWeek; its start is the lower bound of the
     * order request.
     */
    lateinit var prevWeek: Pair<Calendar, Calendar>
    /**
     * Orders for both weeks from the last successful load. It stays null until the first response,
     * and loadOrders uses that to call showContent just once.
     */
    var orders: ArrayList<TripRecord>? = null
    /**
     * Chooses which per-order function updateChart sums; setMetric changes it without redrawing.
     */
    var metric = StatisticsType.INCOME
        @JvmName("metricValue") set
    /**
     * Payment filter read by countOrders, sumIncome and sumRevenue.
     */
    var paymentFilter = PaymentType.ALL

    /**
     * Returns 1 when the order matches paymentFilter and 0 otherwise, so summing it over orders
     * counts them. For CASH or CARD, a match in either of the two payment slots counts once. An
     * order paid partly in cash and partly by card therefore counts under both filters.
     */
    fun countOrders(order: TripRecord): Int {
        val sum = when (paymentFilter) {
            PaymentType.ALL -> 1
            PaymentType.CASH, PaymentType.CARD -> {
                if (order.firstPaymentType == paymentFilter.getPaymentType() ||
                    order.secondPaymentType == paymentFilter.getPaymentType()
                ) {
                    1
                } else {
                    0
                }
            }
            // NON_CASH matches only when neither slot is cash or card.
            PaymentType.NON_CASH -> {
                if (order.firstPaymentType != PaymentType.CASH.getPaymentType() && order.firstPaymentType != PaymentType.CARD.getPaymentType() &&
                    order.secondPaymentType != PaymentType.CASH.getPaymentType() && order.secondPaymentType != PaymentType.CARD.getPaymentType()
                ) {
                    1
                } else {
                    0
                }
            }
        }
        return sum
    }

    /**
     * Adds up the income of the slots that match the filter. For example, an order with 300 in
     * cash in the first slot and 200 by card in the second gives 300 under CASH, 200 under CARD
     * and 500 under ALL.
     */
    fun sumIncome(order: TripRecord): Int {
        val sum = when (paymentFilter) {
            PaymentType.ALL -> order.firstIncome + order.secondIncome
            PaymentType.CASH, PaymentType.CARD -> {
                var temp = 0
                if (order.firstPaymentType == paymentFilter.getPaymentType()) {
                    temp += order.firstIncome
                }
                if (order.secondPaymentType == paymentFilter.getPaymentType()) {
                    temp += order.secondIncome
                }
                temp
            }
            PaymentType.NON_CASH -> {
                var temp = 0
                if (order.firstPaymentType != PaymentType.CASH.getPaymentType() && order.firstPaymentType != PaymentType.CARD.getPaymentType()) {
                    temp += order.firstIncome
                }
                if (order.secondPaymentType != PaymentType.CASH.getPaymentType() && order.secondPaymentType != PaymentType.CARD.getPaymentType()) {
                    temp += order.secondIncome
                }
                temp
            }
        }
        return sum
    }

    /**
     * Works like sumIncome but over revenue. ALL takes totalRevenue as it is. The filtered cases
     * add secondRevenue only when it is above zero, so a zero or negative second slot adds
     * nothing.
     */
    fun sumRevenue(order: TripRecord): Int {
        val sum = when (paymentFilter) {
            PaymentType.ALL -> order.totalRevenue
            PaymentType.CASH, PaymentType.CARD -> {
                var temp = 0
                if (order.firstPaymentType == paymentFilter.getPaymentType()) {
                    temp += order.firstRevenue
                }
                if (order.secondPaymentType == paymentFilter.getPaymentType() && order.secondRevenue > 0) {
                    temp += order.secondRevenue
                }
                temp
            }
            PaymentType.NON_CASH -> {
                var temp = 0
                if (order.firstPaymentType != PaymentType.CASH.getPaymentType() && order.firstPaymentType != PaymentType.CARD.getPaymentType()) {
                    temp += order.firstRevenue
                }
                if (order.secondPaymentType != PaymentType.CASH.getPaymentType() && order.secondPaymentType != PaymentType.CARD.getPaymentType() && order.secondRevenue > 0) {
                    temp += order.secondRevenue
                }
                temp
            }
        }
        return sum
    }

    /**
     * Produces seven WeekTotal entries, one per day. Each entry holds the metric for that day of
     * the current week and for the same day of the previous week. The list goes to the view with
     * the current-week sum. Each day makes a full pass over orders.
     */
    fun updateChart() {
        val totalCombined: MutableList<WeekTotal> = ArrayList<WeekTotal>()
        var total = 0
        // For each day of the week, sum the chosen metric for the same day of the current and the previous week
        for (dayIndex in 0..6) {
            val currentDay = currentWeek.first.copyCalendar()
            val previousDay = prevWeek.first.copyCalendar()
            if (dayIndex > 0) {
                // Day dayIndex is found by adding dayIndex days to each week start; with a week
                // starting Monday, index 3 gives Thursday of both weeks.
                currentDay.add(Calendar.DAY_OF_WEEK, dayIndex)
                previousDay.add(Calendar.DAY_OF_WEEK, dayIndex)
            }
            var count = 0
            var previousCount = 0
            if (orders != null && !orders!!.isEmpty()) {
                for (order in orders!!) {
                    // Orders are matched by day of year alone; when both flags hold, the value
                    // goes to the current week.
                    val isCurrentWeek = order.date[Calendar.DAY_OF_YEAR] == currentDay[Calendar.DAY_OF_YEAR]
                    val isPreviousWeek = order.date[Calendar.DAY_OF_YEAR] == previousDay[Calendar.DAY_OF_YEAR]
                    if (isCurrentWeek || isPreviousWeek) {
                        val value = when (metric) {
                            StatisticsType.ORDERS_COUNT -> {
                                countOrders(order)
                            }
                            StatisticsType.INCOME -> {
                                sumIncome(order)
                            }
                            StatisticsType.REVENUE -> {
                                sumRevenue(order)
                            }
                        }
                        if (isCurrentWeek) {
                            count += value
                        } else {
                            previousCount += value
                        }
                    }
                }
            }
            total += count
            totalCombined.add(WeekTotal(currentDay, count, previousCount))
        }
        // total adds up only current-week values; previous-week sums appear only inside the
        // entries.
        viewState.showWeeklyOrders(totalCombined, total)
    }

    /**
     * Requests orders from the start of the previous week to the end of the current week, with
     * Calendar milliseconds divided by 1000 to give seconds. On success the list is refilled and
     * the chart redrawn. On error only the loading indicator and message box are hidden, and
     * orders keeps its earlier contents.
     */
    fun loadOrders() {
        viewState.showMessageBox()
        viewState.showLoading()
        RequestSender.sendWithCache(PultRequests.OrderApi.getOrdersByPeriod(
            prevWeek.first.timeInMillis / 1000,
            currentWeek.second.timeInMillis / 1000
        ), { response ->
            viewState.hideLoading()
            if (orders == null) {
                viewState.showContent()
                orders = ArrayList()
            } else {
                orders?.clear()
            }
            orders?.addAll(ResponseParser.parseTrips(response))
            updateChart()
        }, { _, _ ->
            viewState.hideLoading()
            viewState.hideMessageBox()
        })
    }

    /**
     * Redraws from the orders already held, without a new request.
     */
    fun setPayment(payment: PaymentType) {
        paymentFilter = payment
        viewState.showPayment(paymentFilter)
        updateChart()
    }

    /**
     * A null week is ignored. Otherwise the previous week is derived and orders are reloaded, even
     * when the week has not changed.
     */
    fun setWeek(week: Pair<Calendar, Calendar>?) {
        if (week == null) {
            return
        } else {
            currentWeek = week
        }
        // The previous week starts seven days before the current one and spans seven days
        val lastWeekStart: Calendar = currentWeek.first.copyCalendar()
        // For example, a week starting on day 8 gives a previous week from day 1 to day 7.
        lastWeekStart.add(Calendar.DAY_OF_WEEK, -7)
        val lastWeekEnd: Calendar = lastWeekStart.copyCalendar()
        lastWeekEnd.add(Calendar.DAY_OF_WEEK, 6)
        prevWeek = Pair(lastWeekStart, lastWeekEnd)
        viewState.showWeek(currentWeek)
        loadOrders()
    }

    /**
     * Only stores the metric; the chart shows it after the next updateChart, which runs from
     * setPayment or after a load.
     */
    fun setMetric(type: StatisticsType) {
        metric = type
    }

    fun reload() {
        loadOrders()
    }

    /**
     * One chart point: the current-week day, with the metric totals for that day and for the same
     * weekday a week earlier.
     */
    class WeekTotal(val currentWeekDate: Calendar, val currentWeekTotal: Int, val prevWeekTotal: Int)
}
