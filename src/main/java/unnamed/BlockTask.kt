package unnamed

import kotlin.jvm.JvmField

/**
 * A task that runs a [Runnable] block and notifies its task context when it finishes.
 * @param block the block to run
 * @param submissionTime the time the task was submitted
 * @param taskContext the context notified after the block has run
 */
internal class BlockTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: Tickable
) : SchedulerTask(submissionTime, taskContext) {

    /**
     * The finally block makes the context tick even when the block throws; the exception still
     * propagates.
     */
    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.tick()
        }
    }

    override fun toString(): String =
        "Task[${block.classSimpleName}@${block.hexAddress}, $submissionTime, $taskContext]"
}
