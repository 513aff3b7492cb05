/*
 * Handles the action broadcasts named in the companion object. Below API level S it first asks the
 * system to close the notification shade. It then uses the intent's action to do one of these:
 * open the auto-inspection or taximeter screen, toggle the pause of the executing order's timer,
 * start a shift-open settings check, or pass a requested OrderAction to StatusGuard.
 */
package ru.seltetia.android.pult.notifications.notif_button_broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import ru.seltetia.android.pult.ui.activity.AutoInspectionActivity
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import unnamed.BaseResponse
import unnamed.ErrorResponse
import unnamed.ExecutingOrders
import unnamed.OrderAction
import unnamed.OrderTimerHelper
import unnamed.SelectionSettingsChecker
import unnamed.StatusGuard
import unnamed.ToastHelper

class MainNotifReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Collapse the notification shade before handling the action
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // ACTION_CLOSE_SYSTEM_DIALOGS is sent only below S. Any Throwable from sending it is
            // swallowed, so the requested action still runs.
            try {
                context?.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            } catch (ignored: Throwable) {}
        }

        when (intent?.action) {
            ACTION_OPEN_PHOTOVALIDATOR -> {
                // The context here is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start an activity from the receiver.
                context?.startActivity(
                    Intent(context, AutoInspectionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_OPEN_TAXIMETER -> {
                context?.startActivity(
                    Intent(context, TaximeterActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_GF_TIMER_PAUSE -> {
                // No context is used here, so this action works even when onReceive gets a null
                // context.
                OrderTimerHelper.togglePause(ExecutingOrders.executingOrderId)
            }

            ACTION_OPEN_SHIFT -> {
                if (context != null) {
                    // The callback keeps this context, so it can show an error toast once the
                    // settings check answers.
                    SelectionSettingsChecker.checkSelectionSettings(context, ShiftOpenCallback(context))
                }
            }

            ACTION_CHANGE_STATUS -> {
                // A missing or empty extra does nothing. Otherwise valueOf needs an exact
                // OrderAction constant name, and any other string throws IllegalArgumentException.
                val nextStatusStr = intent?.getStringExtra(EXTRA_NEXT_STATUS_STR) ?: ""
                if (nextStatusStr.isNotEmpty()) {
                    val nextStatus = OrderAction.valueOf(nextStatusStr)
                    if (context != null) {
                        StatusGuard.handleAction(context, nextStatus)
                    }
                }
            }
        }
    }

    /**
     * Result callback for the shift-open check. Only an ErrorResponse produces output, a toast
     * with its error text; every other response is ignored.
     */
    internal class ShiftOpenCallback(
        private val context: Context
    ) : (BaseResponse) -> Unit {
        override fun invoke(response: BaseResponse) {
            if (response is ErrorResponse) {
                ToastHelper.showError(context, response.error)
            }
        }
    }

    /**
     * Senders must put these exact strings into the intent's action or extras for the matching
     * branch to run.
     */
    companion object {
        const val ACTION_CHANGE_STATUS = "ru.seltetia.android.pult.notifications.main.ACTION_CHANGE_STATUS"
        const val ACTION_OPEN_SHIFT = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_SHIFT"
        const val ACTION_GF_TIMER_PAUSE = "ru.seltetia.android.pult.notifications.main.ACTION_GF_TIMER_PAUSE"
        const val ACTION_OPEN_PHOTOVALIDATOR = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_PHOTOVALIDATOR"
        const val ACTION_OPEN_TAXIMETER = "ru.seltetia.android.pult.notifications.main.ACTION_OPEN_TAXIMETER"
        const val EXTRA_NEXT_STATUS_STR = "EXTRA_NEXT_STATUS_STR"
    }
}
