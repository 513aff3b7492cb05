/*
 * Declares a chat's contract: start and stop it, send text, files or locations, look up, re-file
 * and delete messages by id, clear history or draft, and save bitmaps.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File

interface Chat {
    val messages: Collection<ChatItem>

    fun start()
    fun stop()

    fun sendFile(
        context: Context,
        uri: Uri
    ): Boolean

    fun sendLocation(
        location: GeoPoint
    ): Boolean

    fun sendText(text: String): Boolean

    fun setMessageFileId(
        messageId: Long,
        fileId: String
    )

    fun clearHistory()
    fun clearDraft()
    val chatId: String
    val messageTypes: Set<MessageType>

    /**
     * The return type is non-null, so the contract itself offers no null result for an id that is
     * not found.
     */
    fun getMessage(id: Long): ChatItem
    fun deleteMessage(id: Long)
    fun saveImage(file: File, bitmap: Bitmap): Boolean

    enum class MessageType {
        TEXT, LOCATION, IMAGE, FILE
    }

    enum class ChatRole {
        CLIENT, LOGIST, OKK
    }


}
