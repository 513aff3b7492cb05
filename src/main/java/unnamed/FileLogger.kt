/*
 * Compresses, Base64-encodes and uploads log text to the server, either the current log or every
 * log file found for one day. Both upload methods switch to this class's own IO scope and read
 * text through the base logger. They send it with RequestSender and suspend until one of its
 * callbacks resumes them with true or false.
 */
package unnamed

import android.util.Base64
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

class FileLogger(logsDir: File, deviceUUID: String) : BaseLogger(logsDir, deviceUUID) {
    private val tag = "FLogger"

    // Обработчик исключений для корутин: исключения игнорируются
    private class LogExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }

    // Создаем изолированный область видимости для задач логгирования
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + LogExceptionHandler())

    /**
     * Formats only the day part that goes into the upload titles, using the device's default
     * locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    /**
     * Отправляет лог на сервер
     *
     * @return true при успешной отправке
     */
    suspend fun sendLatestLog(): Boolean = withContext(scope.coroutineContext) {
        val al = readCurrentLog()
        val pcs = AppSettings.SettingsAccess.getString("DRIVER_IMG_CODE", "")
        // Nothing is compressed or sent unless both the log text and the DRIVER_IMG_CODE setting
        // are non-null and non-empty; otherwise the result is false at once.
        if ((al != null) && (al.isNotEmpty()) &&
            (pcs != null) && (pcs.isNotEmpty())) {
            val fm = Codecs.Compressor.compress(al)
            val be = Base64.encodeToString(fm, Base64.NO_WRAP)
            // Bridges the callback-based sender. The success callback resumes with true, and the
            // error callback logs the message and resumes with false, so the caller waits for the
            // request to end.
            suspendCoroutine { continuation ->
                RequestSender.sendOkHttp(
                    PultRequests.ImageApi.uploadDeviceLogs(
                        "Acme DriverBeta console logs",
                        be,
                        pcs
                    ),
                    {
                        logDebug(tag, "Send log result: $it" )
                        continuation.resume(true) },
                    {
                            _, t2 ->
                        logDebug(tag, "Send log error: ${if (t2 != null) t2.message else ""}" )
                        continuation.resume(false)  },
                    30
                )
            }
        } else false
    }

    /**
     * Отправляет логи за определенный день
     *
     * @param subDays сдвиг дня относительно текущего (отрицательное значение = прошлое)
     * @return результат последней отправки
     */
    suspend fun sendLogsForDays(subDays: Int): Boolean = withContext(scope.coroutineContext) {
        var success = false
        // Текущий день, либо сдвиг назад при отрицательном значении
        val calendar = Calendar.getInstance()
        // Zero and positive values both mean today; only a negative shift moves back, so -2
        // selects the day before yesterday.
        if (subDays < 0) {
            calendar.add(Calendar.DAY_OF_YEAR, subDays)
        }

        val logFiles = findLogFiles(calendar)
        if (logFiles.isEmpty()) return@withContext false

        // Отправляем все найденные файлы
        logFiles.forEachIndexed { index, file ->
            val al = readLogFile(file)
            val pcs = AppSettings.SettingsAccess.getString("DRIVER_IMG_CODE", "")
            if ((al != null) && (al.isNotEmpty()) &&
                (pcs != null) && (pcs.isNotEmpty())){
                val fm = Codecs.Compressor.compress(al)
                val be = Base64.encodeToString(fm, Base64.NO_WRAP)
                // Each loop pass waits here, so files go up one at a time. Their titles carry the
                // day and a position such as 2/3. success is overwritten each time, so it reflects
                // the last file actually sent, and skipped empty files leave it unchanged.
                success = suspendCoroutine { continuation ->
                    RequestSender.sendOkHttp(
                        PultRequests.ImageApi.uploadDeviceLogs(
                            "Acme DriverBeta ${dateFormat.format(calendar.time)} ${index+1}/${logFiles.size}",
                            be,
                            pcs
                        ),
                        {
                            logDebug(tag, "Send log result: $it" )
                            continuation.resume(true) },
                        {
                                _, t2 ->
                            logDebug(tag, "Send log error: ${if (t2 != null) t2.message else ""}" )
                            continuation.resume(false)  },
                        30
                    )
                }
            }
        }

        success
    }

    /**
     * Returns five days (432,000,000 ms) to the base logger as its maximum log age.
     */
    override fun maxLogAgeMillis(): Long = TimeUnit.DAYS.toMillis(5)
}
