package unnamed

/** A clock for measuring intervals ([NanoClock]). */
abstract class MonotonicClock {
    abstract fun elapsedNanos(): Long
}
