/*
 * Builds and merges coroutine contexts so that CopyableElement entries are copied or merged for a
 * child instead of simply being overwritten. It also walks coroutine stack frames to find an
 * UndispatchedContext that needs the thread context saved. newCoroutineContext delegates to
 * mergeContexts and adds the default dispatcher when no interceptor is present. Both merge
 * functions use containsPreservableElement to take a plain-plus fast path.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

public fun ContextOwner.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = coroutineContext.mergeContexts(context, true)
    // This is an identity check: a merge that yields the default dispatcher itself is returned as
    // is. Otherwise, a context without a ContinuationInterceptor gets the default dispatcher
    // added.
    return if (combined !== DispatcherProvider.defaultDispatcher() && combined[ContinuationInterceptor] == null)
        combined + DispatcherProvider.defaultDispatcher() else combined
}

public fun CoroutineContext.mergeContexts(appendContext: CoroutineContext, copyPreservable: Boolean): CoroutineContext {
    val parentHasPreservable = containsPreservableElement()
    val appendHasPreservable = appendContext.containsPreservableElement()
    if (!parentHasPreservable && !appendHasPreservable) {
        // fast path, nothing to copy _and_ nothing to merge
        return this + appendContext
    }
    var appendRemaining = appendContext
    // copy all elements in the receiver CoroutineContext and subtract
    // an element from the appendContext if there is the element with the same key
    var result = fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
        if (element !is CopyableElement<*>) {
            acc + element
        } else {
            // When a key is on both sides, the receiver's element merges the appended one and the
            // key is removed from appendRemaining, so the final plus does not add it again. For
            // example, receiver {A@K} and append {B@K} give A.mergeForChild(B) once.
            val appendingElement = appendRemaining[element.key]
            if (appendingElement == null) {
                val copy = if (copyPreservable) element.copyForChild() else element
                acc + copy
            } else {
                appendRemaining = appendRemaining.minusKey(element.key)
                @Suppress("UNCHECKED_CAST")
                val merged = (element as CopyableElement<Any>).mergeForChild(appendingElement)
                acc + merged
            }
        }
    }
    if (appendHasPreservable) {
        // do copy preservable elements if any
        appendRemaining = appendRemaining.fold<CoroutineContext>(EmptyCoroutineContext) { acc, element ->
            if (element is CopyableElement<*>) {
                acc + element.copyForChild()
            } else {
                acc + element
            }
        }
    }
    return result + appendRemaining
}

public fun CoroutineContext.mergeContextsNoCopy(appendContext: CoroutineContext): CoroutineContext {
    if (!appendContext.containsPreservableElement()) {
        return this + appendContext
    }
    return mergeContexts(appendContext, false)
}

/**
 * fold visits every element with no early exit, so the cost grows with the size of the context.
 */
public fun CoroutineContext.containsPreservableElement(): Boolean =
    fold(false) { accumulator, element ->
        accumulator || element is CopyableElement<*>
    }

public val CoroutineContext.coroutineName: String?
    get() = null

/**
 * Follows callerFrame links upward and returns the first caller that is an UndispatchedContext. It
 * returns null on reaching a ProbeFrame or the top of the chain.
 */
public tailrec fun CoroutineStackFrame.findUndispatchedCoroutine(): UndispatchedContext<*>? {
    if (this is ProbeFrame) return null
    val caller = callerFrame ?: return null
    return caller as? UndispatchedContext<*> ?: caller.findUndispatchedCoroutine()
}

public fun Continuation<*>.updateUndispatchedCoroutine(context: CoroutineContext, oldValue: Any?): UndispatchedContext<*>? {
    if (this !is CoroutineStackFrame) return null
    if (context[ThreadContextKey] == null) return null // nothing to update

    val undispatched = findUndispatchedCoroutine()
    undispatched?.saveThreadContext(context, oldValue)
    return undispatched
}
