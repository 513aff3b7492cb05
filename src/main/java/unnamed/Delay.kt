/*
 * Implementations receive a delay in milliseconds and a cancellable continuation to resume with
 * Unit.
 */
package unnamed

interface Delay {
    fun delay(timeMillis: Long, continuation: CancellableContinuation<in Unit>)
}
