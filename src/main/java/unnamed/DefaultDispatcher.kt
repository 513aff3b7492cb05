package unnamed

import kotlin.coroutines.CoroutineContext

object DefaultDispatcher: CoroutineDispatcher() {


    override fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        requirePositiveParallelism(parallelism)
        // At or above the maximum parallelism this dispatcher itself is returned
        if (parallelism >= MAX_PARALLELISM) return this
        // Below the maximum, limiting is left to the base class.
        return super.limitedParallelism(parallelism)
    }

    
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // Every block goes to DefaultScheduler the same way, whatever the context holds.
        DefaultScheduler.dispatchWithContext(block, BlockingContext, false)
    }
}
