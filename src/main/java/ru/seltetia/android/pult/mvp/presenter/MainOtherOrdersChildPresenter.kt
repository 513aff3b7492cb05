/*
 * Loads completed or canceled orders for one pager page and keeps them in orders. Loads are
 * debounced through handler: scheduleLoad swaps any pending message for one due 250 ms later, and
 * the handler calls load only while attached is true, which requestReload sets and pause clears.
 * Unless forced, load is skipped while another load is running or when the last success was less
 * than a minute ago. A change in the executing-order count marks the list dirty, and the next
 * requestReload passes that flag on as the force flag.
 */
package ru.seltetia.android.pult.mvp.presenter

import unnamed.RequestSender

import android.os.Handler
import android.os.Looper
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.ui.fragment.main.orders.OrdersPagerFragment
import unnamed.OrderModel
import unnamed.OrderType
import unnamed.OtherOrdersView
import unnamed.PultRequests
import unnamed.ResponseParser
import unnamed.TaskState
import unnamed.WorkStatusManager
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@InjectViewState
class MainOtherOrdersChildPresenter : MvpPresenter<OtherOrdersView>(), WorkStatusManager.OrdersCounter.OrdersListener {

    /**
     * message.obj carries the anyway flag from scheduleLoad, and a missing or non-Boolean obj
     * counts as false. Messages that arrive while detached are consumed without loading.
     */
    private val handler = Handler(Looper.getMainLooper()) { message ->
        if (attached) {
            load(message.obj as? Boolean ?: false)
            return@Handler true
        }
        true
    }

    private var page: OrdersPagerFragment.OrderCategory = OrdersPagerFragment.OrderCategory.COMPLETED
    /**
     * Counter value at construction time. onOrdersChanged compares against it to spot a change.
     */
    private var executingCount: Int = WorkStatusManager.OrdersCounter.executingOrders
    private var dirty = false
    private var attached = false

    /**
     * Set when a load starts and cleared in both callbacks, so a second unforced load cannot
     * overlap a running one.
     */
    private val loading = AtomicBoolean(false)
    private val orders: MutableList<OrderModel> = ArrayList()
    /**
     * Time in ms of the last successful load. With -1 the difference is huge, so the first check
     * lets the load through.
     */
    private var lastLoadTime = -1L

    fun setPage(page: OrdersPagerFragment.OrderCategory) {
        this.page = page
    }

    fun scheduleLoad(anyway: Boolean) {
        // Keeps at most one pending message with what 0. A second call within 250 ms replaces the
        // first, so quick calls merge into one load that uses the latest flag.
        handler.removeMessages(0)
        handler.sendMessageDelayed(handler.obtainMessage(0, anyway), 250)
    }

    fun load(anyway: Boolean) {
        // Example: with anyway false, a success 30 s ago returns here and one 61 s ago loads.
        // Math.abs also treats a clock set back by under a minute as recent.
        if (! anyway && (loading.get() || Math.abs(System.currentTimeMillis() - lastLoadTime) < TimeUnit.MINUTES.toMillis(1))) {
            return
        }

        loading.set(true)

        viewState.showOrderList()
        viewState.showMessageBox()
        viewState.hideProgress()
        viewState.showRefreshButton()

        // Cleared at the start, so a count change during this load sets it again for the next
        // reload.
        dirty = false

        val type: OrderType
        val status: TaskState
        // Only CANCELED maps to canceled orders. Every other page, including the default
        // COMPLETED, loads completed ones.
        if (page == OrdersPagerFragment.OrderCategory.CANCELED) {
            type = OrderType.CANCELED
            status = TaskState.CANCELED
        } else {
            type = OrderType.COMPLETED
            status = TaskState.COMPLETED
        }

        RequestSender.sendWithCache(
            PultRequests.Orders.getOrders(arrayOf(type)),
            { response ->
                orders.clear()
                val parsed: List<OrderModel> = ResponseParser.parseOrders(response, true)
                // A parsed order is kept only if its status matches the requested TaskState.
                orders.addAll(parsed.filter { it.status == status })

                loading.set(false)
                // Updated only on success. A failure leaves the time alone, so the next load is
                // not held back by the one-minute check.
                lastLoadTime = System.currentTimeMillis()

                viewState.showProgress()
                if (orders.isEmpty()) {
                    viewState.hideMessageBox()
                } else {
                    viewState.hideOrderList()
                    viewState.showOrders(orders)
                }
            },
            { request, error ->
                loading.set(false)
                viewState.showProgress()
                viewState.showEmptyMessage()
            },
            timeoutSec = 15L,
            countAttempt = 2,
            delayMillis = 500L
        )
    }

    fun requestReload() {
        // Passing dirty forces the load past the one-minute check once the executing count has
        // changed.
        scheduleLoad(dirty)
        attached = true
    }

    override fun onDestroy() {
        super.onDestroy()
        WorkStatusManager.OrdersCounter.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        WorkStatusManager.OrdersCounter.register(this)
    }

    override fun onOrdersChanged(what: List<WorkStatusManager.OrdersCounter.OrderKind>) {
        if (what.contains(WorkStatusManager.OrdersCounter.OrderKind.EXECUTING_ORDERS)) {
            // The count is compared with the last value seen, so a notification with an unchanged
            // count does nothing.
            if (executingCount != WorkStatusManager.OrdersCounter.executingOrders) {
                dirty = true
                executingCount = WorkStatusManager.OrdersCounter.executingOrders

                if (attached) {
                    viewState.hideRefreshButton()
                }
            }
        }
    }

    /**
     * Stops schedule load
     */
    fun pause() {
        // The pending message is not removed; when it fires it is consumed without a load.
        attached = false
    }

    /**
     * Loads data as soon as possible
     */
    fun forceReload() {
        load(true)
    }
}
