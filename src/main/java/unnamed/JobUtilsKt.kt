/*
 * Creates a ComponentSelfInstrument as a new job and lets a coroutine context cancel or check its
 * ComponentParent, doing nothing when the context holds none.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

fun createJob(parent: ComponentParent? = null): CompletableComponent = ComponentSelfInstrument(parent)


fun CoroutineContext.cancelContext(cause: CancellationException? = null) {
    this[ComponentParent]?.cancel(cause)
}


fun ComponentParent.ensureJobActive() {
    if (!isActive) throw cancellationException
}


fun CoroutineContext.ensureContextActive() {
    this[ComponentParent]?.let { it.ensureJobActive() }
}
