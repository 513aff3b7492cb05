package unnamed

/** WorkManager's own `Dependency` (work-runtime), which [DependencyRepository] names unqualified. */
typealias Dependency = androidx.work.impl.model.Dependency
