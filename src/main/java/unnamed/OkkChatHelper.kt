/*
 * Runs the chat for one order: it signs in through the repository, keeps the conversation in a map
 * keyed by message id, polls for new messages, and sends text, picked files and saved images.
 * Sends, downloads and fetches need a non-empty session id; without one they start a sign-in and
 * give up, and sends return false while a sign-in is running. Network work runs on workScope and
 * view calls are posted to uiScope. messageCounter holds the server's sync counter, which each
 * send and poll passes and replaces from a successful result. New local messages are keyed by that
 * counter plus one.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.util.Calendar
import java.util.Collections
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OkkChatHelper(
    private val orderId: Long,
    private val view: ChatView,
    private val repository: ApiClient,
    private val filesStorage: FileCache
) : ChatService {
    companion object {
        /**
         * 5 * 1024 * 1024 = 5,242,880 bytes; picked files and saved images larger than this are
         * refused before anything is stored or sent.
         */
        private const val MSG_MAX_SIZE = (5 * 1024 * 1024).toLong()
    }

    private val TAG = "OKKChat"

    // Errors of background work are swallowed by an empty handler
    private val workScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, _ -> })
    /**
     * Main-dispatcher scope that background work uses for its view calls.
     */
    private val uiScope = MainScope()

    /**
     * The one polling loop; startPolling checks this job so that repeated starts do not launch a
     * second loop.
     */
    private var pollJob: Job? = null

    private var sessionId: String? = null
    private var messageCounter: Int = 0

    private val supportedTypes = setOf(ChatService.ContentType.TEXT, ChatService.ContentType.IMAGE, ChatService.ContentType.FILE)

    /**
     * Set before the sign-in request and cleared when it returns, so callers skip duplicate
     * sign-ins; Volatile makes the background write visible to other threads.
     */
    @Volatile
    private var authInProgress = false

    @Volatile
    private var loadingPrevious = false

    private var lastIndex: Int = -1

    /**
     * Holds the chat title taken from okkUserName; polls compare against it so the title is
     * redrawn only when it changes.
     */
    private var cursor: String = ""

    // Polls and sign-ins rebuild it on workScope while the UI reads and copies it.
    private val messages = Collections.synchronizedMap(mutableMapOf<Long, ChatItem>())

    override fun getChatId(): String = "OKK"

    /**
     * Returns the map's live values view, not a copy, so it reflects later inserts and clears.
     */
    override fun getMessages(): Collection<ChatItem> = messages.values

    override fun getMessage(id: Long): ChatItem? = messages[id]

    override fun getMessageTypes(): Set<ChatService.ContentType> = supportedTypes

    override fun clearDraft() {
        start()
    }

    override fun clearHistory() {
        // Only text notes are reset; other item kinds are left unchanged.
        messages.values.forEach { (it as? NoteItem)?.reset() }
        System.currentTimeMillis()
    }

    override fun setMessageFileId(id: Long, fileId: String) {
        if (authInProgress) return
        val sessionIdValue = sessionId
        if (sessionIdValue.isNullOrEmpty()) {
            authenticate()
            return
        }

        workScope.launch {
            try {
                val item = messages[id] as? StoredFile ?: return@launch
                // The selected flag marks a download in progress, so a second call for the same
                // item returns here while one is running.
                if (item.selected) return@launch

                item.selected = true
                uiScope.launch { view.updateMessage(item) }

                val downloadedFile = repository.downloadFile(sessionIdValue, fileId)
                // A null download leaves file null after the flag is cleared.
                val cachedFile = downloadedFile?.let { filesStorage.storeCachedFile(fileId, it) }

                item.selected = false
                item.file = cachedFile
                uiScope.launch { view.updateMessage(item) }
            } catch (e: Throwable) {
                // download failures are ignored
            }
        }
    }

    override fun sendText(text: String): Boolean {
        if (authInProgress) return false
        val sessionId = sessionId
        if (sessionId.isNullOrEmpty()) {
            authenticate()
            return false
        }

        // If messageCounter is 41, the new note is keyed 42; it goes into the map before the
        // server replies so that updateStatus can find it by this key later.
        val syncId = messageCounter + 1L
        logDebug(TAG, "send_msg $syncId")
        val time = Calendar.getInstance()
        val message = NoteItem(text, syncId, time, MessageType.TEXT, UserRole.DRIVER, SendStatus.SENDING)
        messages[syncId] = message
        view.addMessage(message)

        workScope.launch {
            // Reads messageCounter when the coroutine runs, and on success replaces it with the
            // syncId the server returns.
            val result = repository.sendMessage(sessionId, 0, text, 0, time, messageCounter)
            if (result.isOk()) {
                messageCounter = result.syncId
                logDebug(TAG, "send_msg OK $syncId")
                updateStatus(syncId, SendStatus.SENT)
            } else if (result.okkStatus == -3) {
                authenticate()
            } else {
                logDebug(TAG, "send_msg ERROR $syncId")
                updateStatus(syncId, SendStatus.ERROR)
            }
        }

        return true
    }

    override fun sendFile(context: Context, uri: Uri): Boolean {
        if (authInProgress) return false
        val sessionId = sessionId
        if (sessionId.isNullOrEmpty()) {
            authenticate()
            return false
        }

        val syncId = messageCounter + 1L
        logDebug(TAG, "send_msg $syncId")

        // The bytes are read first; if reading gives null, the call returns false before any
        // message is added.
        val bytes = UriReader.readBytes(uri, context) ?: return false

        var fileName: String? = null
        var fileSize: Long? = null
        // Name and size come from the content resolver's OpenableColumns; a null cursor leaves the
        // name null, which makes the call return false below.
        val cursor: Cursor? = context.contentResolver.query(uri, null, null, null, null)
        cursor?.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
            it.moveToFirst()
            fileName = it.getString(nameIndex)
            fileSize = it.getLong(sizeIndex)
        }

        val name = fileName
        // A missing size counts as 0 for the limit; a size of 6,000,000 is over 5,242,880 and is
        // refused.
        if (name == null || (fileSize ?: 0L) > MSG_MAX_SIZE) {
            return false
        }

        val time = Calendar.getInstance()

        // The extension is the text after the last dot: "report.pdf" gives "pdf", and a name with
        // no dot gives "".
        val message = StoredFile(null, name, name, fileSize!!, name.substringAfterLast('.', ""), syncId, time, MessageType.FILE, UserRole.DRIVER, SendStatus.SENDING)
        messages[syncId] = message
        uiScope.launch { view.addMessage(message) }

        workScope.launch {
            val result = repository.sendFileBytes(sessionId, 0, name, bytes, 2, time, messageCounter)
            if (result.isOk()) {
                messageCounter = result.syncId
                logDebug(TAG, "send_msg SENT $syncId")
                updateStatus(syncId, SendStatus.SENT)
            } else if (result.okkStatus == -3) {
                authenticate()
            } else {
                logDebug(TAG, "send_msg NOT_SENT $syncId")
                updateStatus(syncId, SendStatus.ERROR)
            }
        }

        return true
    }

    override fun sendLocation(location: GeoPoint): Boolean = false

    /**
     * Only the driver's own text notes are handled; the note is removed and its text passed to
     * sendText, which adds it again as a new SENDING entry keyed messageCounter + 1.
     */
    override fun deleteMessage(id: Long) {
        val msg = messages[id]
        if (msg != null && msg is NoteItem && msg.owner == UserRole.DRIVER) {
            view.removeMessage(msg.id)
            messages.remove(msg.id)
            sendText(msg.text)
        }
    }

    override fun saveImage(file: File, bitmap: Bitmap?): Boolean {
        if (authInProgress) return false
        val sessionId = sessionId
        if (sessionId.isNullOrEmpty()) {
            authenticate()
            return false
        }

        // The length is checked before a key is taken or the view is touched.
        if (file.length() > MSG_MAX_SIZE) return false

        val syncId = messageCounter + 1L
        logDebug(TAG, "send_msg $syncId")

        val time = Calendar.getInstance()

        val message = StoredFile(file, file.name, file.name, file.length(), file.extension, syncId, time, MessageType.FILE, UserRole.DRIVER, SendStatus.SENDING)
        messages[syncId] = message
        uiScope.launch { view.addMessage(message) }

        workScope.launch {
            val result = repository.sendFile(sessionId, 0, file, 1, time, messageCounter)
            if (result.isOk()) {
                messageCounter = result.syncId
                logDebug(TAG, "send_msg SENT $syncId")
                updateStatus(syncId, SendStatus.SENT)
            } else if (result.okkStatus == -3) {
                authenticate()
            } else {
                logDebug(TAG, "send_msg NOT_SENT $syncId")
                updateStatus(syncId, SendStatus.ERROR)
            }
        }

        return true
    }

    /**
     * Signs in when there is no session; otherwise it resumes polling, which authenticate also
     * starts once it succeeds.
     */
    override fun start() {
        val sessionIdValue = sessionId
        if (sessionIdValue.isNullOrEmpty())
            authenticate()
        else
            startPolling()
    }

    override fun stop() {
        cancelPolling()
    }

    private fun startPolling() {
        // isActive != true covers both a null job and a job that has finished or been cancelled by
        // stop.
        if (pollJob?.isActive != true) {
            pollJob = workScope.launch {
                // The first poll comes 5 seconds after start and later ones every 10 seconds until
                // the job is cancelled.
                delay(5_000)
                while (isActive) {
                    // checkNewMessages launches its own coroutine, so each tick fires a request
                    // without waiting for its reply.
                    checkNewMessages()
                    delay(10_000)
                }
            }
        }
    }

    private fun cancelPolling() {
        pollJob?.cancel()
    }

    private fun authenticate() {
        if (authInProgress) return
        authInProgress = true
        logDebug(TAG, "auth")

        uiScope.launch { view.hideProgress() }

        workScope.launch {
            val response = repository.authDriver(orderId, 2)
            // The flag is cleared before the result is checked, so after a failed sign-in the next
            // call can try again.
            authInProgress = false

            if (response.isOk()) {
                sessionId = response.token
                messageCounter = response.syncId
                cursor = response.okkUserName

                // Clearing and then refilling replaces the whole conversation with the server's
                // list, which drops local entries still waiting for a reply.
                messages.clear()

                if (response.messages.isNotEmpty()) {
                    for (message in response.messages)
                        messages[message.id] = message
                }

                uiScope.launch {
                    view.showLoading()
                    // toList hands the view a snapshot, so later background writes to the map do
                    // not change the list it is drawing.
                    view.showMessages(messages.values.toList(), true, false)
                    view.showTitle(cursor)
                }

                startPolling()
            } else
                uiScope.launch { view.showError(ChatView.ChatError.CHAT_UNAVAILABLE) }
        }
    }

    private fun checkNewMessages() {
        val sessionIdValue = sessionId
        if (sessionIdValue.isNullOrEmpty()) {
            authenticate()
            return
        }

        logDebug(TAG, "check_new_messages $messageCounter")
        workScope.launch {
            // Passes the current counter; returned messages overwrite entries that have the same
            // id and add the rest.
            val response = repository.loadMessages(sessionIdValue, 0, messageCounter)
            if (response.isOk()) {
                messageCounter = response.syncId
                if (response.messages.isNotEmpty()) {
                    for (message in response.messages)
                        messages[message.id] = message

                    uiScope.launch {
                        view.showMessages(messages.values.toList(), true, true)
                        // The title is compared and updated on the main thread, and only when the
                        // returned name differs.
                        if (response.okkUserName != cursor) {
                            cursor = response.okkUserName
                            view.showTitle(cursor)
                        }
                    }
                }
            }
        }
    }

    fun loadPreviousMessages() {
        if (loadingPrevious) return
        val sessionIdValue = sessionId
        if (sessionIdValue.isNullOrEmpty()) {
            authenticate()
            return
        }

        val minMsgId = messages.keys.min()
        if (minMsgId > 1) {
            loadingPrevious = true
            // A smallest id of 25 gives index 15; a smallest id of 6 gives max(-4, 0) = 0. This
            // runs only when the smallest key is above 1.
            val index = maxOf(minMsgId - 10, 0L).toInt()
            logDebug(TAG, "load_prev_messages $index")
            workScope.launch {
                val response = repository.loadMessages(sessionIdValue, 0, index)
                if (response.isOk() && response.messages.isNotEmpty()) {
                    // Fetched items go in first and the existing map is put over them, so current
                    // entries win on equal ids and older ones come first in insertion order.
                    val items = mutableMapOf<Long, ChatItem>()

                    for (item in response.messages)
                        items[item.id] = item

                    items.putAll(messages)

                    // The map is a val shared with readers, so it is cleared and refilled in place
                    // instead of being replaced.
                    messages.clear()
                    messages.putAll(items)

                    uiScope.launch { view.showMessages(messages.values.toList(), false, false) }
                }
                // Reset whether or not the response succeeded, so later calls can load again.
                loadingPrevious = false
            }
        }
    }

    private fun updateStatus(id: Long, sendStatus: SendStatus) {
        uiScope.launch {
            // Runs on the main thread and changes only the driver's own items; if a sign-in has
            // cleared the entry, nothing happens.
            val msg = messages[id]
            if (msg != null && msg.owner == UserRole.DRIVER) {
                msg.state = sendStatus
                view.updateMessage(msg)
            }
        }
    }
}
