package unnamed

/** Tag of an OkHttp request of the chat client: the operation's label and the body sent, for the log. */
class RequestTag(private val label: String, private val details: String) {
    fun label(): String = label

    fun details(): String = details
}
