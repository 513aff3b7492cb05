/*
 * Shows the support conversation as a list that fills from the bottom, with an input line and a
 * send button. Taps on send and on a message go to SupportDialogPresenter. The presenter answers
 * through the MessagesView methods, which change MessageAdapter and keep the newest message in
 * sight. The presenter gets the intent and saved state only after every view, adapter and listener
 * is set up, so its first calls back find them ready.
 */
package ru.seltetia.android.pult.ui.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import moxy.presenter.InjectPresenter
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.mvp.presenter.SupportDialogPresenter
import unnamed.MessageAdapter
import unnamed.MessageModel
import unnamed.MessagesView
import unnamed.ThemedActivity

/**
 * The driver's messages to support: EXTRA_TYPE TYPE_FEEDBACK (write to us) or TYPE_REQUEST_MONEY
 * (a complaint about a payout). A tap on a message that was not sent sends it again.
 */
class SupportDialogActivity : ThemedActivity(), MessagesView {
    @InjectPresenter
    lateinit var presenter: SupportDialogPresenter

    private lateinit var list: RecyclerView
    private lateinit var input: EditText
    private lateinit var adapter: MessageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_dialog)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Any other EXTRA_TYPE, or none at all (getStringExtra then gives null), gets the feedback
        // title.
        setTitle(if (intent.getStringExtra(EXTRA_TYPE) == TYPE_REQUEST_MONEY) R.string.support_title_request_money else R.string.support_title_feedback)
        list = findViewById(R.id.support_messages)
        input = findViewById(R.id.support_input)
        adapter = MessageAdapter(this) { presenter.retryMessage(it) }
        // stackFromEnd keeps a short list against the bottom edge, next to the input, instead of
        // at the top.
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        findViewById<android.view.View>(R.id.support_send).setOnClickListener {
            // The presenter gets the raw text, even an empty string; the field is not emptied
            // here.
            presenter.submitMessage(input.text.toString())
        }
        presenter.readArguments(intent, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Up closes this screen instead of opening a parent activity, and true stops any
            // further handling of the item.
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun addMessages(messages: List<MessageModel>) {
        adapter.setMessages(messages)
        // setMessages replaces the whole list, after which the view jumps to its last item.
        scrollToEnd()
    }

    override fun updateMessageStatus(id: Long, status: MessageModel.MessageStatus) {
        adapter.updateMessageStatus(id, status)
    }

    override fun removeMessage(id: Long) {
        adapter.removeMessage(id)
    }

    /** The presenter calls this once a message is taken for sending: the input line is emptied. */
    override fun clearMessages() {
        input.text.clear()
    }

    override fun showMessage(message: MessageModel) {
        adapter.addMessage(message)
        scrollToEnd()
    }

    private fun scrollToEnd() {
        // The guard skips an empty list, where itemCount - 1 would be -1; with 5 messages it
        // scrolls to position 4.
        if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
    }

    companion object {
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val TYPE_FEEDBACK = "TYPE_FEEDBACK"
        const val TYPE_REQUEST_MONEY = "TYPE_REQUEST_MONEY"
    }
}
