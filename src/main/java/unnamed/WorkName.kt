package unnamed

/** WorkManager's own `WorkName` (work-runtime), which the copies of its internals name unqualified. */
typealias WorkName = androidx.work.impl.model.WorkName
