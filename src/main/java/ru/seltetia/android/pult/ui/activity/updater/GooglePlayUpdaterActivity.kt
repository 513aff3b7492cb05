/*
 * Runs an in-app update check behind a loading dialog and starts an immediate update when one is
 * available. Otherwise it finishes, showing a message only when the check was started manually.
 * Each StateListener callback prints a line; onReset and onDismiss also finish the activity, and
 * onClose unregisters the updater.
 */
package ru.seltetia.android.pult.ui.activity.updater

import android.content.Intent
import android.os.Bundle
import ru.seltetia.android.pult.R
import unnamed.Analytics
import unnamed.AppConfig.LegalDocument
import unnamed.InAppUpdater
import unnamed.LoadingDialog
import unnamed.LocalizedActivity
import unnamed.SoundPlayer
import unnamed.StateListener
import unnamed.ToastHelper
import unnamed.UpdateType

class GooglePlayUpdaterActivity : LocalizedActivity(), StateListener
{
	companion object

	private var loadingDialog: LoadingDialog? = null

	private lateinit var appUpdateManager: InAppUpdater

	override fun onReset()
	{
		println("UPDATE on_app_update_failure")
		finish()
	}

	override fun onRefresh()
	{
		println("UPDATE on_app_update_canceled")
	}

	override fun onClose()
	{
		println("UPDATE on_app_update_downloaded")
		appUpdateManager.unregister()
	}

	override fun onDismiss()
	{
		println("UPDATE on_app_update_success")
		finish()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// Forwards every result to InAppUpdater, which was given this activity in startUpdate.
		appUpdateManager.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		Analytics.trackActivityScreen(this, "GooglePlayUpdaterActivity")
		val forceManually = intent.getBooleanExtra("EXTRA_MANUALLY_CHECK", false)
		loadingDialog = LoadingDialog()
		loadingDialog?.show(this, R.string.loading)
		appUpdateManager = InAppUpdater(this)

		appUpdateManager.checkForUpdate({ isAvailable ->
			loadingDialog?.dismissDialog()
			if (isAvailable) {
				appUpdateManager.startUpdate(UpdateType.IMMEDIATE, this)
			} else {
				if (forceManually)
					ToastHelper.showVibratingMessageRes(this, R.string.noInternet, ToastHelper.ToastDuration.LONG, SoundPlayer.VibrationPattern.SHORT)
				finish()
			}
		}) {
			LegalDocument.openStore(this)
			finish()
		}
	}

	override fun onDestroy()
	{
		super.onDestroy()
		// Dismisses the loading dialog if it is still showing when the activity is destroyed.
		loadingDialog?.dismissDialog()
	}

	override fun onRetry()
	{
	}
}
