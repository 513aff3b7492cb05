/*
 * Runs operations on an executor, by default a single background thread, and tracks those marked
 * cancellable so that cancelAll can interrupt any that are still queued or running.
 */
package unnamed

import java.util.LinkedList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class PendingTaskManager(private val executor: ExecutorService = Executors.newSingleThreadExecutor()) {
    private val pendingFutures = LinkedList<Future<*>>()

    /**
     * Cancels with interruption, then drops every tracked future.
     */
    fun cancelAll() {
        pendingFutures.filter(this::isPendingTask).forEach { future ->
            future.cancel(true)
        }
        pendingFutures.clear()
    }

    /**
     * Only cancellable operations are tracked, and each submit also prunes futures that are
     * already done or cancelled.
     */
    fun <T> submit(operation: Operation<T>): Future<T> {
        val future = executor.submit(OperationCallable(operation))
        if (operation.cancellable) {
            pendingFutures.add(future)
        }
        removeCompleted()
        return future
    }

    private fun removeCompleted() {
        pendingFutures.removeAll { future -> !isPendingTask(future) }
    }

    private fun isPendingTask(future: Future<*>): Boolean = !future.isCancelled && !future.isDone

    private class OperationCallable<T>(private val operation: Operation<T>) : Callable<T> {
        override fun call(): T = operation.function()
    }

    data class Operation<T>(
        val cancellable: Boolean = false,
        val function: () -> T
    )
}
