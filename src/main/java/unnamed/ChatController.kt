/*
 * Runs one chat feed: it shows messages in a ChatView and sends the driver's text, location and
 * image messages to the server. History comes from two sources, full fetches in checkNewMessages
 * and pushed NEW_CHAT_MESSAGES events in onResponse. Both share messages, knownIds and
 * lastMessageId, so the same server message is never added twice. start must be called first: it
 * loads history, begins a 60-second poll and registers for push events. stop cancels the poll and
 * unregisters. Sent items start with a client-time id, which updateMessageStatus swaps for the
 * server id once the server accepts the message.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.io.readBytes
import org.json.JSONObject
import ru.seltetia.android.pult.ui.screens.chat.ChatPresenter

open class ChatController(tkChatType: ChatType, ui: ChatView, private val orderId: Long) : ChatService, TransactionCallbacks.TransactionCallback {
    enum class ChatType {
        CLIENT, LOGIST
    }

    companion object {
        private val TAG: String = "TKChat"
    }

    private val chatType: ChatType = tkChatType
    private val view: ChatView = ui
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Live list in display order; getMessages hands out this same instance, not a copy.
     */
    private val messages: ArrayList<ChatItem> = ArrayList()
    /**
     * Server ids already shown or sent. Both the fetch and push paths check it before adding an
     * item.
     */
    private val knownIds: HashSet<Long> = HashSet()
    /**
     * Highest server id seen. It is passed to history and send requests so the server can work
     * from that point.
     */
    private var lastMessageId: Long = 0
    private val scheduler: RepeatingTimer = RepeatingTimer()
    /**
     * -1 means never checked, so the first stale check always counts as stale.
     */
    private var lastCheckTime: Long = -1
    private var checkInProgress: Boolean = false
    private var sendInProgress: Boolean = false
    /**
     * True until the first successful fetch. While true, fetch progress and errors are shown; once
     * false, new items trigger the sound.
     */
    private var notifyEnabled: Boolean = true

    private val allowedTypes: Set<ChatService.ContentType> = setOf(ChatService.ContentType.TEXT, ChatService.ContentType.LOCATION, ChatService.ContentType.IMAGE)

    private fun addImageMessage(image: PhotoItem, data: ByteArray, clienttime: Long) {
        messages.add(image)
        view.addMessage(image)
        sendMessage(clienttime, Codecs.ImageCodec.encodeBytesBase64(data), MessageType.IMAGE)
    }

    /**
     * Finds the message by the client time used as its temporary id. Only DRIVER-owned items are
     * updated. A serverId of -1, as passed on failure, keeps the client-time id so a retry can
     * still find it.
     */
    private fun updateMessageStatus(clienttime: Long, serverId: Long, status: SendStatus) {
        val msg = messages.firstOrNull { it.id == clienttime } ?: return
        if (msg.owner != UserRole.DRIVER) return
        msg.state = status
        if (serverId != -1L) {
            msg.id = serverId
        }
        view.updateMessage(msg)
    }

    /**
     * Refetches only if more than 120000 ms (two minutes) have passed since the last check and no
     * send is pending. With the 60-second poll, a refetch happens at most every other tick while
     * the chat stays idle. The call is posted to the main looper.
     */
    private fun checkStaleChat() {
        // Лента не обновлялась больше двух минут
        if (System.currentTimeMillis() - lastCheckTime > 120000L && !sendInProgress) {
            handler.post {
                checkNewMessages()
            }
        }
    }

    private fun checkNewMessages() {
        // Prevents overlapping fetches. Both callbacks clear the flag.
        if (checkInProgress) return

        checkInProgress = true
        if (notifyEnabled) {
            view.hideProgress()
        }
        lastCheckTime = System.currentTimeMillis()
        logDebug(TAG, "check_new_messages $lastMessageId")

        val call: EncryptedRequest
        call = when (chatType) {
            ChatType.CLIENT -> PultRequests.ChatApi.getClientChatHistory(ChatPresenter.orderId, lastMessageId)
            ChatType.LOGIST -> PultRequests.ChatApi.getLogistChatHistory(lastMessageId)
        }

        RequestSender.sendWithCache(call, { response: JSONObject ->
            checkInProgress = false

            if (response.optInt("status") == 1) {
                if (notifyEnabled) {
                    view.showLoading()
                }

                val mesg: List<ChatItem> = ResponseParser.parseChatMessages(ChatPresenter.chatType, response)
                // Stays false during the first load (notifyEnabled still true), so the initial
                // history plays no sound.
                var newItem = false
                if (!mesg.isEmpty()) {
                    val viewedIds = ArrayList<Long>()
                    for (item in mesg) {
                        if (!knownIds.contains(item.id)) {
                            if (!notifyEnabled) {
                                newItem = true
                            }
                            messages.add(item)
                            knownIds.add(item.id)
                            viewedIds.add(item.id)
                            if (item.id > lastMessageId) {
                                lastMessageId = item.id
                            }
                        }
                    }

                    // Called even when every item was already known; the list may then be empty.
                    markViewed(viewedIds)

                    if (newItem) {
                        SoundPlayer.playSound(SoundRepository.SoundKind.NEW_CHAT_MESSAGE)
                    }
                }

                // The whole list is passed, not just the new items.
                view.showMessages(messages, true, newItem)
                notifyEnabled = false
            } else {
                view.showError(ChatView.ChatError.NO_CONNECTION)
            }
        }, { _: EncryptedRequest, _: IOException? ->
            checkInProgress = false
            if (notifyEnabled) {
                view.showError(ChatView.ChatError.NO_CONNECTION)
            }
        })
    }

    private fun markViewed(ids: MutableCollection<Long>) {
        // Viewed ids are stored under the order id whenever this is a CLIENT chat or orderId is
        // non-zero. The "LOGIST" key is used only for a LOGIST chat with orderId 0.
        if (chatType == ChatType.CLIENT || orderId != 0L) {
            AppDatabase.TemporaryDao.putTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, orderId.toString(), ids.map { obj: Long -> obj.toString() })
        } else if (chatType == ChatType.LOGIST) {
            AppDatabase.TemporaryDao.putTemporaryList(AppDatabase.TemporaryDao.TemporaryCategory.CHAT_VIEWED_MSG, "LOGIST", ids.map { obj: Long -> obj.toString() })
        }
    }

    /**
     * Always returns true. Success or failure is reported later through updateMessageStatus.
     */
    private fun sendMessage(clienttime: Long, data: String, type: MessageType): Boolean {
        sendInProgress = true
        view.showProgress()
        logDebug(TAG, "send_msg $clienttime $type")

        val json: EncryptedRequest
        json = when (chatType) {
            ChatType.CLIENT -> PultRequests.ChatApi.sendClientMessage(ChatPresenter.orderId, data, type, lastMessageId)

            ChatType.LOGIST -> PultRequests.ChatApi.sendLogistMessage(data, type, lastMessageId)
        }

        RequestSender.sendWithCache(json, { response: JSONObject ->
            sendInProgress = false
            if (response.optInt("status") == 1) {
                logDebug(TAG, "send_msg OK $clienttime")
                val serverId = response.optLong("mid")
                val mid_old = response.optLong("mid_old")

                // Recorded before any refetch, so the driver's own message is not added again when
                // it comes back in the history.
                knownIds.add(serverId)

                updateMessageStatus(clienttime, serverId, SendStatus.SENT)

                // mid_old is the server's previous latest id. If it differs from ours, other
                // messages arrived in between. lastMessageId is then left unchanged, so the
                // refetch starts from the older point.
                if (mid_old != lastMessageId) {
                    // Похоже, есть пропущенные сообщения, запросим свежую ленту
                    checkNewMessages()
                } else {
                    lastMessageId = serverId
                }
            } else {
                logDebug(TAG, "send_msg ERROR $clienttime")
                updateMessageStatus(clienttime, -1, SendStatus.ERROR)
                sendInProgress = false
            }
        }, { _: EncryptedRequest, _: IOException? ->
            logDebug(TAG, "send_msg ERROR $clienttime")
            updateMessageStatus(clienttime, -1, SendStatus.ERROR)
            sendInProgress = false
        })
        return true
    }

    private fun startPolling() {
        // Waits 60 seconds before the first tick, then ticks every 60 seconds. The actual refetch
        // is decided by checkStaleChat.
        scheduler.schedule({
            checkStaleChat()
        }, 60, 60, TimeUnit.SECONDS)
    }

    override fun onResponse(type: RequestType, response: BaseResponse) {
        if (type == RequestType.NEW_CHAT_MESSAGES && response is MessageListHolder) {
            val newMessages = ArrayList<ChatItem>()
            var needCheckNew = false
            var soundMessage = false

            // Once a payload needs a full refetch, the rest of the batch is ignored. The refetch
            // covers those messages anyway.
            for (dto in response.messages) {
                if (needCheckNew) {
                    // Если нужно запросить новые сообщения, то сейчас логически нечего делать с тем,
                    // в каком порядке приходят сообщения, поэтому просто пропускаем ненужные
                    // сообщения, оставляяя предыдущее значение needCheckNew'у
                    continue
                }

                // A CLIENT chat accepts only CLIENT-sender payloads whose id equals this orderId.
                // A LOGIST chat accepts any LOGIST-sender payload.
                val skip = !(chatType == ChatType.CLIENT && dto.chatType == ChatService.SenderRole.CLIENT && dto.id == orderId || chatType == ChatType.LOGIST && dto.chatType == ChatService.SenderRole.LOGIST)
                if (skip) {
                    // Сообщение относится к другому чату
                    continue
                }

                if (dto.data.isEmpty()) {
                    // Если сигнал пришел с заголовком без тела
                    needCheckNew = true
                    continue
                }

                val calendar = ResponseParser.toChatItem(dto)
                if (calendar != null) {
                    // knownIds is updated only after the loop, so this check covers earlier
                    // batches, not duplicates within this batch.
                    if (!knownIds.contains(calendar.id)) {
                        if (calendar.id > lastMessageId) {
                            lastMessageId = calendar.id
                        }
                        newMessages.add(calendar)
                        soundMessage = true
                    }
                } else {
                    // Если не получилось разобрать сигнал
                    needCheckNew = true
                    continue
                }
            }
            // Any empty or unparsable payload discards the batch and falls back to a full fetch.
            // Otherwise only the new items are appended.
            if (needCheckNew) {
                checkNewMessages()
            } else if (!newMessages.isEmpty()) {
                val viewedIds = ArrayList<Long>()
                for (item in newMessages) {
                    messages.add(item)
                    knownIds.add(item.id)
                    viewedIds.add(item.id)
                }
                view.showHistory(newMessages)
                markViewed(viewedIds)
                if (soundMessage) {
                    SoundPlayer.playSound(SoundRepository.SoundKind.NEW_CHAT_MESSAGE)
                }
            }
        }
    }

    override fun onError(type: RequestType) {
    }

    override fun clearDraft() {
        // Clearing the draft triggers a fresh history fetch.
        checkNewMessages()
    }

    override fun getMessageTypes(): Set<ChatService.ContentType> {
        return allowedTypes
    }

    override fun clearHistory() {
        // Only NoteItem entries are reset; other kinds of message are left as they are.
        for (message in messages) {
            if (message is NoteItem) {
                message.reset()
            }
        }
    }

    override fun sendText(text: String): Boolean {
        val clientTime = System.currentTimeMillis()
        // The client time is both the send timestamp and the temporary id that updateMessageStatus
        // looks up.
        val note = NoteItem(text, clientTime, Calendar.getInstance(), MessageType.TEXT, UserRole.DRIVER, SendStatus.SENDING)
        messages.add(note)
        view.addMessage(note)
        sendMessage(clientTime, text, MessageType.TEXT)
        return true
    }

    override fun sendFile(context: Context, uri: Uri): Boolean {
        return false
    }

    override fun sendLocation(location: GeoPoint): Boolean {
        // For example, latitude 55.75 and longitude 37.61 are sent as "55.75,37.61".
        val text = location.latitude.toString() + "," + location.longitude.toString()
        val clientTime = System.currentTimeMillis()
        val locatedEvent = LocatedEvent(location, clientTime, Calendar.getInstance(), MessageType.LOCATION, UserRole.DRIVER, SendStatus.SENDING)
        messages.add(locatedEvent)
        view.addMessage(locatedEvent)
        sendMessage(clientTime, text, MessageType.LOCATION)
        return true
    }

    override fun getChatId(): String {
        // For example, CLIENT with orderId 42 gives "CLIENT_oid_42", and LOGIST gives "LOGIST".
        if (chatType == ChatType.CLIENT) {
            return chatType.name + "_oid_" + orderId
        } else if (chatType == ChatType.LOGIST) {
            return chatType.name
        }
        return ""
    }

    /**
     * Removes the item locally and sends its content again as a new message with a new client
     * time. This makes delete also work as a retry. Photos are resent only if they still have a
     * file.
     */
    override fun deleteMessage(id: Long) {
        val i = messages.indexOfFirst { it.id == id }
        if (i < 0) return

        val message = messages[i]
        view.removeMessage(message.id)
        messages.removeAt(i)
        knownIds.remove(message.id)

        when (message) {
            is NoteItem -> {
                sendText(message.text)
            }
            is LocatedEvent -> {
                sendLocation(message.location)
            }
            is PhotoItem -> {
                if (message.file != null) {
                    saveImage(message.file, message.image)
                }
            }
        }
    }

    override fun saveImage(file: File, bitmap: Bitmap?): Boolean {
        // The file is read on the calling thread. The raw bytes are sent as base64, and they are
        // decoded only when no bitmap is supplied.
        val data: ByteArray = file.readBytes()
        val bmp: Bitmap = bitmap ?: BitmapFactory.decodeByteArray(data, 0, data.size)
        val clientTime = System.currentTimeMillis()

        val photoItem = PhotoItem(bmp, file, clientTime, Calendar.getInstance(), MessageType.IMAGE, UserRole.DRIVER, SendStatus.SENDING)
        // The item is added and sent on the main looper, where the rest of the shared state is
        // changed.
        handler.post {
            addImageMessage(photoItem, data, clientTime)
        }
        return true
    }

    override fun getMessage(id: Long): ChatItem? = messages.firstOrNull { it.id == id }

    /**
     * The initial fetch sets lastMessageId before polling and push events add to the list.
     */
    override fun start() {
        checkNewMessages()
        startPolling()
        TransactionCallbacks.register(this, RequestType.NEW_CHAT_MESSAGES)
    }

    override fun stop() {
        cancelPolling()
        TransactionCallbacks.unregister(this)
    }

    private fun cancelPolling() {
        scheduler.cancel()
    }

    override fun setMessageFileId(messageId: Long, fileId: String) {
    }

    override fun getMessages(): MutableCollection<ChatItem> = messages
}
