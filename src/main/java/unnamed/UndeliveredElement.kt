/*
 * Runs a handler for an element that was never delivered and wraps anything it throws.
 * handleUndelivered either returns a new wrapper or adds the throw as suppressed to a wrapper
 * passed in. deliverUndelivered passes any resulting wrapper to the context's coroutine exception
 * handling.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public fun <E> ((E) -> Unit).undeliveredHandler(value: E, context: CoroutineContext): (Throwable) -> Unit = { _ ->
    deliverUndelivered(value, context)
}

public fun <E> ((E) -> Unit).deliverUndelivered(value: E, context: CoroutineContext) {
    handleUndelivered(value, null)?.also {
        handleCoroutineException(context, it)
    }
}

public fun <E> ((E) -> Unit).handleUndelivered(value: E, undeliveredElementException: WrappedRuntimeException? = null): WrappedRuntimeException? {
    try {
        this.invoke(value)
    } catch (e: Throwable) {

        // A throw that is the existing wrapper's own cause is not added to it; a fresh wrapper is
        // returned instead.
        if (undeliveredElementException == null || undeliveredElementException.cause == e) {
            return WrappedRuntimeException("Exception in undelivered element handler for $value", e)
        } else {
            undeliveredElementException.addSuppressed(e)
        }
    }
    return undeliveredElementException
}
