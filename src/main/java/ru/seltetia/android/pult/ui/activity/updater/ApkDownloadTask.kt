/*
 * Downloads an update package over HTTP on a background thread, writing it to a MediaStore
 * Downloads entry on Android Q and later, or to a file in the public Downloads folder before that.
 * The connection, the streams and the resulting URI live in fields, so the background step,
 * onPostExecute and onCancelled can share them. A failed or cancelled run deletes whatever was
 * written, and the listener is told the outcome.
 */
package ru.seltetia.android.pult.ui.activity.updater

import android.annotation.TargetApi
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import unnamed.DownloadListener
import unnamed.LoadingDialog
import unnamed.UpdatePackages
import unnamed.UpdatePackages.PackageType

class ApkDownloadTask(private val context: Context, private val forceUpdate: Boolean, private val what: PackageType, val listener: DownloadListener) : AsyncTask<String, Int, Boolean>()
{
	private var connection: HttpURLConnection? = null
	private var inputStream: InputStream? = null
	private var outputStream: OutputStream? = null
	private var downloadedUri: Uri? = null
	private var dialog = LoadingDialog()

	companion object
	{
		// On Q and later the folder is app-specific external storage, and the non-null assertion
		// throws if that storage is unavailable. mkdir creates only the last folder level.
		fun getDownloadFile(context: Context, what: PackageType): File
		{
			val folder =
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
				} else {
					@Suppress("DEPRECATION")
					Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS)
				}
			if (!folder.exists()) folder.mkdir()
			return File("${folder.path}/${UpdatePackages.fileName(what)}")
		}

		// On Q and later only the given URI is deleted, and a null URI is skipped. Before Q the
		// URI is ignored and the file is located again from the package type. Exceptions are
		// printed, not thrown.
		fun deleteDownload(context: Context, uri: Uri?, what: PackageType)
		{
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					val contentResolver: ContentResolver = context.contentResolver
					if (uri != null) {
						contentResolver.delete(uri, null, null)
					}
				} else {
					val apkStorage = getDownloadFile(context, what)
					if (apkStorage.exists()) {
						apkStorage.delete()
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * Setting IS_PENDING back to 0 ends the pending state set at insert, so the entry becomes
	 * visible to other apps.
	 */
	@TargetApi(Build.VERSION_CODES.Q)
	private fun clearPendingFlag()
	{
		if (downloadedUri != null) {
			val values = ContentValues()
			values.put(MediaStore.Downloads.IS_PENDING, 0)
			context.contentResolver.update(downloadedUri!!, values, null, null)
		}
	}

	override fun doInBackground(vararg sUrl: String): Boolean?
	{
		try {
			val url = URL(sUrl[0])
			connection = url.openConnection() as HttpURLConnection
			connection?.let {
				it.requestMethod = "GET"
				// Asks for an uncompressed body so that contentLength matches the bytes actually
				// read and the final size check can pass.
				it.addRequestProperty("Accept-Encoding", "identity")
				it.connect()
				if (it.responseCode != HttpURLConnection.HTTP_OK) {
					return false
				} else {
					val lengthOfFile = it.contentLength
					var total: Long = 0
					inputStream = it.inputStream
					val data = ByteArray(4096)
					var count = 0

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						val contentValues = ContentValues()
						contentValues.put(MediaStore.Downloads.DISPLAY_NAME, UpdatePackages.fileName(what))
						contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive")
						contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
						contentValues.put(MediaStore.Downloads.IS_PENDING, 1)
						val resolver: ContentResolver = context.contentResolver
						downloadedUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
						if (downloadedUri != null) {
							outputStream = resolver.openOutputStream(downloadedUri!!)
						}
					} else {
						val fileSpace = getDownloadFile(context, what)
						downloadedUri = FileProvider.getUriForFile(context, "ru.seltetia.android.pult.provider", fileSpace)
						outputStream = FileOutputStream(fileSpace, false)
					}

					// The inline lambda reads into the buffer, stores the count and yields it. The
					// loop stops at end of stream or on cancellation. Example: after 2048 of 8192
					// bytes it publishes 25.
					while ({ count = inputStream?.read(data) ?: -1; count }() != -1 && !isCancelled) {
						total += count
						if (lengthOfFile > 0) publishProgress((total * 100 / lengthOfFile).toInt())
						outputStream?.write(data, 0, count)
					}

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						clearPendingFlag()
					}
					// Success needs the byte total to equal the declared length, so an unknown
					// length (-1) or a short read returns false.
					return total == lengthOfFile.toLong()
				}
			}
		} catch (e: Exception) {
			e.printStackTrace()
		} finally {
			try {
				outputStream?.close()
				inputStream?.close()
			} catch (_: IOException) {
			}
			connection?.disconnect()
		}
		return false
	}

	override fun onPostExecute(success: Boolean?)
	{
		dialog.dismissDialog()
		// Failure also covers a missing URI, for example when the MediaStore insert returned null.
		// In that case the partial download is deleted as well.
		if (success == true && downloadedUri != null) {
			listener.onDownloadComplete(downloadedUri!!, what)
		} else {
			listener.onDownloadFailed()
			deleteDownload(context, downloadedUri, what)
		}
	}

	override fun onProgressUpdate(vararg progress: Int?)
	{
		super.onProgressUpdate(*progress)
		progress[0]?.let { dialog.setProgress(it) }
	}

	override fun onCancelled()
	{
		super.onCancelled()
		try {
			outputStream?.close()
			inputStream?.close()
		} catch (_: IOException) {
		}
		connection?.disconnect()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			clearPendingFlag()
		}
		deleteDownload(context, downloadedUri, what)
	}

	override fun onPreExecute()
	{
		super.onPreExecute()
		dialog = LoadingDialog()
		dialog.setOnCancelListener {
			listener.onCancelRequested()
			this@ApkDownloadTask.cancel(true)
		}
		// The last argument is the inverse of forceUpdate.
		dialog.show(context, what.messageRes(), !forceUpdate)
	}
}
