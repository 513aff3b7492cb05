package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Gives implementers a single CoroutineContext property to expose.
 */
interface CoroutineScopeHolder2 {
    val coroutineContext: CoroutineContext
}
