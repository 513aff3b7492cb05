/*
 * Turns chat sync server replies into result objects. fetchSyncResult checks the reply and its
 * head status, then reads the token and sync id. It hands the same reply to fetchMessages, which
 * builds text and file items from the body's new messages. parseSyncInfo reads the outcome of a
 * send, and parseStatus and parseStatusCode read the head status that these paths rely on. Only a
 * reply that is a CachedSuccess with non-null data is parsed; any other reply gives an ERROR
 * result with empty defaults.
 */
package unnamed

import org.json.JSONObject
import java.util.Calendar

class ChatSyncRepository(val filesStorage: FileCache) : StatusResponseMapper() {

    /**
     * Parses each message's date string; in fetchMessages, a null result or a thrown exception
     * falls back to the current time.
     */
    val dateFormatter = DateFormatter2("yyyy-MM-dd HH:mm:ss")

    /**
     * Errors are told apart by cause: an unusable reply gives NO_CONNECTION, and a head status
     * other than 1 gives CHAT_UNAVAILABLE. On success both error fields are null, and the token
     * and sync id become an empty string and 0 when the body lacks them.
     */
    suspend fun fetchSyncResult(response: NetworkResult<JSONObject>): SyncResult {
        val json = (response as? CachedSuccess<JSONObject>)?.data
        if (json == null) {
            return SyncResult(
                OperationStatus.ERROR, null,
                ChatView.ChatError.NO_CONNECTION,
                "", "", 0, emptyList()
            )
        }
        val status = parseStatus(json)
        if (status != OperationStatus.OK) {
            return SyncResult(
                OperationStatus.ERROR, null,
                ChatView.ChatError.CHAT_UNAVAILABLE,
                "", "", 0, emptyList()
            )
        }
        val body = json.optJSONObject("body")
        val token = body?.optString("token") ?: ""
        val syncId = body?.optInt("syncId") ?: 0
        // The same reply is parsed a second time, and only the sender name and the message list
        // are taken from that result.
        val messagesResult = fetchMessages(response)
        return SyncResult(
            status, null, null, messagesResult.okkUserName, token, syncId, messagesResult.messages
        )
    }

    suspend fun fetchMessages(response: NetworkResult<JSONObject>): SyncMessagesResult {
        val json = (response as? CachedSuccess<JSONObject>)?.data
        if (json == null) {
            return SyncMessagesResult(OperationStatus.ERROR, null, "", 0, emptyList())
        }
        var okkUserName = ""
        val messages = mutableListOf<ChatItem>()
        val body = json.optJSONObject("body")
        val syncId = body?.optInt("syncId") ?: 0
        val yourId = body?.optInt("yourId") ?: 0
        val newMsgs = body?.optJSONArray("newMsgs")
        if (newMsgs != null) {
            for (i in 0 until newMsgs.length()) {
                val msgJson = newMsgs[i] as? JSONObject ?: continue
                val messageId = msgJson.optLong("idx")
                val senderJs = msgJson.optJSONObject("sender")
                // A missing sender or id gives -1, so such a message is marked CLIENT unless
                // yourId is itself -1.
                val uId = senderJs?.optInt("id", -1) ?: -1
                val okkName = senderJs?.optString("name")
                val msg = msgJson.optString("msg")
                val msgType = msgJson.optInt("msgType")
                val date = try {
                    dateFormatter.parse(msgJson.optString("date"), null) ?: Calendar.getInstance()
                } catch (e: Exception) {
                    Calendar.getInstance()
                }
                val sendByYou = uId == yourId
                val role = if (sendByYou) UserRole.DRIVER else UserRole.CLIENT
                // Message types other than 0, 1 and 2 add no item, but they still update
                // okkUserName.
                when (msgType) {
                    0 -> messages.add(NoteItem(msg, messageId, date, MessageType.TEXT, role, SendStatus.SENT))
                    // For file messages, the first line of msg is the file name and a third line,
                    // when present, holds the size. The cache is looked up by the whole msg. A
                    // cached file's length wins; otherwise the third line goes through digitsOf
                    // and is parsed, and 0 is used if that fails. The extension is the text after
                    // the last dot, so "report.pdf" gives "pdf" and a name without a dot gives an
                    // empty string.
                    1, 2 -> {
                        val units = msg.split("\n")
                        val fileName = if (units.isNotEmpty()) units[0] else ""
                        val localFile = filesStorage.loadCachedFile(msg)
                        val size = localFile?.length() ?: run {
                            if (units.size > 2) units[2].digitsOf().toLongOrNull() ?: 0L else 0L
                        }
                        val ext = fileName.substringAfterLast('.', "")
                        messages.add(StoredFile(localFile, fileName, msg, size, ext, messageId, date, MessageType.FILE, role, SendStatus.SENT))
                    }
                }
                // Each message not sent by you overwrites the name, so the last such sender wins.
                if (!sendByYou) okkUserName = okkName ?: ""
            }
        }
        // Status and error are read only after parsing, so messages are still returned when the
        // head status is not 1.
        val status = parseStatus(json)
        val error = parseCustomError(json)
        return SyncMessagesResult(status, error, okkUserName, syncId, messages)
    }

    fun parseSyncInfo(response: NetworkResult<JSONObject>): SendResult {
        val json = (response as? CachedSuccess<JSONObject>)?.data ?: return SendResult(OperationStatus.ERROR, null, 0, 0)
        val body = json.optJSONObject("body")
        val syncId = body?.optInt("syncId") ?: 0
        return SendResult(parseStatus(json), parseCustomError(json), parseStatusCode(json), syncId)
    }

    /**
     * Only a head status of exactly 1 counts as OK; a missing head or status reads as -1 and so as
     * ERROR.
     */
    fun parseStatus(json: JSONObject): OperationStatus {
        val head = json.optJSONObject("head")
        return if ((head?.optInt("status", -1) ?: -1) == 1) OperationStatus.OK else OperationStatus.ERROR
    }

    fun parseStatusCode(json: JSONObject): Int {
        val head = json.optJSONObject("head")
        return head?.optInt("status", -1) ?: -1
    }
}
