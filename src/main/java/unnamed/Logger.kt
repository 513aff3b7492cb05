package unnamed

/**
 * The app's log calls; every line goes to [LogManager] (console when debugging, and the log file
 * the admin screen uploads).
 */
object Logger {
    @JvmStatic
    fun logDebug(tag: String?, message: String?) = LogManager.logDebug(tag, message)

    @JvmStatic
    fun log(tag: String?, message: String?) = LogManager.logDebug(tag, message)

    @JvmStatic
    fun d(tag: String?, message: String?) = LogManager.logDebug(tag, message)

    /** "1" or "0", the form flags take in the database. */
    @JvmStatic
    fun boolToString(value: Boolean): String = if (value) "1" else "0"
}
