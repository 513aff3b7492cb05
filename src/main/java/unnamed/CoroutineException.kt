/*
 * A runtime exception whose message is the coroutine context's text, built without a stack trace.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal class CoroutineException(
    @field:Transient private val context: CoroutineContext
) : RuntimeException() {
    override fun getLocalizedMessage(): String {
        return context.toString()
    }

    override fun fillInStackTrace(): Throwable {
        // Replaces stack capture with an empty trace, which makes creating the exception cheaper.
        stackTrace = emptyArray()
        return this
    }
}
