/*
 * Drives a driver's balance screen: it shows the current balance, offers eight weekly periods,
 * loads the detailed balance history for the chosen week and filters it by type for display.
 * onFirstViewAttach registers the presenter with TransactionCallbacks, builds the periods, picks
 * the newest one and starts the first load, and selectPeriod and selectFilter change that state
 * later. A detailing load ends in onResponse or onError, which clear the loading flags; on success
 * the GroupedDataResult is stored and applyFilter fills items for openItem. Withdrawals go through
 * withdraw, tagged with a random id that is renewed after each server answer.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender
import unnamed.BalanceFilter

import android.app.Activity
import android.content.Intent
import moxy.InjectViewState
import moxy.MvpPresenter
import java.util.Calendar
import java.util.Date
import java.util.Random
import ru.seltetia.android.pult.R
import unnamed.Api
import unnamed.ApiEndpoint
import unnamed.ApiError
import unnamed.BalanceHistoryAdapter
import unnamed.BalanceItem
import unnamed.BalanceResult
import unnamed.BalanceView
import unnamed.ResponseParser
import unnamed.DriverAccount
import unnamed.ErrorResponse
import unnamed.TransactionCallbacks
import unnamed.FeatureFlags
import unnamed.FeatureFlags.Feature as FeatureFlag
import unnamed.GroupedDataResult
import unnamed.StatusBase
import unnamed.VehicleType

@InjectViewState
class BalancePresenter : MvpPresenter<BalanceView>(), TransactionCallbacks.TransactionCallback {
    /**
     * Stays null until onFirstViewAttach picks periods[0]; while it is null, loadBalance returns
     * without sending a request.
     */
    private var selectedPeriod: Pair<Date, Date>? = null
    /**
     * Holds the last successful detailing result, so applyFilter can re-read it on a filter change
     * without a new request.
     */
    private var balanceDetails: GroupedDataResult? = null
    /**
     * Set by generateRandomId in onFirstViewAttach and after each withdraw response, and sent with
     * each withdraw request.
     */
    private lateinit var rand_id: String

    /**
     * Set only while a detailing request started by loadBalance is pending; onResponse applies a
     * BALANCE_DETAILING result only while it is set.
     */
    private var awaitingDetailing = false
    private var loading = false
    /**
     * Set to false for trucks on first attach, so loadBalance hides the detailing button instead
     * of loading; refreshBalance sets it back to true.
     */
    private var balanceAvailable = true

    private val periodCount = 8

    private val random = Random()
    private val periods = ArrayList<Pair<Date, Date>>()
    /**
     * Always holds exactly the rows last passed to showData, so a position in the view maps
     * straight to openItem.
     */
    private var items = ArrayList<BalanceItem>()

    private var filter = BalanceFilter.DEFAULT

    /**
     * Receives both results delivered through TransactionCallbacks and the detailing result that
     * loadBalance parses itself.
     */
    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        if (type == ApiEndpoint.BALANCE_DETAILING) {
            loading = false

            // A detailing answer that arrives after onError, or with no pending request, only
            // clears loading and is otherwise dropped.
            if (awaitingDetailing) {
                awaitingDetailing = false

                viewState.hideLoading()

                if (response is GroupedDataResult) {
                    balanceDetails = response
                    applyFilter()
                } else {
                    // A response of any other type shows no error, but the list and the message
                    // box are still reset.
                    val error = (response as? ErrorResponse)?.error
                    if (error != null) {
                        viewState.showError(error)
                    }

                    viewState.showList()
                    viewState.hideMessageBox()
                }
            }
        } else if (type == ApiEndpoint.REQUEST_SHOW_BALANCE) {
            // Only a BalanceResult updates the shown balance; any other response for this endpoint
            // is ignored.
            if (response is BalanceResult) {
                viewState.showBalance(response.balance)
            }
        }
    }

    /**
     * Builds periodCount periods, newest first, each stored as (start, end). Period 0 runs from
     * the start of the current week to now. Each later period is the whole week before it.
     * Example: on a Wednesday, period 0 is Monday to that Wednesday and period 1 is the previous
     * Monday to Sunday. A week starts at Monday 00:00:00 and ends the second before the next
     * one. Periods are appended to the list, which is never cleared.
     */
    fun buildPeriods() {
        val calendar = Calendar.getInstance()

        for (i in 0 until periodCount) {
            val first: Date
            val second: Date

            if (i == 0) {
                first = Date(calendar.timeInMillis)
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY) // start of week
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0)

                second = Date(calendar.timeInMillis)
            } else {
                // The second before the previous period's start ends this period (its Sunday).
                first = Date(calendar.timeInMillis - 1000)
                // Seven days back lands on that week's Monday.
                calendar.add(Calendar.DAY_OF_WEEK, -7)
                second = Date(calendar.timeInMillis)
            }

            periods.add(Pair(second, first))
        }

        viewState.showWeeks(periods)
    }

    /**
     * Requests detailing from the selected period's start to its end, because periods are stored
     * as (start, end).
     */
    fun loadBalance() {
        if (balanceAvailable) {
            val period = selectedPeriod ?: return

            viewState.showLoading()
            viewState.showList()
            viewState.showMessageBox()

            loading = true
            awaitingDetailing = true

            val from = period.first
            val to = period.second

            RequestSender.sendWithCache(
                Api.getDriverDetailBalance(from, to),
                { response ->
                    val result = if (DriverAccount.getAppType().vehicleType == VehicleType.TRUCK) {
                        val balanceData = ResponseParser.parseBalanceHistory(response)
                        GroupedDataResult(balanceData, emptyList(), 1)
                    } else {
                        val (balanceData, costData) = ResponseParser.parseBalanceAndOrders(response)
                        GroupedDataResult(balanceData, costData, 1)
                    }

                    // Calls onResponse directly, so this result passes the same awaitingDetailing
                    // check as callback results.
                    onResponse(ApiEndpoint.BALANCE_DETAILING, result)
                },
                { _, _ -> onError(ApiEndpoint.BALANCE_DETAILING) }
            )
        } else {
            viewState.hideDetailingButton()
        }
    }

    /**
     * Request codes 452 and 454 refetch the balance from the server and reload detailing for the
     * current week. Code 453 shows the stored balance, jumps back to the newest week and reloads.
     * Other codes and non-OK results are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            452, 454 -> {
                if (resultCode == Activity.RESULT_OK) {
                    RequestSender.send(Api.getBalance())
                    loadBalance()
                }
            }
            453 -> if (resultCode == Activity.RESULT_OK) {
                viewState.showBalance(DriverAccount.getDriverBalance().balance)
                selectedPeriod = periods.getOrNull(0)
                loadBalance()
            }
        }
    }

    /**
     * Re-enables detailing; this is the only way for truck accounts, disabled on first attach, to
     * get a load.
     */
    fun refreshBalance() {
        viewState.showDetailingButton()
        balanceAvailable = true
        loadBalance()
    }

    fun openItem(position: Int) {
        items.getOrNull(position)?.let { viewState.showBalanceModel(it) }
    }

    /**
     * Clears both flags, so a late BALANCE_DETAILING response for the failed request is not
     * applied.
     */
    override fun onError(type: ApiEndpoint) {
        awaitingDetailing = false
        loading = false

        viewState.hideLoading()
        viewState.hideMessageBox()
    }

    fun showWithdraw() {
        if (FeatureFlags.isEnabled(FeatureFlag.BALANCE_WITHDRAW_EXPAY)) {
            viewState.hideWithdrawExpayDialog()
        }
    }

    fun withdraw(sum: Int) {
        // Checked against the locally stored balance, so a sum above it is rejected before any
        // request is sent.
        if (sum > DriverAccount.getDriverBalance().balance) {
            viewState.showError(ApiError.insufficientFundsForWithdraw())
            return
        }

        viewState.hideWithdrawProgress()

        // The id is renewed first on any answer, so the next withdraw request carries a different
        // id. Status 1 means success. Otherwise a first error entry of driver_bank_data_invalid,
        // then a non-empty custom_msg, then a generic error decide what is shown.
        RequestSender.sendWithCache(
            Api.PaymentsApi.expayWithdraw(sum, rand_id),
            onResponse = { response ->
                generateRandomId()

                viewState.showWithdrawProgress()

                val status = response.optInt("status")
                if (status == 1) {
                    viewState.showWithdrawExpayDialog()
                    viewState.hideContent()
                } else if (response.has("error") && response.getJSONArray("error").get(0) == "driver_bank_data_invalid") {
                    viewState.showError(ApiError.bankDataInvalid())
                } else {
                    val customMessage = response.optString("custom_msg")
                    if (customMessage.isNotEmpty()) {
                        viewState.showErrorText(customMessage)
                    } else {
                        viewState.showError(ApiError.unknownError())
                    }
                }
            },
            onError = { _, _ ->
                viewState.showWithdrawProgress()
                viewState.showError(ApiError.networkError())
            },
            timeoutSec = 60
        )
    }

    /**
     * With the ORDER filter and a non-empty groupedData, rows come from groupedData. In every
     * other case they come from allData, kept whole for DEFAULT and matched by type otherwise.
     * Example: ORDER with an empty groupedData falls back to the allData rows of type ORDER.
     */
    fun applyFilter() {
        val groupedData = if (filter == BalanceFilter.ORDER) {
            balanceDetails?.groupedData
        } else null

        // Для фильтра по заказам берём groupedData, если он не пустой
        val data = if (groupedData != null && groupedData.isNotEmpty()) {
            groupedData.filter { it.type == filter }
        } else {
            balanceDetails?.allData?.filter { filter == BalanceFilter.DEFAULT || it.type == filter } ?:
            emptyList()
        }

        items.clear()
        items.addAll(data)

        // A non-empty result is shown in FILTER_ORDERS mode for the order filter and in DEFAULT
        // mode otherwise; an empty one calls showList and dismissMessageBox instead.
        if (items.isNotEmpty()) {
            viewState.showMessageBox()
            viewState.hideList()

            val displayMode = if (filter == BalanceFilter.ORDER) {
                BalanceHistoryAdapter.DisplayMode.FILTER_ORDERS
            } else {
                BalanceHistoryAdapter.DisplayMode.DEFAULT
            }

            viewState.showData(items, displayMode)
        } else {
            viewState.showList()
            viewState.dismissMessageBox()
        }
    }

    @Suppress("NOTHING_TO_INLINE")
    inline fun reloadBalance() = loadBalance()

    /**
     * Compares start and end in milliseconds, so picking the week already selected sends no
     * request, and an out-of-range position does nothing.
     */
    fun selectPeriod(position: Int) {
        periods.getOrNull(position)?.let {
            val period = selectedPeriod
            if (period == null || it.first.time != period.first.time || it.second.time != period.second.time) {
                selectedPeriod = periods.getOrNull(position)

                loadBalance()
            }
        }
    }

    fun selectFilter(position: Int) {
        // The position follows the enum's declaration order, and an out-of-range position falls
        // back to DEFAULT.
        val filter = BalanceFilter.values().getOrNull(position) ?: BalanceFilter.DEFAULT

        if (filter != this.filter) {
            this.filter = filter
            applyFilter()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops TransactionCallbacks from calling back into a destroyed presenter.
        TransactionCallbacks.unregister(this)
    }

    /**
     * Order matters here: periods must exist before periods[0] is selected, the truck flag must be
     * set before loadBalance runs, and the id must exist before any withdraw.
     */
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        TransactionCallbacks.register(this, ApiEndpoint.BALANCE_DETAILING, ApiEndpoint.REQUEST_SHOW_BALANCE)

        buildPeriods()

        viewState.showBalance(DriverAccount.getDriverBalance().balance)

        if (DriverAccount.getAppType().vehicleType == VehicleType.TRUCK) {
            balanceAvailable = false
        }

        selectedPeriod = periods.getOrNull(0)

        loadBalance()

        generateRandomId()
    }

    private fun generateRandomId() {
        // nextInt(999999) returns 0 to 999998, so the id is 1 to 999999 written as decimal text.
        rand_id = (random.nextInt(999999) + 1).toString()
    }

    inline fun showSuccess() {
        viewState.showWithdrawExpayDialog()
    }

}
