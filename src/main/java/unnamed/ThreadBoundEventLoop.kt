/*
 * Event loop bound to one thread, which it wakes by unparking; delayed tasks go to
 * DefaultScheduler.
 */
package unnamed

import java.util.concurrent.locks.LockSupport

internal abstract class ThreadBoundEventLoop : EventLoop() {
    internal abstract val thread: Thread

    internal fun wakeUpThread() {
        val thread = thread
        // The loop's own thread is already running, so only other threads unpark it.
        if (Thread.currentThread() !== thread) {
            currentTimeSource()
            LockSupport.unpark(thread)
        }
    }

    protected open fun scheduleDelayedTask(now: Long, delayedTask: EventLoopImplBase.DelayedTask) {
        DefaultScheduler.enqueueDelayed(now, delayedTask)
    }

}
