package unnamed

/** Markers of [ListNode]'s links. */
object ListMarkers {
    private val CLOSED = Symbol("CLOSED")

    /** Put in place of the next node once a list is closed. */
    fun closed(): Any = CLOSED
}
