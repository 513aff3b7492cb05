/*
 * Links a child job to its job: errors go to handleChildError, and cancellation attaches the
 * child.
 */
package unnamed

import kotlin.jvm.JvmField

class ChildJobHandle(@JvmField val childJob: ParentJobAttachable) : JobCancellingNode(), InternalErrorHandler {
    override fun handleError(cause: Throwable) = job().handleChildError(cause)
    override fun notifyChildJobCancelled(cause: Throwable) { childJob.attachParentJob(job()) }
}
