package unnamed

import androidx.work.c

val TAG: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/**
 * Both helpers return the result of set rather than Unit.
 */
fun ResultFuture<c.a>.matchesConnected() =
    set(c.a.a())

fun ResultFuture<c.a>.matchesNotRoaming() =
    set(c.a.b())
