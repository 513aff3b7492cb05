/*
 * Callback that reports through its Boolean result whether it handled a throwable.
 */
package unnamed

@Deprecated(level = DeprecationLevel.ERROR, message = "This is internal API and may be removed in the future releases")
interface InternalErrorHandler : BaseCallback {
    fun handleError(cause: Throwable): Boolean
}
