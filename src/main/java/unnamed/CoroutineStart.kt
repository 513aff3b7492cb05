package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.startCoroutine

/**
 * DEFAULT, ATOMIC and UNDISPATCHED start the block at once. LAZY leaves it unstarted.
 */
public enum class CoroutineStart {
    DEFAULT,

    LAZY,

    ATOMIC,

    UNDISPATCHED;

    /**
     * Starts the corresponding block as a coroutine with this coroutine start strategy.
     *
     * * [DEFAULT] uses [startCoroutineCancellable].
     * * [ATOMIC] uses [startCoroutine].
     * * [UNDISPATCHED] uses [startCoroutineUndispatched].
     * * [LAZY] does nothing.
     */
    fun <R, T> start(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) =
        when (this) {
            CoroutineStart.DEFAULT -> block.startCoroutineCancellable(receiver, completion)
            CoroutineStart.ATOMIC -> block.startCoroutine(receiver, completion)
            CoroutineStart.UNDISPATCHED -> block.startCoroutineUndispatched(receiver, completion)
            // completion is not invoked here; the block must be started later by whoever holds it.
            CoroutineStart.LAZY -> Unit // will start lazily
        }

    /**
     * Returns `true` for [LAZY].
     */
    public val isLazy: Boolean get() = this === LAZY
}
