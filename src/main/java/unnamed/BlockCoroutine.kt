package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class BlockCoroutine(
    parentContext: CoroutineContext,
    block: suspend zh0.() -> Unit
) : ErrorHandlingJob(parentContext, false) {
    /**
     * The coroutine is created unintercepted and does not run until onStart starts it.
     */
    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun onStart() {
        continuation.startCancellable(this)
    }
}
