/*
 * Completable value attached to its parent at construction. Completion hands makeCompleting either
 * the value or a FailedResult wrapping the exception, and completed or await read the result back
 * cast to T.
 */
package unnamed

internal class DeferredCompletion<T> constructor(
    parent: ComponentParent
) : CompletableJobBase(true), Completable<T> {

    init {
        attachToParent(parent)
    }

    override fun isCancellable(): Boolean {
        return true
    }

    override fun completeExceptionally(exception: Throwable): Boolean {
        return makeCompleting(FailedResult(exception))
    }

    override fun completeValue(value: T?): Boolean {
        return makeCompleting(value)
    }

    override val completed: T
        get() = getCompletedValue() as T

    override suspend fun await(): T = awaitValue() as T
}
