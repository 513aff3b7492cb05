/*
 * Wraps the handle in CallbackOnCancel and registers it as the continuation's cancellation
 * handler.
 */
package unnamed

fun CancellableContinuation<*>.attachHandle(handle: BaseCallback) {
    invokeOnCancellation(CallbackOnCancel(handle))
}
