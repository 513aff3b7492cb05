package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Keeps the TCP socket in use only while the server answers: requests queued since the last line
 * read count against a limit, and past it TcpSender.submit refuses and HTTP is used.
 */
object TcpStatistics {
    private val unanswered = AtomicInteger()

    @Volatile
    private var limit = 10

    @Volatile
    private var connected = false

    fun isAllowed(): Boolean = unanswered.get() < limit

    fun isConnected(): Boolean = connected

    fun setLimit(value: Int) {
        limit = value
    }

    fun onRequestQueued() {
        unanswered.incrementAndGet()
    }

    fun onRead() {
        unanswered.set(0)
    }

    fun onConnecting() {
        connected = false
    }

    fun onConnected() {
        connected = true
        unanswered.set(0)
    }

    fun onDisconnected() {
        connected = false
    }
}
