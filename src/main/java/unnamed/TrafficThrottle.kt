package unnamed

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts HTTP requests and failed exchanges between two resets, and tells whether the server asked
 * for TCP (the "tcp" flag of a coordinates reply), in which case TCP requests go over the socket.
 */
object TrafficThrottle {
    private val requests = AtomicInteger()
    private val errors = AtomicInteger()

    fun isThrottled(): Boolean = ServerTime.isTcpEnabled()

    fun recordRequest() {
        requests.incrementAndGet()
    }

    fun recordError() {
        errors.incrementAndGet()
    }

    fun requestCount(): Int = requests.get()

    fun errorCount(): Int = errors.get()

    fun clearCounters() {
        requests.set(0)
        errors.set(0)
    }

    /** Forgets the server's TCP request until the next coordinates reply says it again. */
    fun clearState() {
        ServerTime.setTcpEnabled(false)
    }
}
