package unnamed

import kotlin.coroutines.CoroutineContext

open class ErrorHandlingJob(
    parentContext: CoroutineContext,
    active: Boolean
) : l1<Unit>(parentContext, true, active) {
    /**
     * Passes the exception and this job's context to xh0.a, then always returns true.
     */
    override fun Y(exception: Throwable): Boolean {
        xh0.a(context, exception)
        return true
    }
}
