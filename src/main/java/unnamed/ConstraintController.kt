package unnamed

/**
 * A WorkManager constraint over the state a [StateTracker] tracks: whether a work spec has the
 * constraint, and whether a tracked value keeps such work waiting.
 */
abstract class ConstraintController<T>(protected val tracker: StateTracker<T>) {
    abstract fun hasConstraint(workSpec: WorkSpec): Boolean

    abstract fun isConstrained(value: T): Boolean
}
