/*
 * Saves and restores thread-local state for the ThreadContextElement entries of a coroutine
 * context. updateThreadContext returns a token that restoreThreadContext must later receive along
 * with the same context. The token is NO_THREAD_ELEMENTS when there are no such elements, the
 * single element's own saved value when there is one, or a ThreadContextSnapshot holding a value
 * for each element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmField

internal object ThreadContextUtils {
    /** Marker for [updateThreadContext] indicating that [restoreThreadContext] is not needed */
    @JvmField
    val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

    // Counts the thread context elements; while only one has been seen, the element itself is kept
    private val countElements = { countOrElement: Any?, element: CoroutineContext.Element ->
        if (element is ThreadContextElement<*>) {
            // Fold example: from 0, the first element replaces the count with itself; the second
            // finds no Int, counts as 1 and yields 2; the third yields 3.
            val count = countOrElement as? Int ?: 1
            if (count != 0) count + 1 else element
        } else {
            countOrElement
        }
    }

    fun countThreadElements(context: CoroutineContext): Any = context.fold(0, countElements)!!

    fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
        var nullState: Any? = countOrElement
        if (nullState == null) {
            nullState = countThreadElements(context)
        }
        return when {
            nullState == 0 -> NO_THREAD_ELEMENTS // very fast path when there are no thread context elements
            nullState is Int -> context.fold(
                ThreadContextSnapshot(
                    context,
                    nullState
                ), updateState
            )
            else -> (nullState as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }

    private val updateState = { state: ThreadContextSnapshot, element: CoroutineContext.Element ->
        if (element is ThreadContextElement<*>) {
            state.push(element, element.updateThreadContext(state.context))
        }
        state
    }

    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        if (oldState === NO_THREAD_ELEMENTS) return
        // In the single-element case, fold picks the first ThreadContextElement in the context, so
        // it must be the same context that was passed at update.
        if (oldState is ThreadContextSnapshot) oldState.restore(context)
        else (context.fold(null as ThreadContextElement<*>?, findElement) as ThreadContextElement<Any?>)
            .restoreThreadContext(context, oldState)
    }

    private val findElement = { chk: ThreadContextElement<*>?, elem: CoroutineContext.Element ->
        chk ?: elem as? ThreadContextElement<*>
    }
}
