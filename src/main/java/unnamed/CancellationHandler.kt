/*
 * Wraps a lambda as a CancelHandler that receives each cancellation cause.
 */
package unnamed

class CancellationHandler(val handler: (cause: Throwable) -> Unit): CancelHandler(){

    override fun onCancel(cause: Throwable) {
        handler.invoke(cause)
    }
}
