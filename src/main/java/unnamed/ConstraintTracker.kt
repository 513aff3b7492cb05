package unnamed

/** The name the copies of WorkManager's controllers give its constraint tracker, of which [StateTracker] is the copy. */
typealias ConstraintTracker<T> = StateTracker<T>
