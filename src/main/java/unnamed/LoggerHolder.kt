package unnamed

/** The log [MapCache] writes to: the app's own ([LogManager]). */
object LoggerHolder {
    val logger: TextLogger? = TextLogger { tag, text -> LogManager.logDebug(tag, text) }

    fun interface TextLogger {
        fun log(tag: String, text: String)
    }
}
