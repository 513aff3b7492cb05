/*
 * A two-state outcome of a focus attempt; toString names each object.
 */
package unnamed

sealed class FocusResult {
    object Focused : FocusResult() {
        override fun toString() = "FocusResult.Focused"
    }
    object UnableToFocus : FocusResult() {
        override fun toString() = "FocusResult.UnableToFocus"
    }
}
