package unnamed

/**
 * Chat screen contract; messages are CalendarEvent objects and are removed by Long id.
 */
interface ChatView {
    fun showMessages(list: List<CalendarEvent>, scrollToBottom: Boolean, hasNewMessages: Boolean)

    fun showHistory(list: List<CalendarEvent>)

    fun addMessage(msg: CalendarEvent)

    fun removeMessage(id: Long)

    fun updateMessage(msg: CalendarEvent)

    fun showLoading()

    fun showTitle(name: String)

    fun showError(error: ChatError)

    fun showNewMessage(msg: CalendarEvent)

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
