/*
 * Forwards to the coroutine builders async, launch, runBlocking and withContext, passing every
 * argument unchanged.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal object CoroutineLaunchers {
    fun <T> asyncIn(
        owner: CoroutineScope,
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineScope.() -> T
    ): Deferred<T> {
        return owner.async(context, start, block)
    }

    fun launchIn(
        owner: CoroutineScope,
        context: CoroutineContext,
        start: CoroutineStart,
        block: suspend CoroutineScope.() -> Unit
    ): ComponentParent {
        // The Job from launch is returned typed as ComponentParent.
        return owner.launch(context, start, block)
    }

    fun <T> runBlockingIn(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> T
    ): T {
        // Blocks the current thread until the block finishes and returns its value; an exception
        // thrown by the block propagates.
        return runBlocking(context, block)
    }

    suspend fun <T> withContextIn(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> T
    ): T {
        return withContext(context, block)
    }
}
