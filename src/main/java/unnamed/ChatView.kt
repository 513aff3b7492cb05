package unnamed

/**
 * Chat screen contract; messages are ChatItem objects and are removed by Long id.
 */
interface ChatView {
    fun showMessages(list: List<ChatItem>, scrollToBottom: Boolean, hasNewMessages: Boolean)

    fun showHistory(list: List<ChatItem>)

    fun addMessage(msg: ChatItem)

    fun removeMessage(id: Long)

    fun updateMessage(msg: ChatItem)

    fun showLoading()

    fun showTitle(name: String)

    fun showError(error: ChatError)

    fun showNewMessage(msg: ChatItem)

    fun hideProgress()

    fun showProgress()

    /**
     * Error kinds passed to showError.
     */
    enum class ChatError {
        NO_CONNECTION,
        CHAT_UNAVAILABLE
    }
}
