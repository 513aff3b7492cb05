/*
 * Records up to n thread-context elements with the values pushed for them, then restores them in
 * reverse push order. restore expects all n slots filled, since an empty slot makes the !! throw.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

class ThreadContextSnapshot(@JvmField val context: CoroutineContext, n: Int) {
    var index = 0
    val values = arrayOfNulls<Any?>(n)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)

    @Suppress("UNCHECKED_CAST")
    fun push(element: ThreadContextElement<*>, value: Any?) {
        values[index] = value
        elements[index] = element as ThreadContextElement<Any?>
        index++
    }

    fun restore(context: CoroutineContext) {
        // Walk in reverse
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
