/*
 * Wraps a Future so transformations can be chained. map submits a task to the executor that blocks
 * on the source future and applies the transformer. It returns a new wrapper that shares the same
 * logger and executor.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

open class DeferredResult<T>(
    private val future: Future<T>,
    private val logger: LogSink,
    private val executor: Executor
) {

    companion object {

        fun <T> wrap(
            future: Future<T>,
            logger: LogSink
        ): DeferredResult<T> {
            return DeferredResult(
                future = future,
                logger = logger,
                executor = pendingResultExecutor
            )
        }

    }

    fun <R> map(transformer: (T) -> R): DeferredResult<R> {
        val chainFuture = FutureTask {
            return@FutureTask transformer.invoke(future.get())
        }
        executor.execute(chainFuture)
        return DeferredResult(
            future = chainFuture,
            logger = logger,
            executor = executor
        )
    }

    /**
     * Blocks the calling thread until the wrapped future completes; a failed source surfaces here
     * as the exception thrown by Future.get.
     */
    fun await(): T = future.get()
}
