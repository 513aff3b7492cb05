/*
 * Forwards segment-change notifications to segmentPointer; a notification before it is set throws.
 */
package unnamed

import kotlin.jvm.JvmField

class ChannelSegmentHolder<E> : SegmentListener {
    @JvmField
    var segmentPointer: CancellableContinuation2<ChannelResult<E>>? = null

    override fun onSegmentChanged(segment: SegmentBase<*>, index: Int) {
        segmentPointer!!.onSegmentChanged(segment, index)
    }
}
