/*
 * Rejects a parallelism level below one with IllegalArgumentException naming the value.
 */
package unnamed

internal fun Int.requirePositiveParallelism() {
    require(this >= 1) { "Expected positive parallelism level, but got $this" }
}
