/*
 * Wraps a cancellation callback so that it runs at most once, however many times or threads call
 * onCancelled.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

class OnceCancelHandler(
        private val handler: (cause: Throwable?) -> Unit
) : ScreenState() {
    @Volatile
    private var _invoked = 0

    override fun onCancelled(cause: Throwable?) {
        if (invokedUpdater.compareAndSet(this, 0, 1))
            handler(cause)
        // Otherwise the handler was already invoked
    }

    companion object {
        private val invokedUpdater = AtomicIntegerFieldUpdater
                .newUpdater(OnceCancelHandler::class.java, "_invoked")
    }
}
