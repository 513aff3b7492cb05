/*
 * Declares a component that exposes a value of type T both as a property and through a suspending
 * await.
 */
package unnamed

interface Deferred<T> : ComponentParent {

    val completed: T

    suspend fun await(): T
}
