package unnamed

import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Sounds the alarm once for each booked order whose time comes within the next 30 minutes by
 * server time.
 */
object OrderAlarms {
    private val ALARM_BEFORE_MS = TimeUnit.MINUTES.toMillis(30)
    private val alarmed: MutableSet<Long> = Collections.synchronizedSet(HashSet())

    fun check() {
        val now = ServerTime.getServerTimeMillis()
        for (order in ExecutingOrders.loadedOrdersCopy) {
            if (order.type != OrderType.BOOK) continue
            val left = order.date.timeInMillis - now
            if (left in 0..ALARM_BEFORE_MS && alarmed.add(order.orderId)) {
                SoundPlayer.playSound(SoundRepository.SoundKind.ALARM, SoundPlayer.VibrationPattern.LONG)
            }
        }
    }
}
