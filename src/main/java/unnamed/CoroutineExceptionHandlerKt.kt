/*
 * Passes a coroutine failure to every registered provider, then always reports the failure itself
 * as uncaught.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal fun CoroutineContext.handleException(
    exception: Throwable
) {
    PluginRegistry.providers.forEach {
        try {
            // A provider that throws does not stop the others: its throwable is combined with the
            // original and reported as uncaught.
            it.handleException(
                context = this,
                exception = exception
            )
        } catch (t: Throwable) {
            PluginRegistry.dispatchUncaught(
                CoroutineExceptionUtils.combineExceptions(
                    originalException = exception,
                    thrownException = t
                )
            )
        }
    }

    // Attaches this context as a suppressed exception before the final report; any throwable from
    // addSuppressed is swallowed so the dispatch still happens.
    try {
        exception.addSuppressed(CoroutineException(this))
    } catch (e: Throwable) {
        // Ignore
    }
    PluginRegistry.dispatchUncaught(exception)
}
