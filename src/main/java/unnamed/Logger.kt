package unnamed

/**
 * A fun interface, so a lambda can be passed wherever a Logger is expected.
 */
fun interface Logger {
    fun log(tag: String, message: String)
}
