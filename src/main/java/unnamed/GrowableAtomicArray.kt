package unnamed

import java.util.concurrent.atomic.AtomicReferenceArray

/**
 * Thread-safe wrapped around [AtomicReferenceArray] that can grow when new elements are added.
 * Supports only a sub-set of methods of [AtomicReferenceArray].
 */
internal class GrowableAtomicArray<T : Any>(initialLength: Int) {
    @Volatile
    private var array = AtomicReferenceArray<T?>(initialLength)

    operator fun get(index: Int): T? {
        val a = array
        // An index past the current length reads as null, the same as an unset slot.
        return if (index < a.length()) a[index] else null
    }

    operator fun set(index: Int, value: T?) {
        val a1 = array
        val length = a1.length()
        if (index < length) {
            a1[index] = value
            return // fast path
        }
        // slow path
        val a2 = AtomicReferenceArray<T?>((index + 1).coerceAtLeast(length * 2))
        for (i in 0 until length) a2[i] = a1[i]
        a2[index] = value
        // The new array is published only after copying, so readers see the old array or the
        // filled new one.
        array = a2
    }

    fun size(): Int = array.length()
}
