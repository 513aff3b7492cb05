/*
 * Adds to a coroutine Job the CancellationException it was cancelled with; ERROR-level deprecation
 * blocks any use at compile time.
 */
package unnamed

import java.util.concurrent.CancellationException

@Deprecated(
    level = DeprecationLevel.ERROR,
    message = "This is internal API and may be removed in the future releases"
)
interface CancellationAwareJob : kotlinx.coroutines.Job {
    /**
     * The cause of a cancellation.
     */
    val cancellationException: CancellationException
}
