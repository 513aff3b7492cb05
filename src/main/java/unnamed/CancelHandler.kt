package unnamed

/**
 * A cancellation handler usable as a plain function: [invoke] hands the cause to [onCancelled],
 * which passes a non-null cause on to [onCancel].
 */
abstract class CancelHandler : (Throwable?) -> Unit {
    open fun onCancel(cause: Throwable) {}

    open fun onCancelled(cause: Throwable?) {
        if (cause != null) onCancel(cause)
    }

    override fun invoke(cause: Throwable?) = onCancelled(cause)
}
