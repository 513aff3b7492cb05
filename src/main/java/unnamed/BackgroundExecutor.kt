package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work off the main thread. Ordinary tasks run one after another on one thread, in the order
 * they were given (replies and TCP messages are handled in arrival order); heavy tasks, such as
 * decoding map layers, get a thread of their own so that they never hold the others up.
 */
object BackgroundExecutor {

    enum class Priority {
        NORMAL,
        HEAVY
    }

    private val normal: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "background") }
    private val heavy: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "background-heavy") }

    fun execute(task: Runnable) = execute(task, Priority.NORMAL)

    fun execute(task: Runnable, priority: Priority) {
        (if (priority == Priority.HEAVY) heavy else normal).execute(task)
    }
}
