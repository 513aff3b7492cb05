package unnamed

/**
 * A sink that drops every message passed to log.
 */
class LogWriter: LogSink {
  override fun log(message: String) {
    // Discards all messages
  }
}
