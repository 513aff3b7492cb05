/*
 * Keeps at most limit items, newest first, and drops the oldest on overflow.
 */
package unnamed

import java.util.ArrayList
import java.util.LinkedList

class LimitedList<E : Any?>(limit: Int) {
    private val items: LinkedList<E> = LinkedList()
    private val limit: Int

    init {
        if (limit <= 0) throw IllegalArgumentException("Limit must be >=0. Current value: $limit")
        this.limit = limit
    }

    /**
     * With limit 2, adding a, b, c leaves [c, b]: each item goes to the front and the tail is cut.
     */
    fun add(item: E) {
        items.addFirst(item)
        if (items.size > limit) items.removeLast()
    }

    /**
     * Reorders the stored items in place; later adds still go to the front.
     */
    fun <R> sortBy(selector: (E) -> R) where R: Comparable<R> {
        if (items.size > 1) {
            items.sortWith(Comparator { o1: E, o2: E ->
                val v1 = selector(o1)
                val v2 = selector(o2)
                compareValues(v1, v2)
            })
        }
    }

    fun snapshot(): List<E> {
        return ArrayList(items)
    }

    override fun toString() = buildString {
        append("[size=${items.size}, ")
        append("limit=${limit}]")
    }
}
