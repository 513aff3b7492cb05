/*
 * Handles incoming push traffic and keeps this device's push token registered with the server.
 * Plain notifications and non-chat data messages go through showNotification, which stores the
 * message, shows it, refreshes the unread counters and dispatches NEW_MESSAGES. Chat data messages
 * become ChatEntry items that are shown directly without being stored here. The companion object
 * owns the token upload: sendTokenIfDue is the periodic entry point, send uses an atomic flag so
 * uploads never overlap, and the callback objects clear that flag and, on success, record a
 * timestamp that delays the next upload by more than five hours.
 */
package ru.seltetia.android.pult.service

import android.content.Context
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject
import unnamed.AccountManager
import unnamed.AppDatabase
import unnamed.AppVariant
import unnamed.BaseResponse
import unnamed.ChatEntry
import unnamed.ChatService
import unnamed.CommandProcessor
import unnamed.Codecs
import unnamed.EncryptedRequest
import unnamed.LocaleManager
import unnamed.Message
import unnamed.MessageNotifier
import unnamed.MessageType
import unnamed.MessageType2
import unnamed.PultRequests
import unnamed.PushMessagingService
import unnamed.PushNotification
import unnamed.PushProvider
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.SettingsAccess
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager
import unnamed.logDebug

class NotificationMessagingService : PushMessagingService() {

    override fun onNotificationReceived(notification: PushNotification) {
        // Empty or null bodies are dropped; the notification's image becomes the first image and
        // the second stays null.
        if (notification.body.isNullOrEmpty().not()) {
            showNotification(
                MessageType2.SIMPLE,
                notification.body,
                notification.imageUrl,
                null
            )
        }
    }

    override fun onNewToken(token: String, platform: PushProvider) {
        logDebug(TAG, "onNewToken")
        // The token is stored before sending, so sendTokenIfDue can send it again later if this
        // upload is skipped or fails.
        SettingsAccess.putString("NOTIFICATION_MESSAGING_TOKEN", token)
        send(token)
    }

    fun showNotification(
        type: MessageType2,
        text: String?,
        img1: String?,
        img2: String?,
    ) {
        // One Calendar instance feeds both the stored row and the in-memory Message, so both carry
        // the same timestamp.
        val date = Calendar.getInstance()
        val dao = AppDatabase.MessageDao
        // Push messages carry no title, sales name or order position, so these are stored as null
        // and 0.0. The receivedId is "Push" followed by the current epoch milliseconds.
        val id = dao.saveMessage(
            type = type.type,
            title = null,
            data = text ?: "",
            date = date.timeInMillis,
            read = false,
            imageUrl1 = img1,
            imageUrl2 = img2,
            salesName = null,
            orderLat = 0.0,
            orderLng = 0.0,
            receivedId = "Push" + System.currentTimeMillis()
        )
        // The id returned by saveMessage links the shown notification to the stored row.
        val m = Message(id, type, null, text ?: "", date, false, img1, img2, null, 0.0, 0.0)
        MessageNotifier.notifyMessages(this, arrayListOf(m))
        // Counters are read after the insert, so the new unread message is already included.
        val counter = WorkStatusManager.OrdersCounter
        counter.updateUnreadMessages(dao.getUnreadCount())
        counter.updateUnreadSupportMessages(AppDatabase.SupportMessageDao.getUnreadSupportCount())
        // BaseResponse(-1) carries no data; it only tells listeners registered for NEW_MESSAGES to
        // refresh.
        TransactionCallbacks.dispatchResponse(RequestType.NEW_MESSAGES, BaseResponse(-1))
    }

    override fun handleCommand(text: String): Boolean {
        return CommandProcessor.processText(text)
    }

    override fun onLog(platform: PushProvider, text: String) {
        logDebug(TAG, "$platform $text")
    }

    override fun decrypt(text: String): String? {
        return Codecs.decodeText(text)
    }

    override fun onDataMessageReceived(dataPayload: JSONObject) {
        // A missing "tp" reads as 0 and is resolved by findByType.
        val type = MessageType2.findByType(dataPayload.optInt("tp", 0))
        val text = dataPayload.optString("text")
        // If uriDecode returns null, the raw text is used unchanged.
        val decodedText = Codecs.TextCodec.uriDecode(text) ?: text
        // optString returns "" for missing keys, which is why the images are mapped from empty to
        // null below.
        val img1 = dataPayload.optString("img1")
        val img2 = dataPayload.optString("img2")
        when (type) {
            MessageType2.CHAT_CLIENT_MESSAGE,
            MessageType2.CHAT_LOGIST_MESSAGE -> {
                // Missing "i" or "io" read as 0. "io" is the client chat's order id.
                val messageId = dataPayload.optLong("i", 0)
                val orderId = dataPayload.optLong("io", 0)
                val messageType = MessageType.fromCode(dataPayload.optInt("t", 0))
                val sender = if (type == MessageType2.CHAT_CLIENT_MESSAGE) {
                    ChatService.SenderRole.CLIENT
                } else {
                    ChatService.SenderRole.LOGIST
                }
                val entry = ChatEntry(messageId, decodedText, messageType, sender)
                // A zero order id leaves the entry's own timestamp untouched.
                if (orderId != 0L) {
                    entry.timestamp = orderId
                }
                MessageNotifier.notifyChatMessages(this, mutableListOf(entry))
            }

            else -> {
                // Non-chat data messages with empty text are ignored.
                if (decodedText.isEmpty().not()) {
                    showNotification(
                        type,
                        decodedText,
                        if (img1.isEmpty()) null else img1,
                        if (img2.isEmpty()) null else img2
                    )
                }
            }
        }
    }

    override fun attachBaseContext2(newBase: Context?): Context? {
        // A null base context yields null; otherwise the saved language is applied to it.
        return newBase?.let { LocaleManager.applySavedLanguage(newBase) }
    }

    companion object {

        private const val TAG = "NotificationMessagingService"

        /**
         * Lives in the companion object, so one flag is shared by every service instance and
         * static caller, and it allows only one upload at a time.
         */
        private val sendInProgress = AtomicBoolean(false)
        /**
         * Counts uploads started since the last success or postponement.
         */
        private var sendAttempts = 0

        fun sendTokenIfDue(context: Context) {
            val token = SettingsAccess.getString("NOTIFICATION_MESSAGING_TOKEN", null)
            // Defaults to -1 when nothing was ever sent, which makes the interval huge, so the
            // first call always proceeds. For example, with a last send at T, a call at T+4h does
            // nothing and a call at T+6h sends.
            val lastTimestamp = SettingsAccess.getLong("NOTIFICATION_MESSAGING_LAST_SEND_TIMESTAMP", -1L)
            val sendAttemptsInterval = System.currentTimeMillis() - lastTimestamp
            if (sendAttemptsInterval > TimeUnit.HOURS.toMillis(5)) {
                if (token.isNullOrEmpty().not()) {
                    // The non-empty check above guarantees the !! assertion holds.
                    send(token!!)
                } else {
                    // No stored token yet: ask the push provider for one
                    PushMessagingService.requestToken(context, TokenCallback)
                }
            }
        }

        private fun send(token: String) {
            // Nothing happens unless the account is registered and the token is non-empty. If
            // compareAndSet fails, another upload is already running and this call returns.
            if (
                AccountManager.isRegistered
                && token.isEmpty().not()
                && sendInProgress.compareAndSet(false, true)
            ) {
                // After three started uploads without success, the fourth call sends nothing. It
                // writes the timestamp, resets the counter and releases the flag, so the next try
                // waits for the five-hour interval.
                sendAttempts++
                if (sendAttempts > 3) {
                    // Too many attempts: postpone until the next interval
                    SettingsAccess.putLong("NOTIFICATION_MESSAGING_LAST_SEND_TIMESTAMP", System.currentTimeMillis())
                    sendAttempts = 0
                    sendInProgress.set(false)
                } else {
                    logDebug(TAG, "send_token_imp")
                    // The flag stays set until SendTokenCallback or SendTokenErrorCallback clears
                    // it.
                    RequestSender.sendWithCache(
                        PultRequests.setGcmToken(token, AppVariant.gcmType),
                        SendTokenCallback,
                        SendTokenErrorCallback,
                        countAttempt = 3,
                        delayMillis = 250L
                    )
                }
            }
        }

        /**
         * Receives the token from requestToken; an empty token is neither stored nor sent.
         */
        private object TokenCallback: (String, PushProvider) -> Unit {

            override fun invoke(token: String, provider: PushProvider) {
                logDebug(TAG, "get_token")
                if (token.isNotEmpty()) {
                    SettingsAccess.putString("NOTIFICATION_MESSAGING_TOKEN", token)
                    send(token)
                }
            }
        }

        private object SendTokenCallback: (JSONObject) -> Unit {

            override fun invoke(response: JSONObject) {
                // The flag is released whatever the status, so a later send can start.
                sendInProgress.set(false)
                // Only status 1 counts as success; any other response keeps sendAttempts, so it
                // counts toward the three-attempt limit.
                val success = response.optInt("status") == 1
                logDebug(TAG, "send_token_imp result=$success")
                if (success) {
                    sendAttempts = 0
                    SettingsAccess.putLong(
                        "NOTIFICATION_MESSAGING_LAST_SEND_TIMESTAMP",
                        System.currentTimeMillis()
                    )
                }
            }
        }

        private object SendTokenErrorCallback: (EncryptedRequest, IOException?) -> Unit {

            override fun invoke(encryptedRequest: EncryptedRequest, e: IOException?) {
                // Only the flag is cleared; the attempt stays counted toward postponement.
                sendInProgress.set(false)
            }
        }
    }
}
