package unnamed

/**
 * Subclasses implement both invoke, for use as a plain function, and onCancel.
 */
abstract class CancelHandlerBase : (Throwable?) -> Unit {

    /**
     * Invoked on cancellation.
     *
     * @param cause the cause of the cancellation or null.
     */
    public abstract fun onCancel(cause: Throwable?)
}
