/*
 * Starts suspend lambdas that take a receiver by calling them directly as two-argument functions
 * with the continuation. startCoroutine reports the outcome through the continuation.
 * runBlockAndResume hands a synchronous result back to its caller, or returns COROUTINE_SUSPENDED
 * while the result is still pending.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Runs the block in the calling thread with the completion's thread context installed
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).startCoroutine(
    receiver: R,
    completion: Continuation<T>
) {
    val continuation = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val o = context.updateThreadContext(null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, continuation)
        } finally {
            // This runs in finally so the thread context is reset even when the block throws.
            context.restoreThreadContext(o)
        }
    } catch (error: Throwable) {
        // A synchronous throw becomes a failed resume instead of propagating to the caller.
        continuation.resumeWith(Result.failure(error))
        return
    }

    if (value !== COROUTINE_SUSPENDED) {
        continuation.resumeWith(Result.success(value as T))
    }
}

@Suppress("UNCHECKED_CAST")
internal fun <T, R> ResumableContinuation<T>.runBlockAndResume(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val o = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (error: Throwable) {
        // Wrapping the error lets tryCompleteWith handle a throw like any other outcome.
        FailedResult(error)
    }

    if (o !== COROUTINE_SUSPENDED) {
        val result = tryCompleteWith(o)
        return when {
            result === CoroutineOutcome.WAITING -> {
                COROUTINE_SUSPENDED
            }
            result is FailedResult -> {
                throw result.cause
            }
            else -> {
                CoroutineOutcome.unboxState(result)
            }
        }
    } else {
        return COROUTINE_SUSPENDED
    }
}
