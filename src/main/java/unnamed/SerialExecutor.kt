/*
 * Runs submitted tasks one at a time, in submission order, on the wrapped executor.
 */
package unnamed

import java.util.ArrayDeque
import java.util.concurrent.Executor

class SerialExecutor(private val executor: Executor): Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var activeTask: Runnable? = null
    private val lock = Any()

    override fun execute(command: Runnable) {
        synchronized(lock) {
            // Each task schedules the next in finally, so a throwing task still lets the queue
            // drain; activeTask stays set until the queue empties.
            tasks.offer(Runnable {
                try {
                    command.run()
                } finally {
                    scheduleNext()
                }
            })
            if (activeTask == null) {
                scheduleNext()
            }
        }
    }

    private fun scheduleNext() {
        synchronized(lock) {
            activeTask = tasks.poll()
            if (activeTask != null) {
                executor.execute(activeTask)
            }
        }
    }

}
