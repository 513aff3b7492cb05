package unnamed

/**
 * A relation and an index, read and set as properties by [IndexedMinHeap]; relation may be null.
 */
interface RelationHolder {
    var relation: IndexedMinHeap<*>?

    var index: Int
}
