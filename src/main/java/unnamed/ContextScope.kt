package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Wraps a fixed coroutine context; toString reports it in CoroutineScope form.
 */
public class ContextScope(private val context: CoroutineContext) : zh0 {
    override fun g(): CoroutineContext = context

    override fun toString(): String = "CoroutineScope(coroutineContext=${g()})"
}
