/*
 * Lets blockedThread wait for this coroutine. joinBlocked loops, parking until H() is true, and q,
 * when called from any other thread, unparks blockedThread so that check runs again. The final
 * state from X() goes through io1.h: a pc0 throws its field a, and anything else is returned as T.
 */
package unnamed

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingCoroutine<T>(
    parentContext: CoroutineContext,
    private val blockedThread: Thread,
    private val eventLoop: gz0?
) : l1<T>(parentContext, true, true) {
    override fun b0(): Boolean = true

    override fun q(state: Any?) {
        // Only another thread can need waking, because the current thread is running and so cannot
        // be parked.
        if (Thread.currentThread() != blockedThread) {
            q1.a()
            LockSupport.unpark(blockedThread)
        }
    }

    // Parks the calling thread, running the event loop, until the coroutine completes
    @Suppress("UNCHECKED_CAST")
    fun joinBlocked(): T {
        q1.a()
        try {
            eventLoop?.i0()
            try {
                while (true) {
                    // Thread.interrupted also clears the flag; the same exception is passed to u
                    // and then thrown.
                    if (Thread.interrupted()) throw InterruptedException().also { u(it) }
                    // With no event loop the park has no timeout; parkNanos may also return early,
                    // which the loop tolerates by checking again.
                    val parkNanos = eventLoop?.m0() ?: Long.MAX_VALUE
                    if (H()) break
                    q1.a()
                    LockSupport.parkNanos(this, parkNanos)
                }
            } finally {
                eventLoop?.b0()
            }
        } finally {
            q1.a()
        }
        val state = io1.h(X())
        (state as? pc0)?.let { throw it.a }

        return state as T
    }
}
