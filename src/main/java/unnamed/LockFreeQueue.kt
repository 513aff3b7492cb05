package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Lock-free queue; when the current core cannot take or hand out an element,
 * it is replaced by the next core.
 */
@Suppress("UNCHECKED_CAST")
open class LockFreeQueue<E : Any>(singleConsumer: Boolean) {
    /**
     * Typed as Any so the reflective field updater below can compare-and-set it.
     */
    @Volatile
    private var _cur: Any = LockFreeQueueCore<E>(8, singleConsumer)

    companion object {
        val CUR_UPDATER = AtomicReferenceFieldUpdater.newUpdater (
            LockFreeQueue::class.java,
            Any::class.java,
            "_cur")
    }

    fun size () : Int = (_cur as LockFreeQueueCore<E>).size()

    fun offer (element: E) : Boolean {
        while (true) {
            val cur = CUR_UPDATER[this] as LockFreeQueueCore<E>
            // 0 - added, 1 - switch to the next core and retry, 2 - not added
            when (cur.tryAdd(element)) {
                0 -> return true
                // The swap may fail if another thread already advanced the core. The loop rereads
                // the current core either way.
                1 -> CUR_UPDATER.compareAndSet(this, cur, cur.nextCore())
                2 -> return false
            }
        }
    }

    fun poll () : E? {
        while (true) {
            val cur = CUR_UPDATER[this] as LockFreeQueueCore<E>
            val res = cur.tryRemoveFirst()
            // Any result other than FROZEN is final, including null. FROZEN means retry on the
            // next core.
            if (res !== LockFreeQueueCore.FROZEN) return res as E?
            CUR_UPDATER.compareAndSet(this, cur, cur.nextCore())
        }
    }

    /**
     * Retries on each successive core until one reports that it closed.
     */
    fun close() {
        while (true) {
            val cur = CUR_UPDATER[this] as LockFreeQueueCore<E>
            if (cur.close()) return
            CUR_UPDATER.compareAndSet(this, cur, cur.nextCore())
        }
    }
}
