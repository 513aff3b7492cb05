/*
 * Keeps a process-wide deque of pending encrypted requests, at most one per request type, each
 * tagged with a random transaction id. enqueue and removeRequest change the deque and then call
 * scheduleCheck, which runs a 250 ms repeating timer while requests remain and cancels it once the
 * deque is empty. On each tick, retryOrExpire resends requests that have waited past their
 * timeout. After the third attempt it reports an error and removes them.
 */
package unnamed

import java.util.Random
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.TimeUnit

object RequestsPool {

    private var requests: LinkedBlockingDeque<PendingRequest> = LinkedBlockingDeque()
    private val scheduler: RepeatingTimer = RepeatingTimer()
    private val random = Random()

    // Resends timed-out requests up to three attempts, then drops them
    private val retryOrExpire = {
        val list = ArrayList<Int>()
        for (r in requests) {
            val deltaTime = Math.abs(System.currentTimeMillis() - r.last_send_attempt)
            // The wait is the type timeout plus one second, but never under six seconds: a 2000 ms
            // timeout waits 6000 ms, an 8000 ms timeout waits 9000 ms.
            if (deltaTime > Math.max(r.request.type.timeout + 1000L, 6000L)) {
                // enqueue starts the count at 1, so a request is resent twice before it expires on
                // the next timeout.
                if (r.count_attempt_to_send < 3) {
                    r.last_send_attempt = System.currentTimeMillis()
                    r.count_attempt_to_send++
                    RequestSender.sendRepeated(r.request)
                    logDebug("RequestsPool", "repeat send $r")
                } else {
                    ResponseProcessor.notifyError(r.request.type)
                    list.add(r.trans_id)
                }
            }
        }
        if (list.isNotEmpty()) {
            requests.removeAll { list.contains(it.trans_id) }
            logDebug("RequestsPool", "send timeout, remove $list pool=[${requests.joinToString(", ") { it.toString() }}]")
            scheduleCheck()
        }
    }

    fun enqueue(request: EncryptedRequest): Int {
        if (!request.type.isRetryable || containsRequest(request)) {
            // -1 means nothing was pooled: the type is not retryable, or a request of that type is
            // already pending.
            return -1
        }
        val transId = nextTransactionId()
        requests.addLast(PendingRequest(transId, request, 1))
        scheduleCheck()
        return transId
    }

    fun containsRequest(request: EncryptedRequest): Boolean {
        return requests.any { it.request.type == request.type }
    }

    // Random id in 1..1000 that no pending request uses
    private fun nextTransactionId(): Int {
        var id: Int
        do {
            id = random.nextInt(1000) + 1
        } while (requests.any { it.trans_id == id })
        return id
    }

    // A transaction id of -1 removes every request of the given type
    fun removeRequest(transaction_id: Int, type: RequestType) {
        if (requests.removeAll { if (transaction_id == -1) it.request.type == type else it.trans_id == transaction_id }) {
            scheduleCheck()
        }
    }

    private fun scheduleCheck() {
        if (requests.isEmpty()) {
            scheduler.cancel()
        } else {
            if (!scheduler.isRunning) {
                scheduler.schedule(retryOrExpire, 250, 250, TimeUnit.MILLISECONDS)
            }
        }
    }
}
