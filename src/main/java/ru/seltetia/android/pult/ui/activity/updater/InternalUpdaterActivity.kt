/*
 * Takes a package type from the intent, obtains storage permissions if needed, and downloads the
 * package through ApkDownloadTask with itself as listener. Before installing, it reads the
 * downloaded archive's version code, compares it with the running build, and checks which
 * installer this app came from. It then either hands the file to the system installer or finishes.
 * Any failure, refusal or installer result ends the activity.
 */
package ru.seltetia.android.pult.ui.activity.updater

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.PermissionsHelper
import unnamed.Analytics
import unnamed.BuildConstants
import unnamed.DownloadListener
import unnamed.ErrorCodes
import unnamed.LocalizedActivity
import unnamed.PultRequests
import unnamed.RealtimeSettingsManager.TesterRegistry
import unnamed.RealtimeSettingsManager.TesterRegistry.UserRole
import unnamed.ToastHelper
import unnamed.UpdatePackages.PackageType
import unnamed.UriPathHelper

class InternalUpdaterActivity : LocalizedActivity(), DownloadListener
{
	companion object

	private lateinit var whatUpdating: PackageType

	private var forceUpdate = false

	override fun onDownloadComplete(uri: Uri, what: PackageType)
	{
		checkAndInstall(uri, what)
	}

	private fun startDownload(what: PackageType)
	{
		// The download URL is built from the package type name.
		ApkDownloadTask(
			this,
			forceUpdate,
			what,
			this).execute(PultRequests.ImageApi.buildAuthParams(what.name))
	}

	override fun onDownloadFailed()
	{
		ToastHelper.showError(this, ErrorCodes.unknown())
		finish()
	}

	private fun checkAndInstall(uri: Uri, what: PackageType)
	{
		// Reads the version code from the downloaded archive. On Q and later the URI is resolved
		// to a path, falling back to the expected download file when that fails; before Q the file
		// path is used directly. -1 means the archive could not be read.
		val apkVersion: Int
		apkVersion =
			(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				val flags = PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
				val filePath = UriPathHelper.getPath(this, uri)
				packageManager.getPackageArchiveInfo(filePath
													 ?: ApkDownloadTask.getDownloadFile(this, what).absolutePath, flags)
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				val filePath = UriPathHelper.getPath(this, uri)
				packageManager.getPackageArchiveInfo(filePath
													 ?: ApkDownloadTask.getDownloadFile(this, what).absolutePath, 0)
			} else {
				packageManager.getPackageArchiveInfo(ApkDownloadTask.getDownloadFile(this, what).absolutePath, 0)
			})?.let{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					it.longVersionCode.toInt()
				} else {
					@Suppress("DEPRECATION")
					it.versionCode
				}
			} ?: -1

		if (TesterRegistry.hasRole(UserRole.TESTER)) {
			ToastHelper.showMessage(this, "${BuildConstants.VERSION_CODE} >> $apkVersion")
		}

		// runCatching turns a failing lookup into null, which counts as not installed from
		// com.android.vending.
		val insPackage = runCatching {
			packageManager.getInstallerPackageName(packageName)
		}.getOrNull()

		// Example with VERSION_CODE 120: an archive at 120 or lower is reported as already
		// current. An archive at 121, or an unreadable one (-1), opens the installer unless this
		// app was installed by com.android.vending, in which case it is also reported as current.
		if (apkVersion != -1 && apkVersion <= BuildConstants.VERSION_CODE) {
			ToastHelper.showMessageRes(this, R.string.versionActual)
			finish()
		} else if (insPackage != "com.android.vending") {
			launchInstaller(uri, this)
		} else {
			ToastHelper.showMessageRes(this, R.string.versionActual)
			finish()
		}
	}

	private val mimeType = "application/vnd.android.package-archive"

	private fun launchInstaller(uri: Uri, activity: InternalUpdaterActivity)
	{
		val pageIntent = Intent(Intent.ACTION_VIEW, uri)

		pageIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
		pageIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
		pageIntent.setDataAndType(uri, mimeType)
		pageIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		// Lets the installer read the content URI produced by the download task.
		pageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		try {
			activity.startActivityForResult(pageIntent, 1422)
		} catch (e: Exception) {
			if (TesterRegistry.hasRole(UserRole.TESTER)) {
				ToastHelper.showMessage(activity, "${e.message ?: ""} ${e.javaClass.simpleName}")
			}
			ToastHelper.logError(ErrorCodes.unknown())
			activity.finish()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Any installer result, including a cancel, closes the activity.
		finish()
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		Analytics.trackActivityScreen(this, "InternalUpdaterActivity")
		forceUpdate = intent.getBooleanExtra("EXTRA_FORCE_UPDATE", false)
		val packageType = intent.getStringExtra("EXTRA_PACKAGE_TYPE")
		// An unknown or missing type name finishes the activity at once, and the return skips the
		// download.
		PackageType.values().firstOrNull { it.name == packageType }?.let { whatUpdating = it } ?: run {
			finish()
			return
		}

		if (!PermissionsHelper.hasPermissions(this, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
			requestPermissions({ granted ->
							   if (granted) {
								   startDownload(whatUpdating)
							   } else {
								   ToastHelper.logError(ErrorCodes.unknown())
								   finish()
							   }
						   }, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
		} else {
			startDownload(whatUpdating)
		}
	}

	override fun onCancelRequested()
	{
		finish()
	}
}
