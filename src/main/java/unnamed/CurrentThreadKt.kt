/*
 * Wraps whichever thread calls this in a ThreadHolder, typed as gz0.
 */
package unnamed

internal fun createCurrentThreadDispatcher(): gz0 =
    ThreadHolder(Thread.currentThread())
