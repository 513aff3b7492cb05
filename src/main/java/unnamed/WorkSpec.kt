package unnamed

/** WorkManager's own `WorkSpec` (work-runtime), which the copies of its internals name unqualified. */
typealias WorkSpec = androidx.work.impl.model.WorkSpec
