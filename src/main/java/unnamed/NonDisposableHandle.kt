package unnamed

/**
 * A shared handle where dispose does nothing and b always returns false.
 */
internal object NonDisposableHandle : BaseCallback, InternalErrorHandler {
    override fun dispose() {}
    override fun b(cause: Throwable) = false
    override fun toString(): String = "NonDisposableHandle"
}
