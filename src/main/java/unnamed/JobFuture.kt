/*
 * Exposes a coroutine Job as a ListenableFuture by delegating every future method to a
 * ResolvableFuture. The result must be supplied through setResult before the job completes
 * normally. A cancelled job cancels the future, and a failed job fails it with the exception's
 * cause when there is one.
 */
package unnamed

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job

internal class JobFuture<T>(val job: Job, private val underlying: ResolvableFuture<T> = ResolvableFuture.create()) : ListenableFuture<T> {
    init {
        job.invokeOnCompletion {
            if (it == null) {
                // This check throws IllegalArgumentException inside the completion handler if the
                // job finished without setResult having been called.
                require(underlying.isDone)
            } else if (it is CancellationException) {
                // if it was cancelled, cancel it
                underlying.cancel(true)
            } else {
                underlying.setException(it.cause ?: it)
            }
        }
    }

    override fun addListener(listener: Runnable, executor: Executor) {
        underlying.addListener(listener, executor)
    }

    fun setResult(result: T) {
        underlying.set(result)
    }

    override fun cancel(p0: Boolean): Boolean {
        return underlying.cancel(p0)
    }


    override fun isCancelled(): Boolean {
        return underlying.isCancelled()
    }

    override fun isDone(): Boolean {
        return underlying.isDone()
    }

    override fun get(): T {
        return underlying.get()
    }

    override fun get(p0: Long, p1: TimeUnit): T {
        return underlying.get(p0, p1)
    }
}
