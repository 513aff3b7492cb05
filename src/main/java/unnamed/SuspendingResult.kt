/*
 * Coroutine that is also a Deferred. await suspends until the coroutine completes and returns its
 * completion value cast to T.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

open class SuspendingResult<T>(parentContext: CoroutineContext, active: Boolean) :
    AbstractCoroutine<T>(parentContext, true, active), Deferred<T> {

    override suspend fun await(): T {
        return awaitResult(this)
    }

    companion object {

        @Suppress("UNCHECKED_CAST")
        suspend fun <T> awaitResult(coroutine: SuspendingResult<T>): T {
            // The cast is unchecked. Because of type erasure, a value of the wrong type fails only
            // where the caller uses it as T.
            return coroutine.awaitCompletion() as T
        }
    }
}
