package unnamed

import android.text.format.DateUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Log lines kept in files: one folder per day under [logsDir] (yyyy-MM-dd), one file per session
 * (started by [start], or by the first line written). Lines are buffered and appended by [flush];
 * folders older than [maxLogAgeMillis] are removed when a session starts.
 */
open class BaseLogger(private val logsDir: File, private val deviceUUID: String) {
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)
    private val buffer = StringBuilder()
    private var current: File? = null

    open fun maxLogAgeMillis(): Long = DateUtils.WEEK_IN_MILLIS

    @Synchronized
    fun start() {
        flush()
        removeOld()
        val now = Date()
        val dir = File(logsDir, dayFormat.format(now)).apply { mkdirs() }
        current = File(dir, "${SimpleDateFormat("HH-mm-ss", Locale.US).format(now)}_$deviceUUID.log")
    }

    @Synchronized
    fun stop() {
        flush()
        current = null
    }

    @Synchronized
    fun write(line: String) {
        if (current == null) start()
        buffer.append(timeFormat.format(Date())).append(' ').append(line).append('\n')
        if (buffer.length > 8192) flush()
    }

    @Synchronized
    fun flush() {
        val file = current ?: return
        if (buffer.isEmpty()) return
        try {
            file.appendText(buffer.toString())
        } catch (e: Exception) {
        }
        buffer.setLength(0)
    }

    /** Forces what is written so far onto the storage. */
    @Synchronized
    fun sync() {
        val file = current ?: return
        try {
            FileOutputStream(file, true).use { it.fd.sync() }
        } catch (e: Exception) {
        }
    }

    fun directories(): List<FileTreeScanner.DirectoryEntry> = FileTreeScanner.listDirectoryTree(logsDir)

    /** The current session's log, or null without one. */
    @Synchronized
    fun readCurrentLog(): String? {
        flush()
        return current?.let { readLogFile(it) }
    }

    /** The session files of the day of [day], oldest first, the current one with its buffered lines. */
    @Synchronized
    fun findLogFiles(day: Calendar): List<File> {
        flush()
        return File(logsDir, dayFormat.format(day.time)).listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()
    }

    fun readLogFile(file: File): String? = try {
        file.readText()
    } catch (e: Exception) {
        null
    }

    private fun removeOld() {
        val oldest = System.currentTimeMillis() - maxLogAgeMillis()
        logsDir.listFiles()?.forEach { dir ->
            val day = try { dayFormat.parse(dir.name) } catch (e: Exception) { null }
            if (day != null && day.time < oldest) dir.deleteRecursively()
        }
    }
}
