package unnamed

import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

object ServerTime {
    private val tag = "ServerTimestamp"

    /**
     * Fixed offset: 3 hours, which is 180 minutes.
     */
    val timeZoneOffsetMinutes = TimeUnit.HOURS.toMinutes(3L).toInt()

    val timeZone = TimeZoneUtils.getTimeZoneForOffset(timeZoneOffsetMinutes)

    /** The zone of the driver's city, as the settings give it. */
    fun city_tmz(): TimeZone = PultSettings.timeZone

    /**
     * Each read builds a new Calendar in the device zone, set to the current server time.
     */
    val calendar: Calendar
        get() = Calendar.getInstance(deviceTimeZone).apply {
            timeInMillis = getServerTimeMillis()
        }

    // Difference between server and device clocks, loaded lazily from the stored value
    private var offsetMillis: AtomicLong? = null

    fun getServerOffsetMillis(): Long {
        if (offsetMillis == null) {
            val offset = AtomicLong()
            offsetMillis = offset
            offset.set(AppSettings.getLong("SERVER_TIMESTAMP_DIF", 0L))
        }
        return offsetMillis?.get() ?: 0L
    }

    fun syncWithServer(date: Date) {
        if (offsetMillis == null) {
            offsetMillis = AtomicLong()
        }
        // Offset is server time minus device time. Server 12:00:05 against device 12:00:00 stores
        // 5000 ms.
        offsetMillis!!.set(date.time - System.currentTimeMillis())
        // Persisted so that later launches start from the last known offset.
        AppSettings.putLong("SERVER_TIMESTAMP_DIF", offsetMillis!!.get())
        val text = "serv=${DateFormats.getDateTimeSeconds().format(date, timeZone)}" +
                " city=${DateFormats.getDateTimeSeconds().format(calendar, deviceTimeZone)}" +
                " diff=${offsetMillis!!.get() / 1000}s"
        logDebug(tag, text)
    }

    fun getServerTimeMillis(): Long = System.currentTimeMillis() + getServerOffsetMillis()

    /**
     * True once the offset has been loaded or synced, even when it is 0.
     */
    fun hasOffset(): Boolean = offsetMillis != null

    val deviceTimeZone: TimeZone
        get() = PultSettings.getTimeZone()

    // Time (epoch ms) before which the server is not to be used; TCP as the server asked for it
    @Volatile
    private var notUseUntil = 0L

    @Volatile
    private var tcpEnabled = false

    /** The server asked not to be used until then (sts -410, "not_use_sec"). */
    fun setNotUseUntil(time: Long) {
        notUseUntil = time
    }

    /** The server asked for a pause in requests ("av" 1). */
    fun setRequestPause(seconds: Int) {
        notUseUntil = Math.max(notUseUntil, System.currentTimeMillis() + seconds * 1000L)
    }

    fun isServerBanned(): Boolean = System.currentTimeMillis() < notUseUntil

    /** The "tcp" flag of the coordinates reply: send TCP requests over the socket. */
    fun setTcpEnabled(enabled: Boolean) {
        tcpEnabled = enabled
    }

    fun isTcpEnabled(): Boolean = tcpEnabled
}
