/*
 * A CancellableBase whose isSelectable is false unless a subclass overrides it.
 */
package unnamed

open class FlaggedItemBase : CancellableBase() {
    override val isSelectable: Boolean = false
}
