package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * One chat of the driver (with a client, the logist or the quality department), as the chat
 * screen drives it; ChatController and OkkChatHelper implement it.
 */
interface ChatService {
    /** Whom the chat is with. */
    enum class SenderRole { CLIENT, LOGIST, OKK }

    /** Who wrote a pushed chat message. */
    enum class Sender { CLIENT, LOGIST }

    /** What a chat can carry. */
    enum class ContentType { TEXT, IMAGE, LOCATION, FILE }

    fun getChatId(): String
    fun getMessages(): Collection<ChatItem>
    fun getMessage(id: Long): ChatItem?
    fun getMessageTypes(): Set<ContentType>
    fun getSupportedTypes(): Set<ContentType> = getMessageTypes()
    fun start()
    fun stop()
    fun sendText(text: String): Boolean
    fun sendFile(context: Context, uri: Uri): Boolean
    fun sendLocation(location: GeoPoint): Boolean
    fun saveImage(file: File, bitmap: Bitmap?): Boolean
    fun setMessageFileId(messageId: Long, fileId: String)
    fun deleteMessage(id: Long)
    fun clearHistory()
    fun clearDraft()
}

/** Chat items under the names the parsers and adapters use. */
typealias Sender = UserRole
typealias DeliveryState = SendStatus
typealias ImageAttachment = PhotoItem
typealias TextMessage = NoteItem
typealias StoredFile = EntityMessage
typealias ChatClientMessage = ChatEntry
