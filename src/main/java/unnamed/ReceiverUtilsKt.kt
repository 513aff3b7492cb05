/*
 * Extension that only forwards to the receiver's onAction.
 */
package unnamed

fun ActionCallbacks.dispatchAction() {
    onAction()
}
