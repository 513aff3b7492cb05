/*
 * Sends a coroutine failure to the context's CoroutineExceptionHandler when one is present, and
 * otherwise to the two-argument handleException. If that handler itself throws, both throwables
 * are merged by combineExceptions and the result goes to the same fallback.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

fun CoroutineContext.handleCoroutineException(originalException: Throwable) {
    // do our best to handle exception here if context contains [CoroutineExceptionHandler] element
    try {
        this[CoroutineExceptionHandler]?.let {
            it.handleException(this, originalException)
            return
        }
    } catch (thrownException: Throwable) {
        handleException(this, combineExceptions(originalException, thrownException))
        return
    }
    handleException(this, originalException)
}

fun combineExceptions(originalException: Throwable, thrownException: Throwable): Throwable {
    // Returning the same instance unwrapped matters because a throwable cannot add itself as
    // suppressed.
    if (originalException === thrownException) return originalException
    return RuntimeException("Exception while trying to handle coroutine exception", thrownException).apply {
        addSuppressed(originalException)
    }
}
