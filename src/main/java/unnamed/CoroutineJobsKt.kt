/*
 * Extension wrappers that forward directly to createJob, cancelContext, ensureJobActive and
 * ensureContextActive, giving member-style calls on xn1 and CoroutineContext.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import java.util.concurrent.CancellationException

fun xn1?.asJobHandle(): ItemMarker = createJob(this)

fun CoroutineContext.cancel(throwable: CancellationException?) {
    cancelContext(this, throwable)
}

fun xn1.ensureActive() {
    ensureJobActive(this)
}

fun CoroutineContext.ensureActive() {
    ensureContextActive(this)
}
