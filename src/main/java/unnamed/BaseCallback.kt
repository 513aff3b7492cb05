/*
 * Declares a single callback that signals that some work has finished.
 */
package unnamed

interface BaseCallback {
    fun onFinished()
}
