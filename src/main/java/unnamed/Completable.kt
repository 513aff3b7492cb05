/*
 * Deferred that outside code finishes with a value or an exception.
 */
package unnamed

public interface Completable<T> : Deferred<T> {

    public fun completeValue(value: T): Boolean

    public fun completeExceptionally(exception: Throwable): Boolean
}
