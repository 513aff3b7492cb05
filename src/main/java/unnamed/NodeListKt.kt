package unnamed

private val CLOSED_MARKER: Symbol = Symbol("CLOSED")

/**
 * Returns a node whose next is the closed marker, or a null-next node accepted by markRemoved; if
 * markRemoved refuses, the same node's next is read again.
 */
fun <N : ListNode<N>?> findLastNode(start: N): N {
    var curr = start
    while (true) {
        val next: Any? = curr!!.getNextRaw()

        // The list is closed: this is the last node.
        if (next === CLOSED_MARKER) return curr

        if (next == null) {
            // No next node: try to mark this one.
            // On failure another node was added and we have to go further.
            if (curr.markRemoved()) return curr
        } else {
            // Go further
            curr = next as N
        }
    }
}

fun <S : SegmentBase<S>> advanceTo(start: S, id: Long, createNewSegment: (Long, S) -> S): Any? {
    var curr = start

    // Stops at the first segment whose id is at least the target and that is not removed; a closed
    // list returns the wrapped marker instead.
    while (curr.segmentId < id || curr.isRemoved()) {
        val nextRaw: Any? = curr.getNextRaw()
        if (nextRaw === CLOSED_MARKER) {
            // The list is closed,
            // return the failure marker.
            return ResultWrapper.wrap(CLOSED_MARKER)
        }
        var next = nextRaw as S?
        if (next == null) {
            // Create the next segment and try to link it.
            val newTail = createNewSegment(curr.segmentId + 1, curr)
            if (!curr.initNext(newTail)) {
                // Linking failed: retry
                continue
            }
            // Remove the current segment if it is marked as removed.
            if (curr.isRemoved()) curr.removeNode()
            // Move to the new tail.
            next = newTail
        }
        // Go ahead.
        curr = next
    }
    return ResultWrapper.wrap(curr)
}
