/*
 * A fun interface, so callers can pass a lambda that takes a SegmentBase and an Int index.
 */
package unnamed

internal fun interface SegmentListener {
    fun onSegmentChanged(segment: SegmentBase<*>, index: Int)
}
