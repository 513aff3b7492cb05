/*
 * Resumes a continuation with a result in one of three ways. A DispatchedContinuation is handed to
 * its dispatcher, queued on an unconfined event loop that is already active, or run directly on
 * the current thread with a cancellation check and the thread context swapped in and back out. Any
 * other Continuation is resumed directly with resumeWith.
 */
package unnamed

import kotlin.coroutines.Continuation

internal val UNDEFINED: Symbol = Symbol("UNDEFINED")
@JvmField
internal val REUSABLE_CLAIMED: Symbol = Symbol("REUSABLE_CLAIMED")

internal inline fun <T> Continuation<T>.resumeCancellableWith(
        result: Result<T>,
        noinline onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    when (this) {
        is DispatchedContinuation -> {
            val state = result.toState(onCancellation)
            // When dispatch is needed, the state and the resume mode are stored on the
            // continuation before it is passed to the dispatcher.
            if (dispatcher.isDispatchNeeded(context)) {
                _state = state
                resumeMode = 1 // cancellable resume
                dispatcher.dispatch(context, this)
            } else {
                // No dispatch needed: resume on the current thread's unconfined event loop
                val eventLoop = ThreadLocalEventLoop.eventLoop
                // If this thread is already running an unconfined loop, the continuation is queued
                // on that loop instead of being run here.
                if (eventLoop.isUnconfinedLoopActive) {
                    _state = state
                    resumeMode = 1
                    eventLoop.dispatchUnconfined(this)
                } else {
                    // The use count is raised for the whole direct run and lowered in the finally
                    // block, even when the run throws.
                    eventLoop.incrementUseCount(true)
                    try {
                        val job = context[Job]
                        // If the Job is no longer active, the continuation resumes with the Job's
                        // cancellation exception instead of the given result, and
                        // cancelCompletedResult receives the state first.
                        val cancelled = if (job != null && !job.isActive) {
                            val cause = job.getCancellationException()
                            cancelCompletedResult(state, cause)
                            resumeWith(Result.failure(cause))
                            true
                        } else {
                            false
                        }
                        if (!cancelled) {
                            val delegate = this.continuation
                            val element = this.countOrElement
                            val delegateContext = delegate.context
                            val oldValue = updateThreadContext(delegateContext, element)
                            // The undispatched completion is looked up only when
                            // updateThreadContext returned something other than
                            // NO_THREAD_ELEMENTS.
                            val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                                delegate.updateUndispatchedCompletion(delegateContext, oldValue)
                            } else {
                                null
                            }
                            try {
                                this.continuation.resumeWith(result)
                            } finally {
                                // The old thread context is restored unless an undispatched
                                // completion exists and its clearThreadContext call returns false.
                                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                    restoreThreadContext(delegateContext, oldValue)
                                }
                            }
                        }
                        // Any events queued on the unconfined loop while the continuation ran are
                        // drained here, before the use count is lowered.
                        while (eventLoop.processUnconfinedEvent()) {
                        }
                    } catch (e: Throwable) {
                        // A throwable from the direct run is passed to handleFatalException
                        // instead of reaching the caller.
                        handleFatalException(e, null)
                    } finally {
                        eventLoop.decrementUseCount(true)
                    }
                }
            }
        }
        else -> resumeWith(result)
    }
}
