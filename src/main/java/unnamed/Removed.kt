/*
 * Wraps a CancellableBase item, and @JvmField exposes item as a plain Java field.
 */
package unnamed

class Removed(@JvmField val item: CancellableBase) {
    override fun toString(): String = "Removed[$item]"
}
