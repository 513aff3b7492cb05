package unnamed

/**
 * Getter and setter pairs for a relation and an index; getRelation may return null.
 */
interface RelationHolder {
    fun setRelation(relation: IndexedMinHeap<*>)

    fun setIndex(index: Int)

    fun getRelation(): IndexedMinHeap<*>?

    fun getIndex(): Int
}
