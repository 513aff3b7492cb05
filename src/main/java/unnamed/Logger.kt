package unnamed

/**
 * A fun interface, so a lambda can be passed wherever a Logger is expected.
 * The companion holds the app's log calls; every line goes to [LogManager] (console when
 * debugging, and the log file the admin screen uploads).
 */
fun interface Logger {
    fun log(tag: String, message: String)

    /** The app's own logger: passed as `Logger` where a Logger is expected. */
    companion object : Logger {
        @JvmStatic
        fun logDebug(tag: String?, message: String?) = LogManager.logDebug(tag, message)

        override fun log(tag: String, message: String) = LogManager.logDebug(tag, message)

        @JvmStatic
        fun d(tag: String?, message: String?) = LogManager.logDebug(tag, message)

        /** WorkManager's form of a log tag ("WM-" and at most 20 characters of [tag]). */
        @JvmStatic
        fun tagWithPrefix(tag: String): String = Logger2.createTag(tag)

        /** WorkManager's logger. */
        val instance: Logger2 get() = Logger2.getInstance()

        /** "1" or "0", the form flags take in the database. */
        @JvmStatic
        fun boolToString(value: Boolean): String = if (value) "1" else "0"
    }
}
