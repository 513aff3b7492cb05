package unnamed

import androidx.work.ListenableWorker

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Both helpers return the result of set rather than Unit.
 */
fun ResultFuture<ListenableWorker.Result>.matchesConnected() =
    set(ListenableWorker.Result.failure())

fun ResultFuture<ListenableWorker.Result>.matchesNotRoaming() =
    set(ListenableWorker.Result.retry())
