/*
 * Keeps at most one broadcast receiver per instance and forwards each broadcast to the subclass's
 * onReceive2. register replaces any earlier receiver, then registers a new one, passing the
 * exported or not-exported flag from Android O onward. unregister releases it. Exceptions from
 * both calls are swallowed, so failures are silent.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

internal abstract class ReceiverRegistrar(private val exported: Boolean = false) {

    private var receiver: BroadcastReceiver? = null

    protected abstract fun onReceive2(context: Context, intent: Intent)

    fun register(context: Context, filter: IntentFilter) {
        // Drops a receiver from an earlier call so re-registering replaces it rather than adding a
        // second one.
        unregister(context)

        try {
            receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    onReceive2(context, intent)
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.registerReceiver(
                    receiver,
                    filter,
                    if (exported) {
                        Context.RECEIVER_EXPORTED
                    } else {
                        Context.RECEIVER_NOT_EXPORTED
                    }
                )
            } else {
                context.registerReceiver(receiver, filter)
            }
        } catch (ignored: Exception) {

        }
    }

    fun unregister(context: Context) {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver)
                // Cleared so a second unregister, or the next register, skips the platform call.
                receiver = null
            }
        } catch (ignored: Exception) {

        }
    }

}
