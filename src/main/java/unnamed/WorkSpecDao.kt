/*
 * Declares storage operations on WorkManager WorkSpec records. These cover inserting, updating and
 * deleting records and looking them up by id, name or schedule time. They also set state, output,
 * start and enqueue times, and the run and period counters. Nullability on parameters and results
 * is exactly as declared.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.model.WorkSpec

/**
 * Suppresses the lint check that asks for explicit nullability annotations on these members.
 */
@SuppressLint("UnknownNullness")
interface WorkSpecDao {
    fun insert(workSpec: WorkSpec)

    fun delete(id: String?)

    fun getState(id: String?): WorkInfo.State

    fun getIdsByName(name: String?): MutableList<String?>?

    fun getUnfinishedWork(): MutableList<WorkSpec?>?

    fun getRunnableWork(maxLimit: Int): MutableList<WorkSpec?>?

    val allWork: MutableList<WorkSpec?>?

    fun getEligibleWork(schedulerLimit: Int): MutableList<WorkSpec?>?

    fun update(workSpec: WorkSpec?)

    fun hasUnfinishedWork(): Boolean

    fun setState(state: WorkInfo.State?, id: String?): Int

    fun updateStartTime(id: String?, startTime: Long): Int

    fun setOutput(id: String?, output: Data?)

    fun markCompleted(id: String?)

    fun setLastEnqueueTime(id: String?, enqueueTime: Long)

    fun incrementPeriodCount(id: String?): Int

    fun incrementRunAttemptCount(id: String?): Int

    fun getWorkInfosByName(name: String?): MutableList<WorkSpec.IdAndState?>?

    fun getOutput(id: String?): MutableList<Data?>?

    fun getScheduledWork(startingAt: Long): MutableList<WorkSpec?>?

    fun getWorkSpec(id: String?): WorkSpec?

    fun resetScheduledState(): Int
}
