/*
 * Wraps a cancellation lambda as a JobCancellingNode; calling it as a function and onCancel both
 * pass the cause straight to handler.
 */
package unnamed

class InvokeOnCancel(
    val handler: (Throwable?) -> Unit
) : JobCancellingNode(), (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        onCancel(cause)
    }

    override fun onCancel(cause: Throwable?) {
        handler(cause)
    }

    override fun toString(): String = "InvokeOnCancel[${handler.classSimpleName}@${hexAddress}]"
}
