/*
 * Wraps a continuation so that, when the coroutine has no CoroutineDispatcher, the caller's thread
 * context is saved in a per-thread slot and restored on resume. resumeInContext switches to the
 * delegate's thread context around delegate.resumeWith. Afterwards it restores the previous
 * context, unless the undispatched completion reports that its saved context was already used up
 * on this thread.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

internal class UndispatchedContext<in T>(context: CoroutineContext, uCont: Continuation<T>) : ResumableContinuation<T>(if (context[ThreadContextKey] == null) context.plus(ThreadContextKey) else context, uCont) {
    @Volatile
    private var threadLocalIsSet = false
    private val threadLocalValue = ThreadLocal<Pair<CoroutineContext, Any?>?>()
    init {
        // Without a dispatcher the coroutine runs on the caller's thread, so the thread context is saved for restoring later
        if (uCont.context[ContinuationInterceptor] !is CoroutineDispatcher) {
            // The thread context is entered and left at once only to get the previous value, which
            // is then kept for resumeInContext.
            val oldValue = updateThreadContext(context, null)
            restoreThreadContext(context, oldValue)
            saveThreadContext(context, oldValue)
        }
    }
    override fun resumeInContext(state: Any?) {
        if (threadLocalIsSet) {
            // Restore the thread context saved for this coroutine
            val value = threadLocalValue.get()
            if (value != null) {
                restoreThreadContext(value.first, value.second)
            }
            threadLocalValue.remove()
        }
        val result = recoverResult(state, delegate)
        val context = delegate.context
        var undispatchedCompletion: UndispatchedContext<*>? = null
        val oldValue = updateThreadContext(context, null)
        if (oldValue !== NO_THREAD_ELEMENTS) {
            undispatchedCompletion = delegate.updateUndispatchedCompletion(context, oldValue)
        }
        try {
            delegate.resumeWith(result)
        } finally {
            // Restores unless the completion reports that its saved context was already used up on
            // this thread.
            if (undispatchedCompletion == null || undispatchedCompletion.shouldRestoreContext()) {
                restoreThreadContext(context, oldValue)
            }
        }
    }
    fun shouldRestoreContext(): Boolean {
        // Returns false only when a value was saved once but this thread's slot is now empty. The
        // slot is cleared in either case.
        val result = !threadLocalIsSet || threadLocalValue.get() != null
        threadLocalValue.remove()
        return result
    }
    fun saveThreadContext(context: CoroutineContext, oldValue: Any?) {
        threadLocalIsSet = true
        threadLocalValue.set(context to oldValue)
    }
}
