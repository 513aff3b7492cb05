/*
 * Bridges Android broadcasts into the StateTracker lifecycle: subclasses supply an intent filter
 * and a handler, and each delivered intent goes to that handler. Starting registers one receiver
 * on appContext and stopping unregisters it.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

abstract class BroadcastTask<T>(
    context: Context,
    taskExecutor: TaskExecutor
) : StateTracker<T>(context, taskExecutor) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onIntentReceived(intent)
        }
    }

    abstract fun getIntentFilter(): IntentFilter
    abstract fun onIntentReceived(intent: Intent)

    override fun startTracking() {
        Logger2.instance.debug(BroadcastReceiverTag.TAG, javaClass.simpleName + ": registering receiver")
        appContext.registerReceiver(receiver, getIntentFilter())
    }

    override fun stopTracking() {
        Logger2.instance.debug(BroadcastReceiverTag.TAG, javaClass.simpleName + ": unregistering receiver")
        // Stop must follow a matching start, since Android throws when unregistering a receiver
        // that is not registered.
        appContext.unregisterReceiver(receiver)
    }

}
