/*
 * Keeps an in-memory list of messages loaded from AppDatabase, ordered unread first and then
 * newest first, and runs a multi-select mode for deleting messages or selecting them by type.
 * subscribe registers for read events and NEW_MESSAGES responses, then reloads; unsubscribe
 * removes both. Every change ends in sortMessages, which rebuilds the order, reports the unread
 * count to OrdersCounter and refreshes the view. Selection lives in each SelectableMessage's flag
 * plus selectionMode: a long click enters it, and deselecting the last message, back press or
 * delete leaves it.
 */
package ru.seltetia.android.pult.mvp.presenter

import android.os.Handler
import android.os.Looper
import java.util.Collections
import moxy.InjectViewState
import moxy.MvpPresenter
import unnamed.ApiEndpoint
import unnamed.WorkStatusManager
import unnamed.AppDatabase
import unnamed.Message
import unnamed.MessageListResult
import unnamed.MessageListView
import unnamed.StatusBase
import unnamed.TransactionCallbacks

@InjectViewState
class MessagesPresenter : MvpPresenter<MessageListView>(),
    TransactionCallbacks.TransactionCallback,
    AppDatabase.MessageDao.MessageReadListener {
    val handler = Handler(Looper.getMainLooper())
    /**
     * The wrapper synchronizes each single call; the loops and filters that iterate it here are
     * not covered by that lock.
     */
    val messages = Collections.synchronizedCollection(ArrayList<SelectableMessage>())

    /**
     * While true, clicks toggle selection instead of opening messages.
     */
    var selectionMode = false

    fun subscribe() {
        AppDatabase.MessageDao.MessageReadListeners.register(this)
        TransactionCallbacks.register(this, ApiEndpoint.NEW_MESSAGES)
        reloadMessages()
    }

    fun unsubscribe() {
        AppDatabase.MessageDao.MessageReadListeners.unregister(this)
        TransactionCallbacks.unregister(this)
    }

    override fun onResponse(type: ApiEndpoint, response: StatusBase) {
        if (response is MessageListResult) {
            // Messages from the response are appended and resorted; any other response type
            // reloads everything from the database.
            messages.addAll(response.messages.map { SelectableMessage(it) })
            sortMessages()
        } else {
            reloadMessages()
        }
    }

    override fun onError(type: ApiEndpoint) {
    }

    override fun onMessageRead(id: Long) {
        // Only the in-memory flag changes here; the resort is posted so the view update runs on
        // the main thread.
        messages.firstOrNull{ it.message.id == id }?.let {
            it.message.read = true
        }
        handler.post { sortMessages() }
    }

    fun onBackPressed() {
        exitSelectionMode()
    }

    fun deleteSelected() {
        if (selectionMode) {
            // Outside selection mode nothing is deleted; only the clear and resort below run.
            val selectedIds = messages
                .filter { it.selected }
                .map { it.message.id }
                .toHashSet()

            messages.removeAll { it.message.id in selectedIds }

            AppDatabase.MessageDao.deleteMessages(selectedIds)
        }
        clearSelection()
        sortMessages()
    }

    fun markTypeRead(type: String) {
        applyReadState(type, false)
    }

    fun markTypeReadOnly(type: String) {
        applyReadState(type, true)
    }

    fun onMessageClicked(message: Message) {
        if (selectionMode) {
            toggleSelection(message.id)
        } else {
            // Only unread messages are marked read in the database and opened by id; every message
            // is then shown.
            if (!message.read) {
                AppDatabase.MessageDao.markMessageRead(message.id)
                viewState.openMessage(message.id.toInt())
            }
            viewState.showMessage(message)
        }
    }

    fun onMessageLongClicked(message: Message) {
        if (!selectionMode) {
            enterSelectionMode()
            // Entering sets the count to 0, and the toggle makes it 1.
            toggleSelection(message.id)
        }
    }

    fun clearSelection() {
        messages.forEach { it.selected = false }
        selectionMode = false
        viewState.exitSelectMode()
        viewState.hideToolbar()
        viewState.hideTabs()
    }

    fun enterSelectionMode() {
        selectionMode = true
        viewState.enterSelectMode()
        viewState.showToolbar()
        viewState.showTabs()
        viewState.updateCount(0)
    }

    /**
     * Returns whether selection mode was active.
     */
    fun exitSelectionMode(): Boolean {
        if (selectionMode) {
            clearSelection()
            return true
        }
        return false
    }

    fun reloadMessages() {
        messages.clear()
        messages.addAll(AppDatabase.MessageDao.getAllMessages().map { SelectableMessage(it) })
        sortMessages()
    }

    fun filterByType(type: String): List<SelectableMessage> {
        if (messages.isEmpty()) {
            return emptyList()
        }
        val result: MutableList<SelectableMessage> = ArrayList()
        for (m in messages) {
            // Types other than the two constants match every message.
            if (matchesType(type, m)) {
                result.add(m)
            }
        }
        return result
    }

    fun sortMessages() {
        if (messages.isEmpty()) {
            WorkStatusManager.OrdersCounter.updateUnreadMessages(0L)
        } else {
            val unread: MutableList<SelectableMessage> = ArrayList()
            val read: MutableList<SelectableMessage> = ArrayList()
            for (m in messages) {
                if (m.message.read) {
                    read.add(m)
                } else {
                    unread.add(m)
                }
            }
            // Newest messages first
            if (read.size > 1) {
                read.sortWith(compareByDescending<SelectableMessage> { it.message.date.time })
            }
            if (unread.size > 1) {
                unread.sortWith(compareByDescending<SelectableMessage> { it.message.date.time })
            }
            // Refilled in place, so the same collection object is kept.
            messages.clear()
            messages.addAll(unread)
            messages.addAll(read)
            WorkStatusManager.OrdersCounter.updateUnreadMessages(unread.size.toLong())
        }
        // Called whether or not the list is empty.
        viewState.showEmptyState()
    }

    /**
     * markTypeRead selects every message of the type; markTypeReadOnly selects only the read ones
     * and deselects unread ones. Messages outside the type keep their flags but are not counted.
     */
    fun applyReadState(type: String, onlyRead: Boolean) {
        if (!selectionMode) {
            return
        }
        val selectedIds = HashSet<Long>()
        val filtered = messages.filter { matchesType(type, it) }
        for (sm in filtered) {
            if (onlyRead && sm.message.read != onlyRead) {
                sm.selected = false
            } else {
                sm.selected = true
                selectedIds.add(sm.message.id)
            }
        }
        viewState.updateCount(selectedIds.size)
        viewState.selectMessages(selectedIds)
    }

    fun toggleSelection(messageId: Long) {
        // The selected id set is rebuilt in one pass; deselecting the last selected message
        // empties it, and clearSelection then leaves selection mode.
        val selectedIds = HashSet<Long>()
        for (sm in messages) {
            if (sm.message.id == messageId) {
                sm.selected = !sm.selected
            }
            if (sm.selected) {
                selectedIds.add(sm.message.id)
            }
        }
        viewState.updateCount(selectedIds.size)
        viewState.selectMessages(selectedIds)
        if (selectedIds.isEmpty()) {
            clearSelection()
        }
    }

    fun matchesType(type: String, it: SelectableMessage): Boolean {
        // Important means the message has formatting; default means it has none.
        return if (type == TYPE_IMPORTANT) {
            it.message.hasFormatting
        } else if (type == TYPE_DEFAULT) {
            !it.message.hasFormatting
        } else {
            true
        }
    }

    class SelectableMessage(val message: Message, var selected: Boolean = false)

    companion object {
        const val TYPE_IMPORTANT: String = "TYPE_IMPORTANT"
        const val TYPE_DEFAULT: String = "TYPE_DEFAULT"
    }
}
