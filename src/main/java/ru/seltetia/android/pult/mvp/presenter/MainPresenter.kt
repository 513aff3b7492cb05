/*
 * Activity-level presenter for navigation badges and one-time dialogs. onFirstViewAttach registers
 * for push, subscribes to order counters and settings, then calls refreshCounters, and onDestroy
 * removes both subscriptions. Counter changes go to showMessagesCount or showOrdersCount, which
 * format the badge text. checkPromoDialogs refreshes both badges, copies the database unread count
 * into OrdersCounter, and shows per-variant dialogs once each, guarded by flags kept in
 * AppSettings.
 */
package ru.seltetia.android.pult.mvp.presenter

import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.ui.activity.MainActivity
import unnamed.AccountManager
import unnamed.AppDatabase
import unnamed.AppSettings
import unnamed.AppVariant
import unnamed.containsElement
import unnamed.MainActivityView
import unnamed.PultSettings
import unnamed.PushRegistrar
import unnamed.ServerTime
import unnamed.WorkStatusManager
import java.util.Calendar

@InjectViewState
class MainPresenter : MvpPresenter<MainActivityView>(), WorkStatusManager.OrdersCounter.OrdersListener,
    PultSettings.SettingsListener {

    fun refreshCounters() {
        // Only shows the notice; nothing here hides it when no notice is needed.
        if (PultSettings.isNoticeRequired()) {
            viewState.showNoInternet()
        }
    }

    fun checkPromoDialogs() {
        showMessagesCount()
        showOrdersCount()

        // Copies the database unread count into the shared counter, which showMessagesCount reads.
        val unreadMessages = AppDatabase.MessageDao.getUnreadCount()

        WorkStatusManager.OrdersCounter.unreadMessages = unreadMessages

        if (AppVariant.getVariant() == AppVariant.Variant.SELTETIA) {
            // The flag is written before the progress is shown, so this branch runs once while the
            // stored flag stays set. The date comes from the server calendar, not the device.
            val set = AppSettings.getBoolean("TEMP_23_FEBR_DIALOG_SHOWN", false)
            if (! set) {
                val calendar = ServerTime.calendar
                if (calendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                    if (calendar.get(Calendar.DATE) == 23) {
                        AppSettings.putBoolean("TEMP_23_FEBR_DIALOG_SHOWN", true)
                        viewState.showProgress()
                    }
                }
            }
        }

        if (AppVariant.getVariant().containsElement(
                        AppVariant.Variant.SELTETIA, AppVariant.Variant.CITYMOBIL)) {

            val now = ServerTime.calendar
            val year = now.get(Calendar.YEAR)
            val month = now.get(Calendar.MONTH)
            val day = now.get(Calendar.DATE)

            // The flag key is the year as text, so each year has its own flag. In January, day 10
            // passes the check and day 11 does not.
            val alreadyShown = AppSettings.tempNewYearDialogShown.getBoolean(year.toString())
            if (! alreadyShown && month == Calendar.JANUARY && day <= 10) {
                AppSettings.tempNewYearDialogShown.putBoolean(year.toString(), true)
                viewState.showDialog()
            }
        }
    }

    fun showMessagesCount() {
        val count = WorkStatusManager.OrdersCounter.unreadMessages
        // Example: 1500 becomes "999", 5 becomes "5", and 0 or less gives an empty string.
        viewState.showFragment(MainActivity.NavTab.MESSAGES, when {
            count > 999 -> "999"
            count > 0 -> count.toString()
            else -> ""
        })
    }

    fun showOrdersCount() {
        val book = WorkStatusManager.OrdersCounter.bookedOrders
        val execute = WorkStatusManager.OrdersCounter.executingOrders

        // When both counts are positive the badge reads executing/booked: 2 executing and 3 booked
        // give "2/3". If only one is positive, that number shows alone; if neither is, the text is
        // empty.
        val data = when {
            book > 0 && execute > 0 -> "$execute/$book"
            book > 0 -> book.toString()
            execute > 0 -> execute.toString()
            else -> ""
        }

        viewState.showFragment(MainActivity.NavTab.ORDERS, data)
    }

    /**
     * Undoes both registrations made in onFirstViewAttach.
     */
    override fun onDestroy() {
        WorkStatusManager.OrdersCounter.unregister(this)
        PultSettings.SettingsListeners.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        initPush()
        WorkStatusManager.OrdersCounter.register(this)
        PultSettings.SettingsListeners.register(this)

        refreshCounters()
    }

    override fun onOrdersChanged(what: List<WorkStatusManager.OrdersCounter.OrderKind>) {
        // Each kind updates only its own badge; booked and executing orders share the orders
        // badge.
        if (what.contains(WorkStatusManager.OrdersCounter.OrderKind.NOT_READED_MESS)) {
            showMessagesCount()
        }

        if (what.contains(WorkStatusManager.OrdersCounter.OrderKind.BOOKED_ORDERS) ||
            what.contains(WorkStatusManager.OrdersCounter.OrderKind.EXECUTING_ORDERS)) {
            showOrdersCount()
        }
    }

    fun initPush() {
        // Any exception from registration is swallowed, so attaching still goes on to subscribe to
        // counters and settings.
        try {
            PushRegistrar.getInstance().register(AccountManager.getDriverId())
        } catch (e: Exception) {
        }
    }

    override fun onSettingsChanged() {
        refreshCounters()
    }
}
