/*
 * Captures the current activity as a small JPEG in the screenshots cache directory, then uploads
 * the oldest stored file and clears the directory afterwards. takeScreenshot fills the directory,
 * sendScreens picks a file and starts sendScreen, and sendScreen calls deleteAll once the upload
 * succeeds or the retries run out. deleteAll empties the whole directory, so every stored
 * screenshot is dropped, not only the one that was sent.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

object ScreenUtils {

    private const val TAG = "ScreensUtils"

    fun deleteAll(context: Context?) {
        if (context == null)
            return
        logDebug(TAG, "delete_all")
        val dir = File(AppConfig.CacheDirectory.SCREENSHOTS.getFullPath(context))
        val files = dir.listFiles()
        if (files != null && files.isNotEmpty())
            // Only direct entries are deleted, and failures from File.delete are ignored.
            for (f in files)
                f.delete()
    }

    fun sendScreens(context: Context?, img_id: String) {
        if (context == null)
            return
        try {
            val dir = File(AppConfig.CacheDirectory.SCREENSHOTS.getFullPath(context))
            val files = dir.listFiles()
            if (files == null || files.isEmpty()) {
                logDebug(TAG, "send_screens not files, return")
                return
            }
            // Sorting by lastModified makes the oldest screenshot the one that is uploaded.
            val first = files.sortedBy { it.lastModified() }.firstOrNull()
            if (first != null) {
                logDebug(TAG, "send_screen $img_id")
                sendScreen(context, img_id, first, 0)
            } else
                logDebug(TAG, "send_screen, no files")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendScreen(context: Context?, img_id: String, file: File, num_attempt: Int) {
        val driverImgCode = SettingsAccess.getString("DRIVER_IMG_CODE", "")!!
        val driverId = AccountManager.driverId
        // Without a stored driver image code nothing is sent, and the files stay in place.
        if (driverImgCode.isNotEmpty())
            RequestSender.send(
                Api.ImageApi.uploadDriverImage(file, driverImgCode, driverId, img_id),
                {
                    logDebug(TAG, "send ok")
                    deleteAll(context)
                },
                { _, error ->
                    error?.printStackTrace()
                    logDebug(TAG, "send error")
                    // retry the upload a few times, then drop the stored screenshots
                    if (num_attempt <= 3)
                        // The counter starts at 0 in sendScreens, so up to five uploads are tried
                        // before deleteAll runs.
                        sendScreen(context, img_id, file, num_attempt + 1)
                    else
                        deleteAll(context)
                },
                15)
    }

    fun takeScreenshot(actv: Activity?) {
        if (actv == null)
            return
        logDebug(TAG, "take_screenshot")
        val calendar = Calendar.getInstance()
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // name and the later one overwrites the first.
        val mydate = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", LocaleHelper.getDefaultLocale()).format(calendar.time)
        val deviceId = DeviceIdProvider.getDeviceId()
        try {
            val rootView = actv.window.decorView.rootView
            rootView.isDrawingCacheEnabled = true
            // The cached bitmap is copied before the cache is disabled, because disabling it may
            // release the cached bitmap.
            val bitmap = Bitmap.createBitmap(rootView.drawingCache)
            rootView.isDrawingCacheEnabled = false
            val imgDir = File(AppConfig.CacheDirectory.SCREENSHOTS.getFullPath(actv))
            if (!imgDir.exists())
                imgDir.mkdirs()
            val imageFile = File(imgDir, "$deviceId@$mydate.jpg")
            val outputStream = FileOutputStream(imageFile)
            // JPEG quality is on a 0–100 scale, so 25 trades detail for a small upload.
            val quality = 25
            outputStream.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
