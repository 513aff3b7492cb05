package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * A segment of a linked list of segments. It counts its cleaned slots together
 * with the pointers that reference it; once every slot is cleaned, no pointer
 * references it and it is not the tail, it is treated as removed.
 */
internal abstract class Segment<S : Segment<S>>(@JvmField val id: Long, prev: S?, pointers: Int) : ConcurrentLinkedListNode<S>(prev), SegmentMarker {
    /**
     * The number of cleaned slots in the lower 16 bits and the number
     * of pointers to this segment in the upper bits.
     */
    @Volatile
    private var cleanedAndPointers: Int = pointers shl 16

    /**
     * With maxSlots below 65536, equality means every slot is cleaned and no pointers remain; the
     * tail is never removed.
     */
    override val isRemoved: Boolean get() = cleanedAndPointersUpdater.get(this) == maxSlots && !isTail

    /**
     * Invoked when a slot of this segment is cleaned; removes the segment
     * once the counter reaches [maxSlots].
     */
    fun onSlotCleaned() {
        if (cleanedAndPointersUpdater.incrementAndGet(this) == maxSlots) removeNode()
    }

    /**
     * The number of slots in this segment.
     */
    abstract val maxSlots: Int

    /**
     * Drops one pointer; true only if that left all slots cleaned, no pointers and a non-tail
     * segment.
     */
    fun tryDecrementPointer(): Boolean =
        cleanedAndPointersUpdater.addAndGet(this, -(1 shl 16)) == maxSlots && !isTail

    /**
     * Retries the CAS, refusing once the segment counts as removed so it is never revived.
     */
    fun tryIncPointers(): Boolean {
        while (true) {
            val cur = cleanedAndPointersUpdater.get(this)
            if (cur == maxSlots && !isTail) return false
            if (cleanedAndPointersUpdater.compareAndSet(this, cur, cur + (1 shl 16))) return true
        }
    }

    // Handles the cancellation of the slot at [index]
    abstract fun onSlotCancelled(index: Int, cause: Throwable?)

    companion object {
        @JvmField
        val cleanedAndPointersUpdater: AtomicIntegerFieldUpdater<Segment<*>> =
            AtomicIntegerFieldUpdater.newUpdater(Segment::class.java, "cleanedAndPointers")
    }
}
