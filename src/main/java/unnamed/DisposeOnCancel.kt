/*
 * Disposes the wrapped callback handle when cancellation is signalled, whatever the cause.
 */
package unnamed

internal class DisposeOnCancel(
    private val handle: BaseCallback
) : AbstractHolderBase() {
    override fun onCancel(cause: Throwable?) = handle.dispose()
    override fun toString(): String = "DisposeOnCancel[$handle]"
}
