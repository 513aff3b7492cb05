package unnamed

/** WorkManager's own `WorkTag` (work-runtime), which the copies of its internals name unqualified. */
typealias WorkTag = androidx.work.impl.model.WorkTag
