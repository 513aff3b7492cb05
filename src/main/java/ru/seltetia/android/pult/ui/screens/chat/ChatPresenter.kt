/*
 * Runs an order chat screen: it builds a ChatService from the launching intent, passes that
 * service's callbacks (messages, history, progress, errors) on to the Moxy view state, and turns
 * activity results into file, photo or location sends. It also runs an optional translation of
 * client notes through a Translator, using a three-value mode (idle, active, read-only) that
 * controls the send button. The mode is saved per chat id in AppSettings on destroy and restored
 * in initChat. initChat must build chatHelper before onFirstViewAttach starts it. Methods such as
 * sendPayload and showMessage use chatHelper without checking that it exists. Translation runs
 * from refreshMessages to language identification and back through onSourceLangDetected, then for
 * each note into translate and onTranslated or onTranslateFailed.
 */
package ru.seltetia.android.pult.ui.screens.chat

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import moxy.InjectViewState
import moxy.MvpPresenter
import ru.seltetia.android.pult.application.PultApp
import unnamed.AppInjector
import unnamed.AppSettings
import unnamed.ApiClient
import unnamed.BitmapUtils
import unnamed.ChatItem
import unnamed.ChatService
import unnamed.ChatView
import unnamed.ChatActivityView
import unnamed.DriverHome
import unnamed.FileCache
import unnamed.GeoPoint
import unnamed.LogistOrderTask
import unnamed.LocaleManager
import unnamed.NoteItem
import unnamed.NotificationHelper
import unnamed.OkkChatHelper
import unnamed.PhotoItem
import unnamed.SoundPlayer
import unnamed.SoundRepository
import unnamed.SendStatus
import unnamed.StoredFile
import unnamed.Translator
import unnamed.UserRole
import unnamed.LocatedEvent
import unnamed.WorkStatusManager

@InjectViewState
class ChatPresenter : MvpPresenter<ChatActivityView>(), Translator.TranslatorListener,
    ChatView {
    /**
     * These values live in the companion, so every ChatPresenter instance shares them and they
     * outlive any one presenter; only this class can write them.
     */
    companion object {
        var chatType: ChatService.SenderRole = ChatService.SenderRole.CLIENT
            private set
        /**
         * 0 means no order was passed, and onFirstViewAttach treats a CLIENT chat with orderId 0
         * as unavailable.
         */
        var orderId: Long = 0L
            private set
        var isChatVisible: Boolean = false
            private set
    }

    /**
     * The mode values are stored in AppSettings per chat id, so renumbering them would misread
     * saved modes; only modeActive enables sending.
     */
    private val modeIdle = 0
    private val modeActive = 1
    private val modeReadOnly = 2
    private val logTag = "DrChat"
    private var initialized = false
    private lateinit var chatHelper: ChatService
    private var pendingSend: Boolean = false
    @Inject
    lateinit var okkChatRepository: unnamed.ApiClient
    @Inject
    lateinit var filesStorage: unnamed.FileCache
    /**
     * Passes this presenter as the listener, so translation results come back through
     * onTranslated, onTranslateFailed and the other listener overrides below.
     */
    private val chatSession = unnamed.Translator(PultApp.getAppContext(), this)
    private var mode = modeIdle
    @JvmField
    var context: android.content.Context? = null
    /**
     * -1 means no message has been opened yet; deleteLastMessage does nothing until showMessage
     * sets it.
     */
    private var lastMessageId: Long = -1
    /**
     * SupervisorJob keeps one failed photo job from cancelling the others, IO runs the bitmap work
     * off the main thread, and ExceptionHandler drops any uncaught failure; onDestroy cancels the
     * whole scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + ExceptionHandler(CoroutineExceptionHandler.Key)
    )

    /**
     * Injection runs at construction, so okkChatRepository and filesStorage are set before
     * initChat may pass them to OkkChatHelper.
     */
    init {
        AppInjector.getAppComponent().getPresenterComponent().inject(this)
    }

    /**
     * Reads the saved mode for this chat id (default idle); the target language comes from the
     * global setting or, if that is missing, from the resolved locale. A source language is
     * restored only when the saved mode is active.
     */
    private fun restoreState() {
        setMode(unnamed.AppSettings.chatTranslationMode.getIntOrDefault(chatHelper.getChatId(), modeIdle))
        chatSession.targetLang =
            unnamed.AppSettings.chatTranslationGlobalTargetLang.getOrDefault(null)
                ?: unnamed.LocaleManager.resolveLanguage().code

        if (mode == modeActive) {
            val lang: String? = unnamed.AppSettings.chatTranslationSourceLang.getStringOrDefault(chatHelper.getChatId(), null)

            if (!lang.isNullOrEmpty()) {
                chatSession.sourceLang = lang
            }
        }
    }

    /**
     * For a non-empty list, refreshMessages runs after display so that newly arrived client notes
     * go into translation; the sound plays only when the service reports new messages.
     */
    override fun showMessages(list: List<unnamed.ChatItem>, scrollToBottom: Boolean, hasNewMessages: Boolean) {
        if (list.isEmpty()) {
            viewState.hideMessageList()
            viewState.showEmptyState()
        } else {
            viewState.showMessageList()
            viewState.showMessages(list, scrollToBottom)
            viewState.hideLoadingProgress()
            refreshMessages()

            if (hasNewMessages) {
                unnamed.SoundPlayer.playSound(SoundRepository.SoundKind.NEW_CHAT_MESSAGE)
            }
        }
    }

    /**
     * Only active mode stores languages. The source language is also marked in
     * chatTranslationGlobalTranslateFromLang, and refreshMessages later reads that mark to switch
     * idle chats into active mode. The mode itself is saved in every case.
     */
    private fun saveState() {
        if (mode == modeActive) {
            val lang = chatSession.sourceLang
            val targetLang = chatSession.targetLang

            if (!lang.isNullOrEmpty()) {
                unnamed.AppSettings.chatTranslationSourceLang.putString(chatHelper.getChatId(), lang)
                unnamed.AppSettings.chatTranslationGlobalTranslateFromLang.putBoolean(lang!!, true)
            }

            if (!targetLang.isNullOrEmpty()) {
                unnamed.AppSettings.chatTranslationGlobalTargetLang.setValue(targetLang)
            }
        }

        unnamed.AppSettings.chatTranslationMode.putInt(chatHelper.getChatId(), mode)
    }

    override fun onTranslatorReady() {
        viewState.hideTranslateModelProgress()
        viewState.showTranslateModelError()
        refreshMessages()
    }

    /**
     * Creates the target directory when it is missing and names the file after the current time in
     * milliseconds with a .jpg suffix.
     */
    private fun createImageFile(context: Context): File {
        val dir = File(unnamed.AppConfig.CacheDirectory.ORDER_DOCS.getFullPath(context)).apply {
            if (!exists()) mkdirs()
        }
        val fileName = System.currentTimeMillis().toString() + ".jpg"

        return File(dir, fileName)
    }

    fun handleActivityResult(context: android.content.Context, requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        when (requestCode) {
            // Sends a file only when the result is OK, the intent exists, EXTRA_RESULT equals
            // "RESULT_OK" and the path points to an existing file; runCatching swallows any error
            // from sendFile.
            110 -> {
                if (resultCode != android.app.Activity.RESULT_OK || data == null) {
                    return
                }

                val otpSid = data.getStringExtra("EXTRA_RESULT")
                if (otpSid != "RESULT_OK") return
                val resultFilePath = data.getStringExtra("RESULT_FILE_PATH") ?: return

                runCatching {
                    File(resultFilePath).takeIf { it.exists() }?.let {
                        sendFile(it, null)
                    }
                }
            }
            // Reads a DriverHome parcelable and sends only its location.
            112 -> {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    val data: DriverHome? = data?.getParcelableExtra("EXTRA_OBJECT")
                    if (data != null) {
                        sendLocation(data.location)
                    }
                }
            }
            // Decoding, EXIF rotation and compression to at most 130 KB run on the IO scope. A
            // null decode ends the job without sending, and the file is sent only if
            // saveCompressed reports success.
            111 -> {
                if (resultCode == android.app.Activity.RESULT_OK && data != null) {
                    coroutineScope.launch {
                        runCatching {
                            val file: File = createImageFile(context)
                            var bitmap = BitmapUtils.decodeBitmapFromIntent(context, data) ?: return@launch

                            data.data?.let { uri ->
                                bitmap = unnamed.BitmapUtils.rotateBitmapByExif(context, bitmap, uri)
                            }

                            if (BitmapUtils.saveCompressed(file, bitmap, maxSizeKb = 130)) {
                                sendFile(file, bitmap)
                            }
                        }
                    }
                }
            }
            // This branch does not check resultCode; any returned URI goes to attachFile, and its
            // Boolean result is ignored.
            113 -> {
                data?.data?.let { photoUri ->
                    attachFile(context, photoUri)
                }
            }
        }
    }

    /**
     * Runs once per presenter. If the chat type extra is missing, chatHelper stays uninitialized
     * and chatType keeps whatever value an earlier presenter left in the companion; valueOf throws
     * on an unknown name.
     */
    fun initChat(context: android.content.Context, intent: android.content.Intent?) {
        if (!initialized) {
            initialized = true

            orderId = intent?.getLongExtra("EXTRA_ORDER_ID_LONG", 0L) ?: 0L
            var idStr: String? = intent?.getStringExtra("EXTRA_CHAT_TYPE_STR")
            if (!idStr.isNullOrEmpty()) {
                val newType = ChatService.SenderRole.valueOf(idStr)
                chatType = newType

                chatHelper = when (newType) {
                    ChatService.SenderRole.OKK -> unnamed.OkkChatHelper(orderId, this, okkChatRepository, filesStorage)
                    ChatService.SenderRole.CLIENT -> unnamed.ClientOrderRequest(orderId, this)
                    ChatService.SenderRole.LOGIST -> unnamed.LogistOrderTask(this)
                }

                viewState.setSupportedMimeTypes(chatHelper.getSupportedTypes())
            }

            // A LOGIST chat cancels notification id 0 and resets the logist unread counter, while
            // a CLIENT chat uses orderId.toInt() as the notification id.
            when (chatType) {
                ChatService.SenderRole.OKK -> {
                }
                ChatService.SenderRole.LOGIST -> {
                    unnamed.NotificationHelper.cancel(context, NotificationHelper.NotificationCategory.CHAT_LOGIST_MESSAGES, 0)
                    unnamed.WorkStatusManager.OrdersCounter.updateNewLogistChatMessages(0)
                }
                ChatService.SenderRole.CLIENT -> {
                    unnamed.NotificationHelper.cancel(context, NotificationHelper.NotificationCategory.CHAT_CLIENT_MESSAGES, orderId.toInt())
                }
            }

            // restoreState reads the chat id from chatHelper, so it is skipped when no helper was
            // built.
            if (::chatHelper.isInitialized) {
                restoreState()
            }
        }
    }

    /**
     * The when branches are checked in order. A driver's message in ERROR state shows the loading
     * error first, except for a PhotoItem with no file or a StoredFile. For example, a driver
     * PhotoItem in ERROR with a null file falls through to showEvent.
     */
    fun showMessage(id: Long) {
        val message = chatHelper.getMessage(id) ?: return

        lastMessageId = message.id

        when {
            message.owner == unnamed.UserRole.DRIVER &&
            message.state == unnamed.SendStatus.ERROR &&
            (message !is unnamed.PhotoItem || message.file != null) &&
            message !is unnamed.StoredFile -> viewState.showLoadingErrorMessage()

            message is unnamed.LocatedEvent -> viewState.showLocation(message.location)

            message is unnamed.PhotoItem -> viewState.showEvent(message)

            message is unnamed.StoredFile -> {
                val file = message.file
                // When no local copy exists, the helper is asked to fetch the file by fileId;
                // otherwise the view opens it directly.
                if (file == null) {
                    chatHelper.setMessageFileId(message.id, message.fileId)
                } else {
                    viewState.attachFile(file)
                }
            }
        }
    }

    override fun showHistory(list: List<unnamed.ChatItem>) {
        viewState.showMessageList()
        viewState.hideLoadingProgress()
        viewState.addMessages(list)
    }

    fun deleteLastMessage() {
        if (lastMessageId >= 0) {
            chatHelper.deleteMessage(lastMessageId)
        }
    }

    /**
     * Reads the size column of the content URI and rejects anything over 5 * 1024 * 1024 =
     * 5,242,880 bytes. If the query returns null, there is no size check and the URI goes straight
     * to the helper.
     */
    fun attachFile(context: Context, uri: Uri): Boolean {
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val columnIndex = cursor.getColumnIndex(android.provider.OpenableColumns.SIZE)
            cursor.moveToFirst()
            if (cursor.getLong(columnIndex) > 5 * 1024 * 1024) {
                viewState.setMaxFileSize(5)
                return false
            }
        }

        return chatHelper.sendFile(context, uri)
    }

    /**
     * Only OkkChatHelper gets the 5 MiB limit here; other helpers receive the file through
     * saveImage regardless of size.
     */
    private fun sendFile(file: File, bitmap: Bitmap?): Boolean {
        val helper = chatHelper
        return when {
            helper is OkkChatHelper && file.length() > 5 * 1024 * 1024 -> {
                viewState.setMaxFileSize(5)
                false
            }
            else -> helper.saveImage(file, bitmap)
        }
    }

    /**
     * Stopping the helper and saving state need chatHelper, so both run only when initChat built
     * it.
     */
    override fun onDestroy() {
        super.onDestroy()
        isChatVisible = false
        coroutineScope.cancel()
        if (::chatHelper.isInitialized) {
            chatHelper.stop()
            saveState()
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // A CLIENT chat needs a non-zero orderId to start; other types start whenever a helper
        // exists.
        if (::chatHelper.isInitialized && (chatType != ChatService.SenderRole.CLIENT || orderId != 0L)) {
            viewState.showAttachmentType(chatType)
            chatHelper.start()
        } else {
            viewState.hideLoadingError()
        }
    }

    override fun addMessage(msg: unnamed.ChatItem) {
        viewState.showMessageList()
        viewState.hideLoadingProgress()
        viewState.addMessage(msg)
    }

    fun sendPayload(data: String): Boolean {
        return chatHelper.sendText(data)
    }

    override fun onSourceLangDetected(lang_code: String) {
        pendingSend = false

        refreshMessages()
    }

    /**
     * Does nothing when the mode is unchanged, so setSendEnabled is called only on a real
     * transition.
     */
    fun setMode(newMode: Int) {
        if (mode != newMode) {
            mode = newMode

            viewState.setSendEnabled(mode == modeActive)
        }
    }

    override fun onTranslated(id: String, text: String) {
        updateMessageStatus(id, true, text)
    }

    /**
     * Turning translation on refreshes so pending client notes get translated; turning it off
     * clears the helper's history and resets the chat view.
     */
    fun setActiveMode(active: Boolean) {
        if (active) {
            if (mode != modeActive) {
                setMode(modeActive)
                refreshMessages()
            }
        } else if (mode == modeActive) {
            setMode(modeIdle)

            chatHelper.clearHistory()

            viewState.resetChat()
        }
    }

    override fun updateMessage(msg: unnamed.ChatItem) {
        viewState.showMessageList()
        viewState.hideLoadingProgress()
        viewState.updateMessage(msg)
    }

    /**
     * id is the string passed to translate, so non-numeric ids and non-NoteItem messages are
     * ignored. A failure resets checked and flagged, for example onTranslateFailed("42") leaves
     * note 42 with both false, so the next active refresh sends it again.
     */
    private fun updateMessageStatus(id: String, approved: Boolean, editedText: String?): Unit {
        val longId = id.toLongOrNull() ?: return

        val noteItem = chatHelper.getMessage(longId) as? unnamed.NoteItem

        noteItem?.apply {
            checked = approved
            flagged = approved

            if (approved && editedText != null) {
                comment = editedText
            }
            viewState.deleteMessage(longId)
        }
    }

    override fun showLoading() {
        viewState.hideLoadingErrorDialog()
        viewState.showInputField()
    }

    override fun onTranslateFailed(id: String) {
        updateMessageStatus(id, false, null)
    }

    /**
     * The steps run in order: read-only stops at once; equal source and target switch to
     * read-only; without languages, all client note texts are joined by spaces and sent to
     * language identification; idle auto-activates if the source language was marked globally;
     * active translates client notes that are neither checked nor flagged; finally the target
     * language's display name is shown.
     */
    fun refreshMessages() {
        if (mode == modeReadOnly) {
            viewState.showTranslateState()
            return
        }

        if (chatSession.hasLanguages() && chatSession.sourceLang == chatSession.targetLang) {
            setMode(modeReadOnly)
            viewState.showTranslateState()
            return
        }

        if (!chatSession.hasLanguages()) {
            val clientMessages = chatHelper.getMessages()
                .filterIsInstance<unnamed.NoteItem>()
                .filter { it.owner == unnamed.UserRole.CLIENT }

            if (clientMessages.isEmpty()) return
            sendText(clientMessages.joinToString(" ", transform = MessageTextMapper))

            return
        }

        if (mode == modeIdle) {
            chatSession.sourceLang?.let { lang ->
                if (unnamed.AppSettings.chatTranslationGlobalTranslateFromLang.getBooleanOrDefault(lang, false)) {
                    setMode(modeActive)
                }
            }
        }

        if (mode == modeActive) {
            val editableMessages = chatHelper.getMessages()
                .filterIsInstance<unnamed.NoteItem>()
                .filter { it.owner == unnamed.UserRole.CLIENT && !it.checked && !it.flagged }

            if (editableMessages.isNotEmpty()) {
                sendMessages(editableMessages)
            }
        }

        val t_lang = chatSession.targetLang
        if (!t_lang.isNullOrEmpty()) {
            // Locale.displayLanguage names the language in the device locale, e.g. "de" becomes
            // "German" on an English device.
            val displayLang = Locale(t_lang).displayLanguage
            viewState.setTranslateLanguage(displayLang)
        }
    }

    /**
     * From idle or read-only this switches to active; from active it switches to idle.
     */
    fun toggleMode() {
        setActiveMode(mode != modeActive)
    }

    override fun showTitle(name: String) {
        // no-op
    }

    /**
     * CHAT_UNAVAILABLE hides the loading error, and every other error shows it.
     */
    override fun showError(error: ChatView.ChatError) {
        viewState.hideLoadingErrorDialog()

        if (error == ChatView.ChatError.CHAT_UNAVAILABLE) {
            viewState.hideLoadingError()
        } else {
            viewState.showLoadingError()
        }
    }

    /**
     * flagged is set before translate so a refresh during translation does not send the same note
     * twice. When languages are known but models are not ready, only ensureTranslator is called
     * and the note waits for a later refresh.
     */
    private fun sendMessage(item: unnamed.NoteItem) {
        setMode(modeActive)

        when {
            chatSession.modelsReady -> {
                item.flagged = true

                chatSession.translate(item.id.toString(), item.text)
            }
            !chatSession.hasLanguages() -> sendText(item.text)
            else -> chatSession.ensureTranslator()
        }
    }

    override fun showNewMessage(msg: unnamed.ChatItem) {
        viewState.addMessage(msg)
    }

    override fun onModelsError() {
        viewState.hideTranslateModelProgress()
        viewState.showTranslateModelDownloadFailed()
    }

    private fun sendMessages(messages: Collection<unnamed.ChatItem>) {
        messages.filterIsInstance<unnamed.NoteItem>().takeUnless { it.isEmpty() }?.forEach { sendMessage(it) }
    }

    override fun hideProgress() {
        viewState.hideLoadingProgress()
        viewState.showLoadingProgress()
        viewState.hideMessageList()
        viewState.hideInputField()
    }

    private fun sendText(text: String) {
        // Empty text is ignored. pendingSend stays set until onSourceLangDetected or onSourceLangUndefined clears it.
        if (text.isNotEmpty()) {
            pendingSend = true

            chatSession.identifyLanguage(text)
        }
    }

    override fun showProgress() {
        viewState.showMessageList()
        viewState.hideLoadingProgress()
    }

    /**
     * Only OkkChatHelper supports loadPreviousMessages; the call is ignored for other helpers.
     */
    fun clearHistory() {
        chatHelper.let { helper ->
            if (helper is unnamed.OkkChatHelper) {
                helper.loadPreviousMessages()
            }
        }
    }

    override fun onDownloadStarted() {
        viewState.showTranslateModelProgress()
    }

    /**
     * Sets the companion flag that onDestroy and markChatHidden clear.
     */
    fun markChatVisible() {
        isChatVisible = true
    }

    fun markChatHidden() {
        isChatVisible = false
    }

    override fun onSourceLangUndefined() {
        pendingSend = false
    }

    fun clearDraft() {
        chatHelper.clearDraft()
    }

    /**
     * Only calls ensureTranslator; it does not touch chatHelper.
     */
    fun clearDraftHistory() {
        chatSession.ensureTranslator()
    }

    private fun sendLocation(location: unnamed.GeoPoint): Boolean =
        chatHelper.sendLocation(location)

    /**
     * Forwards the id to the view's selectMessage.
     */
    override fun removeMessage(id: Long) {
        viewState.selectMessage(id)
    }
}
