/*
 * Hands out one shared CoroutineScope that runs on the Default dispatcher. Its SupervisorJob keeps
 * one child's failure from cancelling the others, and its handler swallows uncaught exceptions.
 * The scope is replaced lazily on the next read of scope once it is no longer active, for example
 * after it was cancelled.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

object CoroutineScopeHolder {
    private var currentScope: CoroutineScope = createScope()

    // Recreates the scope once it is no longer active
    val scope: CoroutineScope
        get() {
            // A cancelled scope would refuse new launches, so callers always get a live one here.
            if (!currentScope.isActive) {
                currentScope = createScope()
            }
            return currentScope
        }

    private fun createScope(): CoroutineScope {
        val context = SupervisorJob() + Dispatchers.Default + ScopeExceptionHandler(CoroutineExceptionHandler)
        return CoroutineScope(context)
    }

    /**
     * It is registered under the standard CoroutineExceptionHandler key so coroutines find it as
     * the context's handler.
     */
    private class ScopeExceptionHandler(key : CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Exceptions of coroutines in this scope are ignored
        }
    }
}
