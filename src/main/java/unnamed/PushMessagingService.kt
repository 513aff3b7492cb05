package unnamed

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URLDecoder
import org.json.JSONObject

abstract class PushMessagingService : FirebaseMessagingService(), PushHooks {

    companion object {
        /**
         * runCatching only catches what is thrown while the token request is set up; when that
         * throws, the callback never runs.
         */
        fun requestToken(context: Context?, callback: (String, PushProvider) -> Unit) {
            runCatching {
                FirebaseMessaging.getInstance().token.addOnSuccessListener {
                    callback(it, PushProvider.FIREBASE);
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        onNewToken(token, PushProvider.FIREBASE);
    }

    final override fun onMessageReceived(message: RemoteMessage) {
        onLog(PushProvider.FIREBASE, "onMessageReceived ${message.data}")
        // A missing or empty "command" entry marks the old format, which is shown from the
        // notification payload; any other value is treated as an encoded JSON command.
        val new_command = message.data.get("command")
        val old_format = new_command == null || new_command.length==0

        if (old_format) {
            message.notification?.let {
                onLog(PushProvider.FIREBASE, "handle notification")
                onNotificationReceived(
                    PushNotification(
                    it.title,                               // String
                    it.body,                          // String
                    it.imageUrl?.toString(),                     // String?
                    message.data
                )
                )
            }

        } else {

            // A command that does not decode is dropped.
            val encoded_command = decrypt(new_command!!) ?: return

            var decoded_command = URLDecoder.decode(encoded_command, "utf-8")

            // When handleCommand returns true for the once-decoded command, the message is dropped
            // before the second decode and JSON parsing.
            if (handleCommand(decoded_command)) {
                return
            }

            // The command may be encoded a second time; keep it as is if not
            try {
                decoded_command = URLDecoder.decode(decoded_command, "utf-8");
            } catch (e: Exception) {
            }

            onLog(PushProvider.FIREBASE, "handle $decoded_command")

            // A command that is not a JSON object is only printed and dropped; onDataMessageReceived
            // never sees it.
            val json = try {
                JSONObject(decoded_command)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }


            onDataMessageReceived(json)
        }
    }

    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(attachBaseContext2(newBase))
    }
}
