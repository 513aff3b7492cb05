package unnamed

/** kotlinx.coroutines' name for the node of a concurrent linked list, of which [ListNode] is the copy ([Segment] builds on it). */
typealias ConcurrentLinkedListNode<N> = ListNode<N>

/** The segment of such a list under the name of the file that declares it ([Segment], SegmentBase.kt). */
internal typealias SegmentBase<S> = Segment<S>
