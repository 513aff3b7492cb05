package unnamed

import java.util.concurrent.TimeUnit
import kotlin.math.max
import org.json.JSONObject

abstract class RetryableRequest {

    /**
     * Default 8000 ms. withTimeout never sets less than 3000 ms, so 2 s becomes 3000 and 5 s stays
     * 5000.
     */
    internal var timeoutMillis: Long = 8000L
    internal var retryCount: Int = 0
    internal var retryDelayMillis: Long = 0
    internal var lastAttemptMillis: Long = 0L
    internal val fallback: CacheDetails?
        get() = null

    var enabled = true
    var priority = ResponseType.DEFAULT

    abstract suspend fun execute(): NetworkResult<JSONObject>

    /** Marks the start of an attempt. */
    fun prepare() {
        lastAttemptMillis = System.currentTimeMillis()
    }

    /**
     * Устанавливает параметры повторного выполнения запроса
     *
     * @param count число повторных попыток
     * @param delayMs задержка между попытками
     *
     * @return this
     */
    fun withRetry(count: Int, delayMs: Long): RetryableRequest {
        // A count of zero or less keeps the previous settings. withRetry(3, 100) stores 3 retries
        // with a 150 ms delay.
        if (count > 0) {
            retryCount = count
            retryDelayMillis = if (delayMs > 150) delayMs else 150 // задержка не меньше 150 мс
        }
        return this
    }

    /**
     * Устанавливает тайм-аут выполнения запроса
     *
     * @param timeout значение таймаута в единицах unit
     *
     * @return this
     */
    fun withTimeout(timeout: Long, unit: TimeUnit): RetryableRequest {
        // таймаут не меньше 3 секунд
        timeoutMillis = max(unit.toMillis(timeout), 3000L)
        return this
    }

}
