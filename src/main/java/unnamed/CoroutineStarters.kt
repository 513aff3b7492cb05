/*
 * Helpers that start a coroutine through its interceptor with a cancellable resume and, if
 * starting throws, fail the completion with that exception and rethrow it.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted


private fun resumeWithException(completion: Continuation<*>, exception: Throwable) {
    completion.resumeWith(Result.failure(exception))
    // Rethrows after resuming so the caller also sees the failure.
    throw exception
}


fun Continuation<Unit>.startCoroutineUninterceptedCancellable(fatalCompletion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(fatalCompletion, e)
    }
}

fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
        receiver: R, completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
) =
        try {
            // Builds the coroutine from the suspend lambda and its receiver, then wraps it with
            // the context's interceptor before the first cancellable resume; onCancellation is
            // passed through unchanged.
            val probeCompletion =
                    createCoroutineUnintercepted(
                            receiver, completion
                    ).intercepted()
            probeCompletion.resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
