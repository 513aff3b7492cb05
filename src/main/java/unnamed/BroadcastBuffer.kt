package unnamed

import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.BroadcastChannel

/** The broadcast channel behind [ConflatedBroadcastChannel]: kotlinx's own. */
@Suppress("DEPRECATION")
typealias BroadcastBuffer<E> = BroadcastChannel<E>

/** A broadcast channel of the given capacity (-1 is conflated). */
@Suppress("DEPRECATION")
@OptIn(ObsoleteCoroutinesApi::class)
fun <E> BroadcastBuffer(capacity: Int): BroadcastBuffer<E> = BroadcastChannel(capacity)
