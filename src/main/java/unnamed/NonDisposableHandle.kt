package unnamed

/**
 * A shared handle where onFinished does nothing and handleError always returns false.
 */
@Suppress("DEPRECATION_ERROR")
internal object NonDisposableHandle : BaseCallback, InternalErrorHandler {
    override fun onFinished() {}
    override fun handleError(cause: Throwable) = false
    override fun toString(): String = "NonDisposableHandle"
}
