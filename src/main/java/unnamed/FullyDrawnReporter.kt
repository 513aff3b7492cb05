/*
 * Reports at most once that the screen is fully drawn, then notifies the queued callbacks. All
 * state is guarded by lock. reportRunnable wraps runReport, which calls the report lambda only
 * when nothing is pending and no report has been made yet.
 */
package unnamed

import java.util.concurrent.Executor

class FullyDrawnReporter(private val executor: Executor, private val reportFullyDrawn: () -> Unit) {
    /**
     * Whether fully drawn has been reported.
     */
    private var reported = false
    private var pendingCount = 0
    private val lock = Any()
    private val callbacks = ArrayList<() -> Unit>()

    private var scheduled = false
    private val reportRunnable = Runnable { runReport(this) }

    /**
     * Marks fully drawn as reported, then runs and clears the pending callbacks.
     */
    fun markFullyDrawn() {
        synchronized(lock) {
            reported = true
            // Callbacks run while the lock is held.
            for (callback in callbacks) {
                callback()
            }
            callbacks.clear()
        }
    }

    val isFullyDrawn: Boolean
        get() = synchronized(lock) { reported }

    companion object {
        private fun runReport(reporter: FullyDrawnReporter) {
            synchronized(reporter.lock) {
                reporter.scheduled = false
                if (reporter.pendingCount == 0 && !reporter.reported) {
                    reporter.reportFullyDrawn()
                    // Synchronized blocks are reentrant, so markFullyDrawn can take the lock that
                    // this block already holds.
                    reporter.markFullyDrawn()
                }
            }
        }
    }
}
