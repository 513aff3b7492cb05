/*
 * Base for handlers that are cancellable and callable with an optional Throwable.
 */
package unnamed

abstract class CompletionHandlerBase : CancellableBase(), (Throwable?) -> Unit {
    abstract fun onCancel(cause: Throwable?)
}
