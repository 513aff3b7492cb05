/*
 * Declares a scope type that exposes only the CoroutineContext its coroutines run in.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
    val coroutineContext: CoroutineContext
}
