package unnamed

import java.io.Closeable
import kotlin.ExperimentalStdlibApi
import kotlin.coroutines.AbstractCoroutineContextKey

abstract class CloseableContextElement : th0(), Closeable {
    /**
     * Lookup by Key returns the element only if it is a CloseableContextElement, else null.
     */
    @ExperimentalStdlibApi
    companion object Key : AbstractCoroutineContextKey<th0, CloseableContextElement>(
        th0.a_4,
        { element -> element as? CloseableContextElement }
    )
}
