package unnamed

import kotlin.coroutines.Continuation

internal fun <T> DispatchedTask<T>.dispatch(mode: Int) {
    val delegate = this.delegate
    // mode 4 requests undispatched execution
    val undispatched = mode == 4
    // Dispatches directly only if the requested and stored cancellable modes agree; otherwise it
    // resumes through the delegate.
    if (!undispatched && delegate is DispatchedContinuation<*> && mode.isCancellableMode == resumeMode.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = (delegate as DispatchedContinuation<*>).dispatcher
        val context = (delegate as DispatchedContinuation<*>).context
        if (dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, this)
        } else {
            // When the dispatcher declines dispatch, the task runs on the current thread through
            // the unconfined event loop.
            resumeUnconfined()
        }
    } else {
        // delegate is not a DispatchedContinuation, the cancellable modes differ,
        // or undispatched mode was requested
        resume(delegate, undispatched)
    }
}

internal fun <T> DispatchedTask<T>.resume(delegate: Continuation<T>, undispatched: Boolean) {
    val state = takeState()
    val exception = getExceptionalResult(state)
    val result = if (exception != null) Result.failure<T>(exception) else Result.success<T>(getSuccessfulResult(state))
    if (undispatched) {
        delegate as DispatchedContinuation<T>
        val continuation = delegate.continuation
        val countOrElement = delegate.countOrElement
        val context = continuation.context
        // install the thread context of the continuation while it is resumed in place
        val oldValue = updateThreadContext(context, countOrElement)
        // A completion may take over clearing the thread context; it is restored here only when
        // none exists or clearThreadContext returns true.
        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) continuation.updateUndispatchedCompletion(context, oldValue) else null
        try {
            delegate.continuation.resumeWith(result)
        } finally {
            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    } else {
        delegate.resumeWith(result)
    }
}

// modes 1 and 2 are cancellable, mode 2 is also reusable
internal val Int.isCancellableMode get() = this == 1 || this == 2
internal val Int.isReusableMode get() = this == 2

private inline fun <T> DispatchedTask<T>.runUnconfinedEventLoop(
    eventLoop: EventLoop,
    block: ()->Unit
) {
    // The use count is raised before the block and lowered in finally, so the loop counts as
    // active for nested resumes even if the block throws.
    eventLoop.incrementUseCount(unconfined = true)
    try {
        block()
        while (true) {
            // break when all unconfined continuations where executed
            if (!eventLoop.processUnconfinedEvent()) break
        }
    } catch (e: Throwable) {
        // Failures are routed to handleFatalException instead of propagating to the caller.
        handleFatalException(e, null)
    } finally {
        eventLoop.decrementUseCount(unconfined = true)
    }
}

private fun <T> DispatchedTask<T>.resumeUnconfined() {
    val eventLoop = ThreadLocalEventLoop.eventLoop
    // Queueing onto an active loop keeps nested unconfined resumes from growing the stack.
    if (eventLoop.isUnconfinedLoopActive) {
        // When unconfined loop is active -- dispatch continuation for execution through the loop
        eventLoop.dispatchUnconfined(this)
    } else {
        // Otherwise, run unconfined loop
        runUnconfinedEventLoop(eventLoop) {
            resume(delegate, true)
        }
    }
}
