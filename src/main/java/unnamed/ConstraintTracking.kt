/*
 * Extensions that complete a worker's settable future: matchesConnected sets failure, and
 * matchesNotRoaming sets retry.
 */
package unnamed

import androidx.work.ListenableWorker
import androidx.work.impl.utils.futures.SettableFuture

private val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

fun SettableFuture<ListenableWorker.Result>.matchesConnected() =
    set(ListenableWorker.Result.failure())

fun SettableFuture<ListenableWorker.Result>.matchesNotRoaming() =
    set(ListenableWorker.Result.retry())
