/*
 * Thin wrapper whose send forwards to an inner BroadcastChannel; the no-argument constructor
 * passes capacity -1, the library's CONFLATED value, so only the latest element is kept for
 * subscribers.
 */
package unnamed

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel

@Deprecated(
    message = "ConflatedBroadcastChannel is deprecated in the favour of SharedFlow and is no longer supported",
    level = DeprecationLevel.WARNING
)
@Suppress("DEPRECATION")
@OptIn(ObsoleteCoroutinesApi::class)
class ConflatedBroadcastChannel<E> internal constructor(
    private val broadcast: BroadcastChannel<E>
) {

    constructor() : this(BroadcastChannel(-1))

    suspend fun send(element: E) {
        broadcast.send(element)
    }
}
