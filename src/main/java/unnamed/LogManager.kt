/*
 * Singleton logger that writes tagged messages to an optional FileLogger created in init, and
 * echoes them to the console only for users holding the ADMIN role. Until init runs, logStore is
 * null, so every write, flush and session call does nothing and both send checks report false.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import unnamed.RealtimeSettingsManager.TesterRegistry.UserRole

object LogManager: Logger
{
    val instance: LogManager get() = this

    // Read once when the object is first used, so a later role change is not picked up.
    private val debugEnabled = RealtimeSettingsManager.TesterRegistry.hasRole(UserRole.ADMIN)
    var logStore: FileLogger? = null

    // Gives a comma-separated summary such as "a files=3, b files=0", or "empty" when there is no
    // store or no directories.
    fun describeFiles() = logStore?.directories()?.let {
        if (it.isNotEmpty())
            it.joinToString(", ", transform = LogSummaryFormatter)
        else
            "empty"
        } ?: "empty"

    fun init(context: Context)
    {
        logStore = FileLogger(File(context.cacheDir, "lgs"), DeviceIdProvider.getDeviceId())

        try
        {
            // Deletes the directory at the LOGS cache path if it exists; any failure is swallowed
            // so init still completes.
            val dirForDelete = File(AppConfig.CacheDirectory.LOGS.getFullPath(context))
            if (dirForDelete.exists())
                dirForDelete.deleteRecursively()
        }
        catch (ignored: Throwable)
        {}
    }

    override fun log(tag: String, message: String) = logDebug(tag, message)

    fun flush()
    {
        logStore?.flush()
        logStore?.sync()
    }

    suspend fun hasPendingLogs() = logStore?.sendLatestLog() ?: false

    suspend fun hasOldLogs(subDays: Int) = logStore?.sendLogsForDays(subDays) ?: false

    fun logDebug(tag: String?, mess: String?)
    {
        // A null tag or message drops the entry from both the console and the file.
        if (tag != null && mess != null)
        {
            if (debugEnabled)
            {
                // HUAWEI builds print through println instead of Log.d.
                if (AppVariant.vendor == AppVariant.Vendor.HUAWEI)
                    println("$tag $mess")
                else
                    Log.d(tag, mess)
            }

            writeLog(tag, mess)
        }
    }

    fun startSession()
    {
        logStore?.start()
    }

    fun stopSession()
    {
        logStore?.stop()
    }

    fun writeLog(tag: String, mess: String)
    {
        logStore?.write("$tag $mess")
    }
}
