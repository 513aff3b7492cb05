package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element that changes some state of the current thread
 * and later restores it.
 */
public interface ThreadContextElement<S> : CoroutineContext.Element {

    /**
     * Updates the state of the current thread for the given [context].
     * Returns the previous state, which is later passed to [restoreThreadContext].
     */
    public fun updateThreadContext(context: CoroutineContext): S

    /**
     * Restores the state of the current thread to [oldState],
     * the result of the matching call of [updateThreadContext].
     */
    public fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
