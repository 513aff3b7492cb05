/*
 * Listens for an SMS delivered through the SmsRetriever API and hands its text to
 * onMessageReceived. startListening asks the client to start, and the broadcast receiver is
 * registered only once that task succeeds, so a failed start leaves nothing registered.
 * stopListening unregisters the receiver again.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SmsRetrieverHelper(private val context: Context, private val onMessageReceived: (String)->Unit) {
    private var client = SmsRetriever.getClient(context)
    private var receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Null intents, other actions and any status other than SUCCESS are ignored.
            intent ?: return
            if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
                val extras = intent.extras
                val status = (extras?.get(SmsRetriever.EXTRA_STATUS) as? Status)
                if (status?.statusCode == CommonStatusCodes.SUCCESS) {
                    val text = (extras!!.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String)
                    onMessageReceived(text)
                }
            }
        }
    }

    fun startListening() {
        client.startSmsRetriever()
            .addOnSuccessListener {
                // The flags overload of registerReceiver exists only from API 26, so older
                // versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.registerReceiver(
                        receiver,
                        IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                        ContextCompat.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    context.registerReceiver(receiver, IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION))
                }
            }
    }

    fun stopListening() {
        // unregisterReceiver throws when the receiver is not registered, for example if the start
        // never succeeded. That exception is swallowed so stopListening can be called at any time.
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {}
    }
}
