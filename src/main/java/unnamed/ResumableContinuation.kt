/*
 * Continuation wrapper for a scoped coroutine that hands its final state back to the caller's
 * continuation, either directly or through the caller's dispatcher.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.JvmField

internal open class ResumableContinuation<T>(
    context: CoroutineContext,
    uCont: Continuation<T>
) : CoroutineBase<T>(context, true, true), CoroutineStackFrame {
    @JvmField
    val continuation: Continuation<T> = uCont

    override fun afterResume(state: Any?) {
        val continuation = this.continuation

        // Resumes the caller in place, without dispatching.
        continuation.resumeWith(toResult(state, continuation))
    }

    final override val isScoped: Boolean
        get() = true
    final override val callerFrame: CoroutineStackFrame?
        get() = continuation as? CoroutineStackFrame

    final override fun getStackTraceElement(): StackTraceElement? = null

    override fun dispatchResume(takenState: Any?) {
        // Resumes through the caller's interceptor with cancellation checks, so the caller
        // continues on its own dispatcher.
        continuation.intercepted().resumeCancellableWith(toResult(takenState, continuation))
    }
}
