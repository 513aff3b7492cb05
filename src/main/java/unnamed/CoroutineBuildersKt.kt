/*
 * Provides coroutine builders. async and launch merge the given context into the scope's context,
 * pick a lazy or an already-active coroutine object by the start mode, start it with the block,
 * and return that object as the handle. withContext merges contexts, checks for cancellation, then
 * takes one of three paths. If the context is unchanged, the block runs in place. If the
 * dispatcher is the same, it runs undispatched with the thread context swapped in. Otherwise it is
 * dispatched through the new interceptor.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

fun <T> CoroutineScope.async(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> T
): Deferred<T>{
    val newContext = newCoroutineContext(context)
    // A lazy start gets an object that keeps the block so it can be run later; otherwise the
    // coroutine is created active and the block is passed only to startWith.
    val coroutine = if (start.isLazy)
        LazySuspendingResult(newContext, block) else
        SuspendingResult(newContext, active = true)
    coroutine.startWith(start, coroutine, block)
    return coroutine
}

fun CoroutineScope.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
): ComponentParent {
    val newContext = newCoroutineContext(context)
    val coroutine = if (start.isLazy)
        BlockCoroutine(newContext, block) else
        ErrorHandlingJob(newContext, active = true)
    coroutine.startWith(start, coroutine, block)
    return coroutine
}

suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    suspendCoroutineUninterceptedOrReturn { uCont ->
        // compute the new context
        val oldContext = uCont.context
        val newContext = oldContext.mergeContextsNoCopy(context)
        // always check for cancellation of new context
        newContext.ensureContextActive()
        // FAST PATH #1 -- new context is the same as the old one
        if (newContext === oldContext) {
            val coroutine = ScopedCoroutine(newContext, uCont)
            return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
        }
        // FAST PATH #2 -- the new dispatcher is the same as the old one
        if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
            val coroutine = UndispatchedContext(newContext, uCont)
            val threadContext = coroutine.context
            // Thread-context elements of the new context are installed for the undispatched run
            // and restored in finally, even when the block throws or suspends.
            val originalContext = updateThreadContext(threadContext, null)
            try {
                return@suspendCoroutineUninterceptedOrReturn coroutine.startUndispatchedOrReturn(coroutine, block)
            } finally {
                restoreThreadContext(threadContext, originalContext)
            }
        }
        // SLOW PATH -- use new dispatcher
        val coroutine = ProbeFrame(newContext, uCont)
        block.startCoroutineCancellable(coroutine, coroutine)
        coroutine.getResult()
    }
