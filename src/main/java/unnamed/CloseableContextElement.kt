/*
 * Base class for coroutine dispatchers that can also be closed, with a polymorphic key registered
 * under the dispatcher key.
 */
package unnamed

import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.ExperimentalStdlibApi
import kotlin.coroutines.AbstractCoroutineContextKey

abstract class CloseableContextElement : CoroutineDispatcher(), Closeable {
    /**
     * The key's cast yields null when the dispatcher is not of this type.
     */
    @ExperimentalStdlibApi
    companion object Key : AbstractCoroutineContextKey<CoroutineDispatcher, CloseableContextElement>(
        CoroutineDispatcher.Key,
        { element -> element as? CloseableContextElement }
    )
}
