package unnamed

/**
 * A list kept inline as nothing (`null`), a single element, or an [ArrayList]
 * of elements once more than one element has been added.
 */
@JvmInline
value class InlineList<E>(private val holder: Any? = null) {
    /**
     * Returns a new value, so callers must keep the result. Once elements sit in an ArrayList it
     * is changed in place, and earlier copies share it.
     */
    fun add(element: E): InlineList<E> {
        return if (holder == null) {
            InlineList<E>(element)
        } else if (holder is ArrayList<*>) {
            @Suppress("UNCHECKED_CAST")
            (holder as ArrayList<E>).add(element)
            InlineList<E>(holder)
        } else {
            // otherwise => ArrayList
            val newArray = ArrayList<E>(4)
            newArray.add(holder as E)
            newArray.add(element)
            return InlineList<E>(newArray)
        }
    }
}
