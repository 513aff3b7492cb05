/*
 * Builds debug labels for continuations and objects. Dispatched continuations use their own
 * toString, and others append an identity-hash hex address. If toString throws, the class name is
 * used in its place.
 */
package unnamed

import kotlin.coroutines.Continuation

internal fun describeContinuation(continuation: Continuation<*>): String {
    if (continuation is DispatchedContinuation<*>) return continuation.toString()
    val result = kotlin.runCatching {
        "$continuation@${continuation.hexAddress}"
    }
    return result.getOrElse {
        continuation::class.java.name + "@" + continuation.hexAddress
    }
}

internal fun classSimpleName(any: Any): String = any.javaClass.simpleName

internal val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))
