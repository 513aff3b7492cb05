package unnamed

import java.util.concurrent.TimeUnit

/**
 * One day in milliseconds.
 */
object TimeConstants {
    /**
     * 24 hours, i.e. 86,400,000 ms.
     */
    val dayMillis: Long = TimeUnit.DAYS.toMillis(1)
}
