/*
 * Turns incoming chat entries and server messages into system notifications, in-app preview
 * dialogs and follow-up actions. Chat entries that belong to the open chat are filtered out. The
 * rest are grouped per client order or collected for the logist chat, entries already recorded as
 * viewed are dropped, and each group becomes one notification whose buttons broadcast to
 * NotificationsButtonsClickReceiver. A server message either opens DialogWrapper at once or
 * becomes a notification, with type-specific buttons, whose tap reopens that preview. actionsFor
 * picks the buttons a preview dialog offers, and handleAction carries out the one chosen.
 */
package unnamed

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter
import ru.seltetia.android.pult.notifications.notif_button_broadcast.NotificationsButtonsClickReceiver
import ru.seltetia.android.pult.service.BaseService
import ru.seltetia.android.pult.ui.activity.AutoInspectionActivity
import ru.seltetia.android.pult.ui.activity.OrderDocumentsActivity
import ru.seltetia.android.pult.ui.activity.SupportDialogActivity
import ru.seltetia.android.pult.ui.dialog.DialogWrapper
import ru.seltetia.android.pult.ui.dialog.PreviewMessageDialog
import ru.seltetia.android.pult.ui.screens.chat.ChatActivity
import ru.seltetia.android.pult.ui.screens.chat.ChatPresenter

object MessageNotifier {

    /**
     * Exposed as a static method so Java callers can use it directly. The when has no else branch,
     * so it compiles only while it covers every MessageType value, and a new type needs a branch
     * here. TEXT returns the raw data, IMAGE and FILE return the same symbol-prefixed image label,
     * and LOCATION returns a fixed map-point label.
     */
    @JvmStatic
    fun describeMessage(context: Context, entry: ChatEntry): String {
        return when (entry.type) {
            MessageType.TEXT -> entry.data
            MessageType.IMAGE -> "\uD83C\uDF04 " + context.getString(R.string.get_image)
            MessageType.LOCATION -> context.getString(R.string.chat_point_on_map)
            MessageType.FILE -> "\uD83C\uDF04 " + context.getString(R.string.get_image)
        }
    }

    /**
     * Picks the buttons a preview dialog offers for a server message. When a branch's condition
     * fails, control falls out of the when to the empty array, and unlisted types end there too.
     * So AUTO_INSPECTION yields OPEN_AUTO_INSPECTION only while an inspection is needed, and
     * NEED_RESEND_DOCS yields UPLOAD_DOCS only when both arg1 and arg2 are non-empty.
     */
    fun actionsFor(message: Message): Array<PreviewMessageDialog.Action> {
        when (message.type) {
            MessageType2.AUTO_INSPECTION ->
                if (WorkStatusManager.HashState.isAutoInspectionNeeded()) {
                    return arrayOf(PreviewMessageDialog.Action.OPEN_AUTO_INSPECTION)
                }
            MessageType2.SOS_REQUIRED ->
                if (message.phone.isNullOrEmpty()) {
                    // An SOS message always offers a route, and CALL is put in front only when a
                    // phone is present: an empty phone gives [BUILD_ROUTE], while a number gives
                    // [CALL, BUILD_ROUTE].
                    return arrayOf(PreviewMessageDialog.Action.BUILD_ROUTE)
                } else {
                    return arrayOf(PreviewMessageDialog.Action.CALL, PreviewMessageDialog.Action.BUILD_ROUTE)
                }

            MessageType2.NEED_RESEND_DOCS ->
                if (!message.arg1.isNullOrEmpty() && !message.arg2.isNullOrEmpty()) {
                    return arrayOf(PreviewMessageDialog.Action.UPLOAD_DOCS)
                }
            MessageType2.CHAT_CLIENT_MESSAGE -> return arrayOf(PreviewMessageDialog.Action.GO_TO_CHAT)
            else -> {
            }
        }

        return emptyArray()
    }

    /**
     * Posts at most one notification per client order plus one for the logist chat, each built
     * only from entries not yet recorded as viewed. A preview dialog is launched after each
     * notification only when BaseService is running and the preview setting is 1020 or 1021. An
     * unset setting reads as 1021, so preview is on by default.
     */
    fun notifyChatMessages(context: Context, messages: MutableList<ChatEntry>) {
        val isServiceRunning = context.isServiceRunning(BaseService::class.java)
        val groupedMessages = hashMapOf<Long, ArrayList<ChatEntry>>()
        val logistMessages = arrayListOf<ChatEntry>()

        val notificationPrefType = AppSettings.getInt("SETTINGS_PREVIEW_MESSAGES_TYPE", 1021)
        val textTypeIsPreview = notificationPrefType == 1020 || notificationPrefType == 1021
        val showMessagePreview = isServiceRunning && textTypeIsPreview

        // An entry is skipped only when it belongs to the chat on screen. With the client chat of
        // order 5 open, a client entry for order 5 is dropped, while a client entry for order 6
        // and any logist entry pass. With the logist chat open, logist entries are dropped and
        // every client entry passes. When no chat is visible, the first operand short-circuits and
        // every entry passes.
        messages.forEach {
            if (!ChatPresenter.isChatVisible
                || (ChatPresenter.isChatVisible && ChatService.SenderRole.CLIENT != ChatPresenter.chatType || ChatPresenter.chatType != it.chatType || ChatPresenter.orderId != it.orderId)
                && (ChatPresenter.isChatVisible && ChatService.SenderRole.LOGIST != ChatPresenter.chatType || ChatPresenter.chatType != it.chatType)
            ) {
                // Only CLIENT and LOGIST entries are collected, and entries of any other chat type
                // are dropped. Client entries are bucketed by order id so that each order gets its
                // own notification.
                if (it.chatType == ChatService.SenderRole.CLIENT) {
                    if (groupedMessages.containsKey(it.orderId)) {
                        groupedMessages[it.orderId]?.add(it)
                    } else {
                        groupedMessages.put(it.orderId, arrayListOf(it))
                    }
                } else if (it.chatType == ChatService.SenderRole.LOGIST) {
                    logistMessages.add(it)
                }
            }
        }

        // Viewed ids are stored per order, keyed by the order id as a string, and are compared as
        // strings with each entry's id.
        for (key in groupedMessages.keys) {
            var viewedIds: MutableList<String> =
                    AppDatabase.TemporaryDao.getTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, key.toString())
                            .mapNotNull { it.second }.toMutableList()
            var chatClientMessage = ""
            val marksAsViewed = mutableListOf<String>()

            for (message in groupedMessages[key] ?: mutableListOf<ChatEntry>()) {
                // Viewed entries are left out of both the text and the id list, so the mark-read
                // button carries only the ids this notification shows. Texts are joined with
                // newlines: a new entry "Hi" followed by an image gives "Hi", a newline, then the
                // image label.
                if (!viewedIds.contains(message.id.toString())) {
                    marksAsViewed.add(message.id.toString())
                    val messageText = describeMessage(context, message)
                    chatClientMessage = if (chatClientMessage.isEmpty()) {
                        messageText
                    } else {
                        chatClientMessage + "\n" + messageText
                    }
                }
            }

            // No notification is posted when every entry was already viewed. A TEXT entry with
            // empty data adds nothing to the text, so a group whose new entries are all empty
            // posts nothing either, even though their ids were collected.
            if (chatClientMessage.isNotEmpty()) {
                // The notification id is the order id narrowed with toInt, which keeps only its
                // low 32 bits, so order 57 always uses notification id 57.
                val builder = NotificationHelper.NotificationBuilder(
                        NotificationHelper.NotificationCategory.CHAT_CLIENT_MESSAGES,  // type
                        key.toInt(),  //id
                        NotificationHelper.NotificationChannel2.CHAT_CLIENT
                )

                val contentTitle = context.getString(R.string.message_title_from_client)
                builder
                        .setTitle(contentTitle)
                        .setText(chatClientMessage)

                // mark as read button
                val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                    action = "ru.seltetia.android.pult.notifications.action.ACTION_CHAT_MARK_READ"
                    putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                    putExtra("EXTRA_NOTIFICATION_TYPE_STR", "CHAT_CLIENT_MESSAGES")
                    // The ids of the entries shown travel as a String array, next to the
                    // notification id and the category name.
                    putExtra("EXTRA_MESSAGES_IDS_STR_ARR", marksAsViewed.toTypedArray())
                }
                // Each button gets its own request code derived from the notification id: for
                // order 57, the mark-read broadcast uses 1057 and the tap uses 57.
                builder.addAction(
                        context.getString(R.string.action_message_mark_read),
                        PendingIntentFactory.instance.createBroadcastIntent(context, builder.id + 1000,
                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                )

                // open chat button
                val openChatIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                    action = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_CLIENT_CHAT"
                    // The open-chat broadcast carries only the order id, as a Long extra.
                    putExtra("EXTRA_ORDER_ID_LONG", key)
                }

                builder.setContentIntent(
                        PendingIntentFactory.instance.createBroadcastIntent(context, builder.id,
                                openChatIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
                NotificationHelper(context, builder.build()).show()

                 // Показывать превью уведомления
                if (showMessagePreview) {
                    // Starting an activity from a Context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK. The preview receives the order id and the same
                    // joined text as the notification.
                    context.startActivity(
                        Intent(context, DialogWrapper::class.java)
                            .putExtra(
                                "EXTRA_TYPE",
                                "TYPE_SHOW_CLIENT_CHAT_MESSAGE_PREVIEW"
                            )
                            .putExtra("EXTRA_ORDER_ID_LONG", key)
                            .putExtra("EXTRA_MESSAGE_PREVIEW_TEXT", chatClientMessage)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }

        // logist messages processing
        var viewedIds: MutableList<String> =
                AppDatabase.TemporaryDao.getTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, "LOGIST")
                        .mapNotNull { it.second }.toMutableList()
        // Logist entries share one viewed-id list stored under the key "LOGIST" and are joined
        // into a single text, the same way as the client groups.
        var chatLogistMessage = ""
        val marksAsViewed = mutableListOf<String>()

        for (message in logistMessages) {
            if (!viewedIds.contains(message.id.toString())) {
                marksAsViewed.add(message.id.toString())
                val messageText = describeMessage(context, message)
                chatLogistMessage = if (chatLogistMessage.isEmpty()) {
                    messageText
                } else {
                    chatLogistMessage + "\n" + messageText
                }
            }
        }

        if (chatLogistMessage.isNotEmpty()) {
            // The logist chat uses the fixed notification id 0, so its mark-read broadcast gets
            // request code 2000 (0 + 2000) and its tap gets request code 0.
            val builder = NotificationHelper.NotificationBuilder(
                    NotificationHelper.NotificationCategory.CHAT_LOGIST_MESSAGES,  // type
                    0,  //id
                    NotificationHelper.NotificationChannel2.CHAT_LOGIST
            )

            val contentTitle = context.getString(R.string.message_title_from_logist)
            builder
                    .setTitle(contentTitle)
                    .setText(chatLogistMessage)

            // mark as read button
            val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                action = "ru.seltetia.android.pult.notifications.action.ACTION_CHAT_MARK_READ"
                putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                putExtra("EXTRA_NOTIFICATION_TYPE_STR", "CHAT_LOGIST_MESSAGES")
                putExtra("EXTRA_MESSAGES_IDS_STR_ARR", marksAsViewed.toTypedArray())
            }
            builder.addAction(
                    context.getString(R.string.action_message_mark_read),
                    PendingIntentFactory.instance.createBroadcastIntent(context, builder.id + 2000,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            )

            // open chat button
            val openChatIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                // Unlike the client version, this broadcast carries no extras, only the action.
                action = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_LOGIST_CHAT"
            }

            builder.setContentIntent(
                    PendingIntentFactory.instance.createBroadcastIntent(context, builder.id,
                            openChatIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            )
            NotificationHelper(context, builder.build()).show()

            // Показывать превью уведомления
            if (showMessagePreview) {
            // Same preview launch as for client orders, but without an order id.
            context.startActivity(
                    Intent(context, DialogWrapper::class.java)
                            .putExtra(
                                    "EXTRA_TYPE",
                                    "TYPE_SHOW_LOGIST_CHAT_MESSAGE_PREVIEW"
                            )
                            .putExtra("EXTRA_MESSAGE_PREVIEW_TEXT", chatLogistMessage)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            }
        }
    }

    /**
     * Handles server messages one at a time, and each one either opens its preview dialog
     * immediately or is posted as a notification, never both. For an empty list, the method
     * returns before any setting is read.
     */
    fun notifyMessages(context: Context, messages: List<Message>) {
        if (messages.isEmpty()) {
            return
        }

        for (message in messages) {
            // One DialogWrapper intent serves both paths: it is started directly, or it is wrapped
            // as the notification's tap target further down.
            val intent = Intent(context, DialogWrapper::class.java)
            intent.putExtra("EXTRA_TYPE", "TYPE_SHOW_MESSAGE_PREVIEW")
            intent.putExtra("EXTRA_MESSAGE_OBJ", message)

            // Read again for every message, and 1021 when unset.
            val notificationPreferenceType = AppSettings.getInt(
                    "SETTINGS_PREVIEW_MESSAGES_TYPE",
                    1021
            )

            // Показывать диалог сразу
            if (message.type == MessageType2.PAYMENT_VERIFIED
                    || message.type == MessageType2.CLIENT_MESSAGE
                    || message.type == MessageType2.CLIENT_LOCATION
                    || notificationPreferenceType == 1020
                    || (notificationPreferenceType == 1021 && message.hasFormatting)
            ) {
                // Payment-verified, client-message and client-location types open right away
                // whatever the setting. Otherwise, setting 1020 opens every message, 1021 opens
                // only messages with hasFormatting, and any other value sends all of them to the
                // notification branch. A FEEDBACK message without formatting under setting 1021
                // therefore becomes a notification.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                // The message id narrowed to Int is the notification id and the base of every
                // request code below. For message 40 the codes are 2240 for the route button, 2140
                // for the money request, 2340 for the inspection, 2040 for feedback and 1040 for
                // mark read.
                val builder = NotificationHelper.NotificationBuilder(
                        NotificationHelper.NotificationCategory.MESSAGES,  // type
                        message.id.toInt() //id
                )

                builder.setTitle(AddressFormatter.format(context, message))

                // HTML messages are reduced to plain text for the notification. The two-argument
                // fromHtml with a mode flag exists only from API 24, so earlier versions use the
                // one-argument form.
                if (message.type == MessageType2.HTML) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setText(Html.fromHtml(message.data, Html.FROM_HTML_MODE_LEGACY).toString())
                    } else {
                        builder.setText(Html.fromHtml(message.data).toString())
                    }
                } else {
                    builder.setText(message.data)
                }

                // Adds at most one button, chosen by message type. Each button broadcasts to
                // NotificationsButtonsClickReceiver with the notification id and the category name
                // MESSAGES.
                when (message.type) {
                    MessageType2.SOS_REQUIRED -> {
                        val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                            action = "ru.seltetia.android.pult.notifications.action.ACTION_BUILD_ROUTE"
                            putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                            putExtra("EXTRA_NOTIFICATION_TYPE_STR", "MESSAGES")

                            // The route button passes the message coordinates as extras.
                            putExtra("EXTRA_LAT", message.lat)
                            putExtra("EXTRA_LNG", message.lng)
                        }
                        builder.addAction(
                                context.getString(R.string.notification_action_create_route),
                                PendingIntentFactory
                                        .instance
                                        .createBroadcastIntent(context, builder.id + 2200,
                                                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                    }
                    MessageType2.REQUEST_MONEY -> {
                        // send button
                        val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                            action = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_REQUEST_MONEY_DIALOG"
                            putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                            putExtra("EXTRA_NOTIFICATION_TYPE_STR", "MESSAGES")
                        }
                        builder.addAction(
                                context.getString(R.string.action_go_to_dialog),
                                PendingIntentFactory.instance.createBroadcastIntent(context, builder.id + 2100,
                                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                    }
                    MessageType2.AUTO_INSPECTION -> {
                        // Same check as in actionsFor: when no inspection is needed, this
                        // notification gets no button at all.
                        if (WorkStatusManager.HashState.isAutoInspectionNeeded()) {
                            // send button
                            val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                                action = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_PHOTO_INSPECTION"
                                putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                                putExtra("EXTRA_NOTIFICATION_TYPE_STR", "MESSAGES")
                            }
                            builder.addAction(
                                    context.getString(R.string.pass_the_photoinspection),
                                    PendingIntentFactory.instance.createBroadcastIntent(context, builder.id + 2300,
                                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                            )
                        }
                    }
                    // No button is added here. An empty message text keeps the existing status
                    // name.
                    MessageType2.REMOVED_FROM_LINE -> {
                        // Заменить текст статуса своим текстом сообщения

                        if (message.data.isNotEmpty()) {
                            WorkStatusManager.statusNames.put(
                                DriverStatus.REMOVED_FROM_LINE, message.data
                            )
                        }
                    }
                    MessageType2.FEEDBACK -> {
                        // send button
                        val notificationIntent = Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                            action = "ru.seltetia.android.pult.notifications.action.ACTION_OPEN_FEEDBACK_DIALOG"
                            putExtra("EXTRA_NOTIFICATION_ID", builder.id)
                            putExtra("EXTRA_NOTIFICATION_TYPE_STR", "MESSAGES")
                        }
                        builder.addAction(
                                context.getString(R.string.action_go_to_dialog),
                                PendingIntentFactory.instance.createBroadcastIntent(context, builder.id + 2000,
                                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                    }
                    else -> {
                        // mark as read button
                        val notificationIntent =
                                Intent(context, NotificationsButtonsClickReceiver::class.java).apply {
                                    action = "ru.seltetia.android.pult.notifications.action.ACTION_MESSAGE_MARK_READ"
                                    putExtra(
                                            "EXTRA_NOTIFICATION_ID",
                                            builder.id
                                    )
                                    putExtra(
                                            "EXTRA_NOTIFICATION_TYPE_STR",
                                            "MESSAGES"
                                    )
                                    // Only this default branch passes the message id along with
                                    // the broadcast.
                                    putExtra(
                                            "EXTRA_MESSAGE_ID",
                                            message.id
                                    )
                                }

                        builder.addAction(
                                context.getString(R.string.action_message_mark_read),
                                PendingIntentFactory.instance.createBroadcastIntent(
                                        context, builder.id + 1000,
                                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
                                )
                        )
                    }
                }

                // Tapping the notification opens the same preview dialog the immediate path would
                // have started, through an activity PendingIntent whose request code is the
                // notification id.
                builder.setContentIntent(
                        PendingIntentFactory
                                .instance
                                .createActivityIntent(context, builder.id,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT)
                )
                NotificationHelper(context, builder.build()).show()
            }
        }
    }

    /**
     * Carries out a button picked in the preview dialog, and does nothing when an action's inputs
     * are missing. CALL needs a non-empty phone. BUILD_ROUTE needs both coordinates to be
     * non-zero, so a 0.0 latitude or longitude counts as no location.
     */
    fun handleAction(context: Context, message: Message, action: PreviewMessageDialog.Action) {
        when (action) {
            PreviewMessageDialog.Action.CALL -> if (!message.phone.isNullOrEmpty()) {
                PhoneUtils.instance.callNumber(context, message.phone)
            }
            PreviewMessageDialog.Action.BUILD_ROUTE -> if (message.lat != 0.0 && message.lng != 0.0) {
                MapNavigator.openRoute(context, message.lat, message.lng)
            }
            PreviewMessageDialog.Action.OPEN_AUTO_INSPECTION -> context.startActivity(
                    Intent(context, AutoInspectionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            PreviewMessageDialog.Action.UPLOAD_DOCS -> {
                // arg1 and arg2 are parsed as numbers. A non-numeric value gives null, and the
                // action is dropped without any message.
                val orderId: Long? = message.arg1?.toString()?.toLongOrNull()
                val typeId: Int? = message.arg2?.toString()?.toIntOrNull()

                if (orderId != null && typeId != null) {
                    // The order must be among the loaded orders and in EXECUTING state. An order
                    // id that is not loaded gives a null order, whose type is not EXECUTING, so
                    // that case also shows the error toast.
                    val order = ExecutingOrders.loadedOrdersCopy.firstOrNull { it.orderId == orderId }

                    if (order?.type == OrderType.EXECUTING) {
                        var docType: OrderDocumentsPresenter.DocType? = null

                        // Looks for the document type whose docId equals the parsed arg2. With no
                        // match, nothing opens and no error is shown.
                        for (type in OrderDocumentsPresenter.DocType.values()) {
                            if (type.docId == typeId) {
                                docType = type
                                break
                            }
                        }

                        if (docType != null) {
                            OrderDocumentsActivity.starter.start(context, orderId, listOf(docType))
                        }
                    } else {
                        ToastHelper.showError(context, ErrorCodes.notExecutingOrderError())
                    }
                }
            }
            PreviewMessageDialog.Action.GO_TO_CHAT -> {
                // Routes by message type. A client chat opens only with a positive order id, the
                // logist chat and the feedback screen open unconditionally, and any other type
                // does nothing.
                when (message.type) {
                    MessageType2.CHAT_CLIENT_MESSAGE -> {
                        val orderId: Long = message.orderId
                        if (orderId > 0L) {
                            context.startActivity(
                                    Intent(context, ChatActivity::class.java)
                                            .putExtra("EXTRA_CHAT_TYPE_STR", "CLIENT")
                                            .putExtra("EXTRA_ORDER_ID_LONG", orderId)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                    MessageType2.CHAT_LOGIST_MESSAGE -> {
                        context.startActivity(
                                Intent(context, ChatActivity::class.java)
                                        .putExtra("EXTRA_CHAT_TYPE_STR", "LOGIST")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                    MessageType2.FEEDBACK -> {
                        context.startActivity(
                                Intent(context, SupportDialogActivity::class.java)
                                        .putExtra("EXTRA_TYPE", "TYPE_FEEDBACK")
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        )
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

}
