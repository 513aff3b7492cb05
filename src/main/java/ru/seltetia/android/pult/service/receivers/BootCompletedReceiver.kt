/*
 * Re-enqueues ILSBackgroundWorker after device boot, ignoring broadcasts without a context or with
 * another action.
 */
package ru.seltetia.android.pult.service.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ru.seltetia.android.pult.service.ILSBackgroundWorker

class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        ILSBackgroundWorker.enqueue(context)
    }
}
