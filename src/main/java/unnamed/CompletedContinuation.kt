/*
 * Holds a finished continuation result together with optional cancellation hooks, and runs those
 * hooks through the continuation when a cancel cause is delivered.
 */
package unnamed

import kotlin.jvm.JvmField

/**
 * Завершённое состояние продолжения вместе с обработчиками отмены.
 */
internal data class CompletedContinuation(
    @JvmField val result: Any?,
    @JvmField val cancelHandler: AbstractHolderBase? = null,
    @JvmField val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField val idempotentResume: Any? = null,
    @JvmField val cancelCause: Throwable? = null
) {
    /**
     * Вызываем все действия при отмене [CancellableContinuation2].
     */
    public fun invokeHandlers(cont: CancellableContinuation2<*>, cause: Throwable) {
        // The cancel handler runs before the onCancellation callback, and either one is skipped
        // when it is null.
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }

    public fun hasCancelCause(): Boolean = cancelCause != null
}
