/*
 * A lock-free doubly linked list node whose volatile _next and _prev fields change only through
 * the two field updaters. next is null at the tail, a node, or the closed marker; markRemoved can
 * set the marker only while next is null, and after that next reads as null. Subclasses define
 * isRemoved. removeNode skips removed neighbours both ways and links the nearest live ones,
 * retrying until neither is removed. initNext appends only while next is still null.
 */
package unnamed

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

public abstract class ListNode<N : ListNode<N>> constructor(prev: N?) {
    public companion object {
        /**
         * Typed on Any so one field can hold a node or the marker; the field names must match the
         * declarations below or newUpdater fails when the class initializes.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val nextUpdater = AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java,
                Any::class.java,
                "_next"
        ) as AtomicReferenceFieldUpdater<ListNode<*>, Any?>

        @Suppress("UNCHECKED_CAST")
        @JvmField
        val prevUpdater = AtomicReferenceFieldUpdater.newUpdater(
                ListNode::class.java,
                Any::class.java,
                "_prev"
        ) as AtomicReferenceFieldUpdater<ListNode<*>, Any?>
    }

    @Volatile
    private var _next: Any? = null // Node | Closed

    @Volatile
    private var _prev: Any? = prev

    protected abstract val isRemoved: Boolean

    protected fun clearPrev() {
        prevUpdater.lazySet(this, null)
    }

    protected val isTail: Boolean get() = next == null

    protected val next: N? get() {
        val nextAttrs = nextRaw
        @Suppress("UNCHECKED_CAST")
        return if (nextAttrs === ListMarkers.closed()) null else nextAttrs as N?
    }

    protected val nextRaw: Any? get() = nextUpdater.get(this)

    @Suppress("UNCHECKED_CAST")
    protected val prev: N? get() = prevUpdater.get(this) as N?

    protected fun markRemoved(): Boolean {
        // Succeeds only while next is null; it fails once a successor is linked or the node is
        // already closed.
        return nextUpdater.compareAndSet(this, null, ListMarkers.closed())
    }

    protected val nextAlive: N
        get() {
            var nextAttrs = next
            // The !! relies on the callers' non-tail check. The walk stops at the first live node,
            // or at a removed node that has no successor.
            while (nextAttrs!!.isRemoved) {
                nextAttrs = nextAttrs.next
                        ?: return nextAttrs
            }
            return nextAttrs
        }

    protected val prevAlive: N?
        get() {
            var prevAttrs: N? = prev
            // Returns null when there is no live predecessor.
            while (prevAttrs != null && prevAttrs.isRemoved) {
                @Suppress("UNCHECKED_CAST")
                prevAttrs = prevUpdater.get(prevAttrs) as N?
            }
            return prevAttrs
        }


    public fun removeNode() {
        // The tail has no successor to link across, so it is left in place.
        if (isTail) return
        while (true) {
            val alivePrev = prevAlive
            val aliveNext = nextAlive
            // Retries until aliveNext's back link is swapped without a concurrent change in
            // between.
            var prevCur = prevUpdater.get(aliveNext)
            while (true) {
                // keep a cleared back link cleared
                if (prevUpdater.compareAndSet(
                                aliveNext,
                                prevCur,
                                if (prevCur === null) null else alivePrev
                        )
                ) {
                    break
                }
                prevCur = prevUpdater.get(aliveNext)
            }
            if (alivePrev != null) nextUpdater.set(alivePrev, aliveNext)
            // A neighbour may have been removed during the relink; a removed tail is acceptable,
            // but anything else needs another pass.
            if (aliveNext.isRemoved && !aliveNext.isTail) continue
            if (alivePrev != null && alivePrev.isRemoved) continue
            break
        }
    }

    /**
     * Fails on a closed node or one that already has a successor.
     */
    public fun initNext(node: N): Boolean = nextUpdater.compareAndSet(this, null, node)

}
