/*
 * Handles PackageInstaller status broadcasts. A success status plays a short notification tone,
 * other statuses are logged with their message, and a missing status opens the confirmation intent
 * in a new task.
 */
package ru.seltetia.android.pult.ui.activity.updater

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.AudioManager
import android.media.ToneGenerator
import unnamed.logDebug

class InstallReceiver : BroadcastReceiver()
{
	companion object {
		/**
		 * Created lazily once and shared by all receiver instances.
		 */
		private val toneG by lazy { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100) }
	}

	override fun onReceive(context: Context?, intent: Intent?)
	{
		if (intent != null) {
			// -1 is the default when the extra is absent, and it routes to the confirmation
			// branch.
			val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
			if (status != -1) {
				if (status != PackageInstaller.STATUS_SUCCESS) {
					val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
					logDebug("InstRec", "received $status and $message")
				} else {
					toneG.startTone(25)
				}
			} else {
				// pending user action: open the system confirmation screen
				val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: return
				context?.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
			}
		}
	}
}
