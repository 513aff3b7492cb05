/*
 * Handles taps on notification action buttons. Depending on the intent's action it opens the
 * client or logist chat, a feedback or money-request support dialog, the photo inspection screen
 * or the app's launch activity. Other actions mark a message or a chat's messages as read, or
 * build a route to coordinates. The chat and support actions first require a registered account
 * and otherwise open EnterActivity and return. Every path that reaches the end of onReceive then
 * cancels the notification named by EXTRA_NOTIFICATION_ID and EXTRA_NOTIFICATION_TYPE_STR.
 */
package ru.seltetia.android.pult.notifications.notif_button_broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.ui.activity.AutoInspectionActivity
import ru.seltetia.android.pult.ui.activity.EnterActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import unnamed.AccountManager
import unnamed.AppDatabase
import unnamed.MapNavigator
import unnamed.NotificationHelper
import unnamed.NotificationHelper.NotificationCategory

class NotificationsButtonsClickReceiver : BroadcastReceiver() {
    /**
     * After the action runs, the notification named by the extras is removed. Branches that
     * return early skip that step.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent matches no branch, and the cancel step below then finds no id and does
        // nothing.
        when (intent?.action) {
            ACTION_OPEN_CLIENT_CHAT -> {
                // The early return also skips cancelling the notification, so it stays visible
                // after the driver is sent to EnterActivity.
                if (!AccountManager.isRegistered) {
                    openEnterActivity(context)
                    return
                }
                // An order id of 0 is treated as missing. No chat opens, but the notification is
                // still cancelled below.
                val orderId = intent?.getLongExtra(EXTRA_ORDER_ID_LONG, 0L) ?: 0L
                if (orderId != 0L) {
                    context.startActivity(
                        Intent(context, ChatActivity::class.java)
                            .putExtra("EXTRA_CHAT_TYPE_STR", "CLIENT")
                            .putExtra(EXTRA_ORDER_ID_LONG, orderId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            ACTION_OPEN_LOGIST_CHAT -> {
                if (!AccountManager.isRegistered) {
                    openEnterActivity(context)
                    return
                }
                context.startActivity(
                    Intent(context, ChatActivity::class.java)
                        .putExtra("EXTRA_CHAT_TYPE_STR", "LOGIST")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_OPEN_FEEDBACK_DIALOG -> {
                if (!AccountManager.isRegistered) {
                    openEnterActivity(context)
                    return
                }
                context.startActivity(
                    Intent(context, SupportDialogActivity::class.java)
                        .putExtra(EXTRA_TYPE, TYPE_FEEDBACK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_OPEN_REQUEST_MONEY_DIALOG -> {
                if (!AccountManager.isRegistered) {
                    openEnterActivity(context)
                    return
                }
                context.startActivity(
                    Intent(context, SupportDialogActivity::class.java)
                        .putExtra(EXTRA_TYPE, TYPE_REQUEST_MONEY)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_MESSAGE_MARK_READ -> {
                // -1 marks a missing message id, so no message is marked read.
                val messageId = intent?.getLongExtra(EXTRA_MESSAGE_ID, -1L) ?: -1L
                if (messageId != -1L) {
                    AppDatabase.MessageDao.markMessageRead(messageId)
                }
            }

            ACTION_CHAT_MARK_READ -> {
                // The ids go where the chat screen records viewed messages: under the order id
                // (the notification's id) for a client chat, under "LOGIST" for the logist chat.
                val ids = intent?.getStringArrayExtra(EXTRA_MESSAGES_IDS_STR_ARR)
                val type = intent?.getStringExtra(EXTRA_NOTIFICATION_TYPE_STR)
                // Without an id array nothing is stored. For example, a client-chat notification
                // with id 42 stores its ids under the key "42".
                if (ids != null) {
                    val key = if (type == NotificationCategory.CHAT_LOGIST_MESSAGES.name) "LOGIST"
                    else intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0).toString()
                    AppDatabase.TemporaryDao.putTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, key, ids.toList())
                }
            }

            ACTION_BUILD_ROUTE -> {
                var lat = 0.0
                var lng = 0.0
                if (intent != null) {
                    lat = intent.getDoubleExtra(EXTRA_LAT, 0.0)
                    lng = intent.getDoubleExtra(EXTRA_LNG, 0.0)
                }
                // Both coordinates must be non-zero. A missing extra defaults to 0.0, so no route
                // is built when either one is absent.
                if (lat != 0.0 && lng != 0.0) {
                    MapNavigator.buildRoute(context, lat, lng)
                }
            }

            ACTION_OPEN_PHOTO_INSPECTION -> {
                context.startActivity(
                    Intent(context, AutoInspectionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

            ACTION_OPEN_APPLICATION -> {
                // Uses the package's own launch intent, so the same entry activity opens as from
                // the launcher.
                val pm = context.packageManager
                var launchIntent: Intent? = null
                if (pm != null) {
                    launchIntent = pm.getLaunchIntentForPackage(context.packageName)
                }
                // No launch intent means an early return, which also leaves the notification in
                // place.
                if (launchIntent == null) {
                    return
                }
                // CLEAR_TOP brings back an existing instance of the launch activity instead of
                // stacking a new one. NEW_TASK is needed because this is not an activity context.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(launchIntent)
            }
        }
        // Cancelling needs both an id other than -1 and a non-null category from
        // NotificationCategory.fromString. A missing type string becomes "" before it is looked
        // up.
        val notificationId = intent?.getIntExtra(EXTRA_NOTIFICATION_ID, -1) ?: -1
        val categoryStr = intent?.getStringExtra(EXTRA_NOTIFICATION_TYPE_STR) ?: ""
        val category = NotificationCategory.fromString(categoryStr)
        if (notificationId != -1 && category != null) {
            NotificationHelper.cancel(context, category, notificationId)
        }
    }

    /**
     * Opens the login entry point from a receiver context, clearing any activities above an
     * existing EnterActivity.
     */
    fun openEnterActivity(context: Context) {
        context.startActivity(Intent(context, EnterActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
    }

    /**
     * The action strings must match those put into the notifications' pending intents for a branch
     * to run.
     */
    companion object {
        const val ACTION_OPEN_LOGIST_CHAT = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_LOGIST_CHAT"
        const val ACTION_OPEN_PHOTO_INSPECTION = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_PHOTO_INSPECTION"
        const val ACTION_BUILD_ROUTE = "ru.seltetia.android.pult.notifications.action.ACTION_BUILD_ROUTE"
        const val ACTION_OPEN_FEEDBACK_DIALOG = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_FEEDBACK_DIALOG"
        const val ACTION_OPEN_CLIENT_CHAT = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_CLIENT_CHAT"
        const val ACTION_CHAT_MARK_READ = "ru.seltetia.android.pult.notifications.action.ACTION_CHAT_MARK_READ"
        const val EXTRA_MESSAGES_IDS_STR_ARR = "EXTRA_MESSAGES_IDS_STR_ARR"
        const val ACTION_MESSAGE_MARK_READ = "ru.seltetia.android.pult.notifications.action.ACTION_MESSAGE_MARK_READ"
        const val ACTION_OPEN_REQUEST_MONEY_DIALOG = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_REQUEST_MONEY_DIALOG"
        const val ACTION_OPEN_APPLICATION = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_APPLICATION"
        const val EXTRA_LAT = "EXTRA_LAT"
        const val EXTRA_LNG = "EXTRA_LNG"
        const val EXTRA_ORDER_ID_LONG = "EXTRA_ORDER_ID_LONG"
        const val EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID"
        const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"
        const val EXTRA_NOTIFICATION_TYPE_STR = "EXTRA_NOTIFICATION_TYPE_STR"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val TYPE_FEEDBACK = "TYPE_FEEDBACK"
        const val TYPE_REQUEST_MONEY = "TYPE_REQUEST_MONEY"
    }
}
