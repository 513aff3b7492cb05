package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher

interface CancellableContinuation<in T> : Continuation<T> {
    fun CoroutineDispatcher.resumeWithValue(value: T)

    fun tryResume(value: T, idempotent: Any?, onCancellation: ((cause: Throwable) -> Unit)?): Any?

    fun completeResume(token: Any)

    /**
     * Registers [handler] to be invoked on cancellation of this continuation.
     */
    public fun invokeOnCancellation(handler: (cause: Throwable?) -> Unit)
}
