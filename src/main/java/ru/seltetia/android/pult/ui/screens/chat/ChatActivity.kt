/*
 * Shows one chat thread and forwards every user action to ChatPresenter. The presenter answers
 * through the ChatActivityView methods below to fill the list, switch the loading, empty and error
 * panels, and drive the translation bar. onCreate looks up all views and wires the listeners
 * before calling initChat, since the presenter starts calling back from there. Attachments leave
 * through a popup menu whose item ids double as request codes, and every result is handed to the
 * presenter from onActivityResult.
 */
package ru.seltetia.android.pult.ui.screens.chat

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.activity.FindAddressOnMapActivity
import ru.seltetia.android.pult.ui.activity.camera.FotoapparatActivity
import unnamed.AppConfig
import unnamed.ChatItem
import unnamed.ChatService
import unnamed.ChatActivityView
import unnamed.GeoPoint
import unnamed.MessageListAdapter
import unnamed.PhotoItem
import unnamed.ThemedActivity

/**
 * One chat: EXTRA_CHAT_TYPE_STR CLIENT (with EXTRA_ORDER_ID_LONG), LOGIST or OKK. The presenter
 * drives it; attachments come back through onActivityResult to the presenter.
 */
class ChatActivity : ThemedActivity(), ChatActivityView {
    @InjectPresenter
    lateinit var presenter: ChatPresenter

    private lateinit var list: RecyclerView
    private lateinit var adapter: MessageListAdapter
    private lateinit var input: EditText
    private lateinit var loading: ProgressBar
    private lateinit var emptyView: View
    private lateinit var errorView: View
    private lateinit var errorText: TextView
    private lateinit var retryButton: View
    private lateinit var inputPanel: View
    private lateinit var attachButton: View
    private lateinit var translateBar: View
    private lateinit var translateText: TextView
    private lateinit var translateProgress: View
    private lateinit var translateToggle: CheckBox
    /**
     * Empty until setSupportedMimeTypes runs, so until then the attach menu offers no items.
     */
    private var supportedTypes: Set<ChatService.ContentType> = emptySet()

    /**
     * Every lateinit view is assigned before any listener or the presenter can reach it; a missing
     * id would fail at first use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        list = findViewById(R.id.chat_list)
        input = findViewById(R.id.chat_input)
        loading = findViewById(R.id.chat_loading)
        emptyView = findViewById(R.id.chat_empty)
        errorView = findViewById(R.id.chat_error)
        errorText = findViewById(R.id.chat_error_text)
        retryButton = findViewById(R.id.chat_retry)
        inputPanel = findViewById(R.id.chat_input_panel)
        attachButton = findViewById(R.id.chat_attach)
        translateBar = findViewById(R.id.chat_translate_bar)
        translateText = findViewById(R.id.chat_translate_text)
        translateProgress = findViewById(R.id.chat_translate_progress)
        translateToggle = findViewById(R.id.chat_translate_toggle)

        // Taps on a message go to presenter.showMessage.
        adapter = MessageListAdapter(this) { presenter.showMessage(it) }
        // stackFromEnd fills the list from the bottom, so a short chat sits next to the input
        // panel.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the top of the list older messages are asked for (the OKK chat pages them).
                if (dy < 0 && !recyclerView.canScrollVertically(-1)) presenter.clearHistory()
            }
        })
        findViewById<View>(R.id.chat_send).setOnClickListener {
            // Text is trimmed first, so "  hi " is sent as "hi". The field is cleared only when
            // sendPayload returns true, so rejected text stays for editing.
            if (presenter.sendPayload(input.text.toString().trim())) input.text.clear()
        }
        attachButton.setOnClickListener { showAttachMenu(it) }
        retryButton.setOnClickListener { presenter.clearDraft() }
        translateToggle.setOnClickListener { presenter.toggleMode() }
        translateText.setOnClickListener { presenter.clearDraftHistory() }

        // Called last, once every view and listener exists, because the presenter reads the intent
        // extras and starts calling the view methods from here.
        presenter.initChat(this, intent)
    }

    override fun onResume() {
        super.onResume()
        // Visible and hidden bracket the time the chat is in the foreground. The hidden mark is
        // made before super.onPause.
        presenter.markChatVisible()
    }

    override fun onPause() {
        presenter.markChatHidden()
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up simply finishes the activity, returning to whatever screen started it.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded, including cancelled ones; the request code is the menu item
        // id chosen in showAttachMenu.
        presenter.handleActivityResult(this, requestCode, resultCode, data)
    }

    private fun showAttachMenu(anchor: View) {
        val menu = PopupMenu(this, anchor)
        // Items appear only for supported types, and IMAGE brings both camera and gallery. For
        // example, {TEXT, LOCATION} gives only the location item.
        if (ChatService.ContentType.IMAGE in supportedTypes) {
            menu.menu.add(0, REQUEST_CAMERA, 0, R.string.chat_attach_camera)
            menu.menu.add(0, REQUEST_GALLERY, 1, R.string.chat_attach_gallery)
        }
        if (ChatService.ContentType.LOCATION in supportedTypes) menu.menu.add(0, REQUEST_LOCATION, 2, R.string.chat_attach_location)
        if (ChatService.ContentType.FILE in supportedTypes) menu.menu.add(0, REQUEST_FILE, 3, R.string.chat_attach_file)
        menu.setOnMenuItemClickListener { item ->
            val request = when (item.itemId) {
                REQUEST_CAMERA -> Intent(this, FotoapparatActivity::class.java)
                    .putExtra("EXTRA_FILE_PATH", AppConfig.CacheDirectory.ORDER_DOCS.getFullPath(this))
                REQUEST_GALLERY -> Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                REQUEST_LOCATION -> Intent(this, FindAddressOnMapActivity::class.java)
                else -> Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            }
            open { startActivityForResult(request, item.itemId) }
            // Returning true marks the click as handled.
            true
        }
        menu.show()
    }

    private fun open(action: () -> Unit) {
        try {
            action()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.chat_no_app, Toast.LENGTH_SHORT).show()
        }
    }

    /** RemoveMessageCommand: the message leaves the list (it is being sent again). */
    override fun selectMessage(messageId: Long) {
        adapter.removeById(messageId)
    }

    override fun addMessage(message: ChatItem) {
        adapter.addMessage(message)
        scrollToBottom()
    }

    override fun addMessages(messages: List<ChatItem>) {
        adapter.addMessages(messages)
        scrollToBottom()
    }

    override fun showMessages(messages: List<ChatItem>, scrollToBottom: Boolean) {
        // The adapter receives its own copy of the list.
        adapter.updateMessages(ArrayList(messages))
        if (scrollToBottom) scrollToBottom()
    }

    override fun showLoadingError() {
        loading.visibility = View.GONE
        errorText.setText(R.string.chat_load_error)
        // Both error views share errorView and differ in text and in whether retryButton is shown.
        retryButton.visibility = View.VISIBLE
        errorView.visibility = View.VISIBLE
    }

    /** The presenter says so when the chat can't be had (no order, or refused): no retry then. */
    override fun hideLoadingError() {
        loading.visibility = View.GONE
        errorText.setText(R.string.chat_unavailable)
        retryButton.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    override fun hideLoadingErrorDialog() {
        // Only the panel is hidden; the retry button keeps whatever visibility it last had.
        errorView.visibility = View.GONE
    }

    /** A driver's message that was not sent was tapped: it may be sent again. */
    override fun showLoadingErrorMessage() {
        AlertDialog.Builder(this)
            .setMessage(R.string.chat_resend_question)
            .setPositiveButton(R.string.chat_resend) { _, _ -> presenter.deleteLastMessage() }
            .setNegativeButton(R.string.chat_cancel, null)
            .show()
    }

    override fun showLocation(location: GeoPoint) {
        // The point is given both as coordinates and as a query, so a map app drops a pin there.
        // For example, 1.5, 2.5 becomes "geo:1.5,2.5?q=1.5,2.5".
        val uri = Uri.parse("geo:${location.latitude},${location.longitude}?q=${location.latitude},${location.longitude}")
        open { startActivity(Intent(Intent.ACTION_VIEW, uri)) }
    }

    override fun showAttachmentType(type: ChatService.SenderRole) {
        // The when has no else, so it compiles only while it covers every SenderRole value; a new
        // role needs a title here.
        setTitle(
            when (type) {
                ChatService.SenderRole.CLIENT -> R.string.chat_title_client
                ChatService.SenderRole.LOGIST -> R.string.chat_title_logist
                ChatService.SenderRole.OKK -> R.string.chat_title_okk
            }
        )
    }

    override fun showMessageList() {
        list.visibility = View.VISIBLE
        // Showing the list hides the empty view, but showEmptyState does not hide the list, so
        // hideMessageList must come first.
        emptyView.visibility = View.GONE
    }

    override fun hideMessageList() {
        list.visibility = View.GONE
    }

    override fun showEmptyState() {
        emptyView.visibility = View.VISIBLE
    }

    override fun showEvent(event: PhotoItem) {
        // The full image opens in a plain dialog, and a tap on it closes the dialog.
        val dialog = Dialog(this)
        val image = ImageView(this).apply {
            adjustViewBounds = true
            setImageBitmap(event.image)
            setOnClickListener { dialog.dismiss() }
        }
        dialog.setContentView(image)
        dialog.show()
    }

    override fun showInputField() {
        inputPanel.visibility = View.VISIBLE
    }

    override fun hideInputField() {
        inputPanel.visibility = View.GONE
    }

    override fun showLoadingProgress() {
        loading.visibility = View.VISIBLE
    }

    override fun hideLoadingProgress() {
        loading.visibility = View.GONE
    }

    override fun setSupportedMimeTypes(types: Set<ChatService.ContentType>) {
        supportedTypes = types
        // The button is shown only if some type other than TEXT is supported. For example, {TEXT}
        // hides it and {TEXT, IMAGE} shows it.
        attachButton.visibility = if (types.any { it != ChatService.ContentType.TEXT }) View.VISIBLE else View.GONE
    }

    /** SetTranslateEnabledCommand: whether the client's messages are translated. */
    override fun setSendEnabled(enable: Boolean) {
        // Setting isChecked does not fire the OnClickListener, so this does not call
        // presenter.toggleMode back.
        translateToggle.isChecked = enable
    }

    override fun updateMessage(message: ChatItem) {
        adapter.replaceMessage(message)
    }

    /** InvalidateMessageCommand: the message's text changed (translated), so it is drawn again. */
    override fun deleteMessage(id: Long) {
        adapter.refreshById(id)
    }

    override fun setMaxFileSize(maxFileSizeMb: Long) {
        // The limit is only reported as a toast; toInt keeps the format argument an Int, so 10
        // shows as 10.
        Toast.makeText(this, getString(R.string.chat_file_too_big, maxFileSizeMb.toInt()), Toast.LENGTH_LONG).show()
    }

    override fun scrollToBottom() {
        // Guards the empty list, where the last position would be -1.
        if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
    }

    /** A received file is stored: it is opened by an app that can show it. */
    override fun attachFile(file: File) {
        open {
            try {
                // The authority must match a FileProvider declared for the package. A file outside
                // its configured paths throws IllegalArgumentException, and then only the file
                // name is toasted.
                val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
                // The read grant lets the viewing app open the content URI.
                startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            } catch (e: IllegalArgumentException) {
                Toast.makeText(this, file.name, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun showTranslateState() {
        translateBar.visibility = View.VISIBLE
        // Translation is not needed, so the toggle is hidden and only the note remains.
        translateToggle.visibility = View.GONE
        translateText.setText(R.string.chat_translate_not_needed)
    }

    override fun setTranslateLanguage(lang: String) {
        translateBar.visibility = View.VISIBLE
        // A language means translation is possible, so the toggle becomes available next to the
        // text.
        translateToggle.visibility = View.VISIBLE
        translateText.text = getString(R.string.chat_translate_to, lang)
    }

    override fun showTranslateModelProgress() {
        translateProgress.visibility = View.VISIBLE
    }

    override fun hideTranslateModelProgress() {
        translateProgress.visibility = View.GONE
    }

    /** The models could not be had: a tap on the text tries again. */
    override fun showTranslateModelDownloadFailed() {
        translateBar.visibility = View.VISIBLE
        translateText.setText(R.string.chat_translate_failed)
    }

    /** The models are ready: the download error, if shown, goes (the next refresh sets the text). */
    override fun showTranslateModelError() {
        // Only the failure message is cleared; any other text in the bar stays.
        if (translateText.text == getString(R.string.chat_translate_failed)) translateText.text = ""
    }

    /** Translation was switched off: the client's messages are drawn in their own words again. */
    override fun resetChat() {
        adapter.refreshClientMessages()
    }

    companion object {
        /**
         * The presenter reads these extras from the intent passed to initChat.
         */
        const val EXTRA_CHAT_TYPE_STR = "EXTRA_CHAT_TYPE_STR"
        const val EXTRA_ORDER_ID_LONG = "EXTRA_ORDER_ID_LONG"
        /**
         * These also serve as menu item ids, so all four must stay distinct.
         */
        private const val REQUEST_CAMERA = 110
        private const val REQUEST_GALLERY = 111
        private const val REQUEST_LOCATION = 112
        private const val REQUEST_FILE = 113
    }
}
