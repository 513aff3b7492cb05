/*
 * Subclass of ao1 built on an xn1 parent that answers false to every D call.
 */
package unnamed

internal class NonCancellableChild(parent: xn1) : ao1(parent) {
    override fun D(cause: Throwable): Boolean = false
}
