/*
 * Runnable carrying a submission time and a context, defaulting to 0 and NonBlockingContext.
 */
package unnamed

import kotlin.jvm.JvmField

abstract class Task(
    @JvmField var submissionTime: Long,
    @JvmField var taskContext: Tickable
) : Runnable {
    constructor() : this(0, TaskContexts.NonBlockingContext)
}
