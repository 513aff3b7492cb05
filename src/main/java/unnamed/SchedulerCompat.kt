/*
 * Rewrites WorkManager work specs so that battery-not-low and storage-not-low constraints are
 * tracked by ConstraintTrackingWorker on older Android versions. applyCompatibilityFix chooses by
 * SDK level and, on older levels, by whether a GCM scheduler is registered. It then delegates to
 * wrapWithConstraintTracking, which copies the spec with the worker class swapped and the original
 * class name stored in its input data.
 */
package unnamed

import android.os.Build
import androidx.work.Data
import androidx.work.impl.workers.ConstraintTrackingWorker

fun wrapWithConstraintTracking(workSpec: WorkSpec): WorkSpec {
    val constraints = workSpec.constraints
    val originalWorkerClassName = workSpec.workerClassName

    // Specs that are already wrapped are returned unchanged, so wrapping twice does not nest the
    // tracker.
    return if (
        originalWorkerClassName != ConstraintTrackingWorker::class.java.name
        && (constraints.requiresBatteryNotLow() || constraints.requiresStorageNotLow())
    ) {
        val newData = Data.Builder()
            .putAll(workSpec.input)
            .putString(
                "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME",
                originalWorkerClassName
            )
            .build()
        workSpec.copy(
            workerClassName = ConstraintTrackingWorker::class.java.name,
            input = newData
        )
    } else {
        workSpec
    }
}

private fun List<Scheduler>.hasSchedulerClass(className: String): Boolean {
    return try {
        val schedulerClass = Class.forName(className)
        // Matches subclasses too, and a class missing from the classpath yields false.
        any { schedulerClass.isAssignableFrom(it::class.java) }
    } catch (e: ClassNotFoundException) {
        false
    }
}

/**
 * Wraps the work spec in [ConstraintTrackingWorker] on API 23 until 26, and on API 22 and
 * below when the GCM scheduler is among the schedulers.
 */
internal fun List<Scheduler>.applyCompatibilityFix(
    workSpec: WorkSpec
): WorkSpec {
    return when (Build.VERSION.SDK_INT) {
        in (Build.VERSION_CODES.M until Build.VERSION_CODES.O) -> {
            wrapWithConstraintTracking(workSpec)
        }
        in (Int.MIN_VALUE..Build.VERSION_CODES.LOLLIPOP_MR1) -> {
            if (hasSchedulerClass("androidx.work.impl.background.gcm.GcmScheduler")) {
                wrapWithConstraintTracking(workSpec)
            } else workSpec
        }
        else -> workSpec
    }
}
