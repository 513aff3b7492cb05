package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.Volatile

/**
 * Runs at most parallelism DrainTask workers at once on the wrapped dispatcher; extra blocks wait
 * in queue until a worker polls them.
 */
class LimitedDispatcher constructor(
    val dispatcher: CoroutineDispatcher,
    val parallelism: Int
) : CoroutineDispatcher(), Delay {

    /**
     * Delays fall back to DefaultDelay when the wrapped dispatcher does not implement Delay.
     */
    val delegate: Delay = if (dispatcher is Delay) dispatcher else DefaultDelay

    val queue = LockFreeQueue<Runnable>(false)
    @Volatile private var runningWorkers: Int = 0

    /**
     * Guards changes of [runningWorkers].
     */
    val lock = Any()

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // The block is queued before the worker check, so a worker about to exit still finds it in
        // pollTask.
        queue.offer(block)
        if (runningWorkers >= parallelism) return
        if (tryAcquireWorker()) {
            val task = pollTask() ?: return
            dispatcher.dispatch(this, DrainTask(task))
        }
    }

    private fun pollTask(): Runnable? {
        while (true) {
            val task = queue.poll()
            if (task != null) return task
            /*
             * This sync is only reached when the queue is empty.
             */
            synchronized(lock) {
                // Releasing the slot and rechecking the queue under the lock keeps a block offered
                // meanwhile from being stranded.
                runningWorkers--
                if (queue.size == 0) return null
                runningWorkers++
            }
        }
    }

    private fun tryAcquireWorker(): Boolean {
        synchronized(lock) {
            if (runningWorkers >= parallelism) return false
            runningWorkers++
            return true
        }
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        delegate.scheduleResumeAfterDelay(timeMillis, continuation)
    }

    inner class DrainTask(var task: Runnable) : Runnable {

        override fun run() {
            var fairnessCounter = 0
            while (true) {
                try {
                    task.run()
                } catch (e: Throwable) {
                    // A failing task is reported and the worker carries on with the next one.
                    handleCoroutineException(EmptyCoroutineContext, e)
                }
                task = this@LimitedDispatcher.pollTask() ?: return
                /*
                 * After 16 tasks in a row, give the thread back if the dispatcher needs a dispatch.
                 */
                if (++fairnessCounter >= 16 && dispatcher.isDispatchNeeded(this@LimitedDispatcher)) {
                    /*
                     * Re-dispatch to let other tasks execute as well.
                     * Note that we do not decrement 'runningWorkers' as we are still committed to our part of work
                     * and we don't want extra dispatch.
                     */
                    dispatcher.dispatch(this@LimitedDispatcher, this)
                    return
                }
            }
        }
    }
}
