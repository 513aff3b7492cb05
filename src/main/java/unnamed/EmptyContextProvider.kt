/*
 * A coroutine scope whose context is always the empty context, with no job.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object EmptyContextProvider : CoroutineScope {
    override val coroutineContext: CoroutineContext get() = EmptyCoroutineContext
}
