/*
 * Runs a support chat of one type, feedback or money request, chosen from the launching intent.
 * Messages are held in the messages list, stored through AppDatabase.SupportMessageDao and shown
 * in the view. submitMessage saves a new message and sendMessage sends it; when the request
 * finishes, its status is updated in all three places. Incoming messages arrive through the
 * NEW_MESSAGES callback, registered on first view attach and removed in onDestroy.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.content.Intent
import android.os.Bundle
import java.util.Calendar
import java.util.concurrent.TimeUnit
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.AppDatabase
import unnamed.BaseResponse
import unnamed.Message
import unnamed.MessageListResult
import unnamed.MessageModel
import unnamed.MessageType2
import unnamed.MessagesView
import unnamed.PultRequests
import unnamed.RequestSender
import unnamed.RequestType
import unnamed.StatusError
import unnamed.TransactionCallbacks
import unnamed.WorkStatusManager

@InjectViewState
class SupportDialogPresenter : MvpPresenter<MessagesView>(), TransactionCallbacks.TransactionCallback {
    /**
     * In-memory copy of the chat, kept in the order messages were added; entries are found by
     * messageId.
     */
    var messages = ArrayList<MessageModel>()
    /**
     * Chat type: it filters incoming messages, picks the send request and tags stored messages.
     */
    var requestType = MessageType2.FEEDBACK

    override fun onResponse(type: RequestType, response: BaseResponse) {
        // Only incoming messages of the current type are appended, each as a SENT model dated now
        // with a last flag of false. The type is marked read in the database after each one.
        if (response is MessageListResult) {
            val received = ArrayList<Message>()
            for (message in response.messages) {
                if (message.type == requestType) {
                    received.add(message)
                }
            }
            for (message in received) {
                val model = MessageModel(message.id, message.data, Calendar.getInstance(), MessageModel.MessageStatus.SENT, requestType, false)
                messages.add(model)
                viewState.showMessage(model)
                AppDatabase.SupportMessageDao.markSupportMessagesRead(requestType)
            }
        }
    }

    fun loadMessages() {
        messages.addAll(AppDatabase.SupportMessageDao.getSupportMessages(requestType))
        // Own messages stuck in sending for over a minute are marked as not sent
        for (message in messages) {
            if (message.isOwnMessage && message.status == MessageModel.MessageStatus.SENDING) {
                // For example, an own SENDING message saved 90 seconds ago is past the 60000 ms
                // limit and becomes NOT_SENT; one saved 30 seconds ago stays SENDING.
                if (System.currentTimeMillis() - message.date.timeInMillis > TimeUnit.MINUTES.toMillis(1)) {
                    message.status = MessageModel.MessageStatus.NOT_SENT
                    AppDatabase.SupportMessageDao.updateSupportStatus(message.messageId, MessageModel.MessageStatus.NOT_SENT)
                }
            }
        }
        viewState.addMessages(messages)
        AppDatabase.SupportMessageDao.markSupportMessagesRead(requestType)
        // The unread support count is reset to zero once the chat has been loaded.
        WorkStatusManager.OrdersCounter.updateUnreadSupportMessages(0)
    }

    fun readArguments(intent: Intent?, savedInstanceState: Bundle?) {
        // When savedInstanceState is not null, both the type lookup and the load are skipped, and
        // requestType and messages keep whatever the presenter already holds.
        if (savedInstanceState == null) {
            val type = intent?.getStringExtra("EXTRA_TYPE")
            // Any extra other than TYPE_REQUEST_MONEY, including a missing one, gives FEEDBACK.
            requestType = if (type == "TYPE_REQUEST_MONEY") MessageType2.REQUEST_MONEY else MessageType2.FEEDBACK
            loadMessages()
        }
    }

    /**
     * Only own messages with NOT_SENT status are retried. The old copy is removed from memory, the
     * database and the view, and the same model is stored again and resent with SENDING status.
     */
    fun retryMessage(id: Long) {
        val message = messages.find { msg -> msg.messageId == id }
        if (message == null || !message.isOwnMessage || message.status != MessageModel.MessageStatus.NOT_SENT) {
            return
        }
        // Removal from memory has to come first, because sendMessage adds the model back to the
        // list and the view.
        messages.removeAll { it.messageId == message.messageId }
        AppDatabase.SupportMessageDao.deleteSupportMessages(setOf(message.messageId))
        viewState.removeMessage(message.messageId)
        message.status = MessageModel.MessageStatus.SENDING
        // The model takes the id returned by the save, so later status updates go to the new row.
        message.messageId = AppDatabase.SupportMessageDao.saveSupportMessage(message)
        sendMessage(message)
    }

    /**
     * Appends the model to the list and the view and calls clearMessages. It then sends the text
     * as a complaint for REQUEST_MONEY and as feedback otherwise. The callback object is bound to
     * this one message and uses its current messageId.
     */
    fun sendMessage(message: MessageModel) {
        messages.add(message)
        viewState.showMessage(message)
        viewState.clearMessages()
        RequestSender.sendRepeated(
            if (requestType == MessageType2.REQUEST_MONEY) PultRequests.SupportApi.sendComplaint(message.text)
            else PultRequests.SupportApi.sendFeedback(message.text),
            object : TransactionCallbacks.TransactionCallback {
                // A failed request marks the message NOT_SENT in the database and the view, which
                // lets retryMessage accept it.
                override fun onError(type: RequestType) {
                    message.status = MessageModel.MessageStatus.NOT_SENT
                    AppDatabase.SupportMessageDao.updateSupportStatus(message.messageId, message.status)
                    viewState.updateMessageStatus(message.messageId, message.status)
                }

                override fun onResponse(type: RequestType, response: BaseResponse) {
                    message.status = if (response is StatusError) MessageModel.MessageStatus.SENT else MessageModel.MessageStatus.NOT_SENT
                    AppDatabase.SupportMessageDao.updateSupportStatus(message.messageId, message.status)
                    viewState.updateMessageStatus(message.messageId, message.status)
                }
            }
        )
    }

    /**
     * Empty text is ignored. A new message is built as SENDING with id 0, takes the id returned by
     * the save and is then sent.
     */
    fun submitMessage(message: String) {
        if (message.isNotEmpty()) {
            val messageModel = MessageModel(0, message, Calendar.getInstance(), MessageModel.MessageStatus.SENDING, requestType)
            messageModel.messageId = AppDatabase.SupportMessageDao.saveSupportMessage(messageModel)
            sendMessage(messageModel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TransactionCallbacks.unregister(this)
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        TransactionCallbacks.register(this, RequestType.NEW_MESSAGES)
    }

    /**
     * Errors for NEW_MESSAGES are ignored.
     */
    override fun onError(type: RequestType) {}
}
