/*
 * Base task that resumes a continuation when run, with a plain value, a stored exception, or the
 * job's cancellation cause. run casts e() to DispatchedContinuation and reads the pending state
 * through j(); g and h split that state into failure and value. The resume is wrapped in
 * thread-context entry and exit. Anything thrown there, or while ticking the task context, goes to
 * handleFatalException.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal abstract class DispatchedTask<in T>(
    @JvmField public var resumeMode: Int
) : Task() {
    abstract fun e(): Continuation<T>

    /**
     * Does nothing by default; run calls it with the taken state and cause just before resuming
     * with that cause.
     */
    open fun c(
        takenState: Any?,
        cause: Throwable?
    ) {
    }

    abstract fun j(): Any?

    open fun g(state: Any?): Throwable? {
        // A FailedResult state yields its cause; any other state, null included, counts as
        // success.
        return (state as? FailedResult)?.cause
    }

    /**
     * The unchecked cast is erased at runtime, so a state of the wrong type fails later, where the
     * value is used, not here.
     */
    open fun <T> h(state: Any?): T {
        return state as T
    }

    fun handleFatalException(
        exception: Throwable?,
        finallyException: Throwable?
    ) {
        // Both null means run finished normally. When both exist, the tick failure is attached as
        // suppressed so neither is lost. cause cannot be null below because of this early return.
        if (exception == null && finallyException == null) return
        if (exception != null && finallyException != null) {
            exception.addSuppressed(finallyException)
        }
        val cause = exception ?: finallyException
        val reason = CoroutineInternalException(
            "Fatal exception in coroutines machinery for $this. " +
                    "Please read KDoc to 'handleFatalException' method and report this incident to maintainers",
            cause!!
        )
        handleCoroutineException(e().context, reason)
    }

    public final override fun run() {
        val taskContext = this.taskContext
        var fatalException: Throwable? = null
        try {
            val delegate = e() as DispatchedContinuation<T>
            val continuation = delegate.e
            val continuationContext = continuation.context
            // Thread context is entered for the continuation and restored when it has been resumed
            val oldValue = enterThreadContext(continuationContext, delegate.g)
            // findUndispatchedCompletion is consulted only when entering returned a real previous
            // state.
            val undispatchedCompletion = if (oldValue !== NO_THREAD_STATE) {
                findUndispatchedCompletion(continuation, continuationContext, oldValue)
            } else {
                null
            }
            try {
                val context = continuation.context
                val state = j()
                val exception = g(state)
                /*
                 * Check whether continuation was originally resumed with an exception.
                 * If so, it dominates cancellation.
                 */
                val job = if (exception == null && resumeMode.isCancellableMode) context[xn1.g0] else null
                // If the job's a() is false, c is notified and the continuation gets i() as its
                // exception instead of the value.
                if (job != null && !job.a()) {
                    val cause = job.i()
                    c(state, cause)
                    continuation.resumeWithException(cause)
                } else {
                    if (exception != null) {
                        continuation.resumeWithException(exception)
                    } else {
                        continuation.resume(h(state))
                    }
                }
            } finally {
                // With an undispatched completion present, releaseThreadContext decides whether
                // the context is restored here; without one it is always restored.
                if (undispatchedCompletion == null || undispatchedCompletion.releaseThreadContext()) {
                    leaveThreadContext(continuationContext, oldValue)
                }
            }
        } catch (e: Throwable) {
            // Any throwable, even from the resume itself, is caught so that the finally block
            // still ticks the task context.
            fatalException = e
        } finally {
            // The tick runs even after a failure. Its own exception is captured rather than
            // thrown, so both can be reported together.
            val result = runCatching { taskContext.tick() }
            handleFatalException(fatalException, result.exceptionOrNull())
        }
    }
}
