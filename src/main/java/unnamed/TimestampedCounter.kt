/*
 * Countable that also exposes an integer index and a time in milliseconds.
 */
package unnamed

interface TimestampedCounter : Countable {
    val index: Int

    val timeMillis: Long

}
