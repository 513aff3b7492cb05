/*
 * Singleton monotonic clock read from System.nanoTime, meaningful only as differences between
 * readings.
 */
package unnamed

object NanoClock : MonotonicClock() {
  override fun elapsedNanos(): Long {
    return System.nanoTime()
  }
}
