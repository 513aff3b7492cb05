package unnamed

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.d
import java.net.URLDecoder
import org.json.JSONObject

abstract class PushMessagingService : FirebaseMessagingService(), PushHooks {

    companion object {
        /**
         * runCatching only catches what is thrown while the token request is set up; when that
         * throws, the callback never runs.
         */
        fun fetchToken(context: Context?, callback: (String, PushProvider) -> Unit) {
            runCatching {
                FirebaseMessaging.l().o().h {
                    callback(it, PushProvider.FIREBASE);
                }
            }
        }
    }

    override fun w(token: String) {
        super.w(token)
        handleToken(token, PushProvider.FIREBASE);
    }

    final override fun u(message: d) {
        log(PushProvider.FIREBASE, "onMessageReceived ${message.R0()}")
        // A missing or empty "command" entry marks the old format, which is shown from the
        // notification payload; any other value is treated as an encoded JSON command.
        val new_command = message.R0().get("command") as String?
        val old_format = new_command == null || new_command.length==0

        if (old_format) {
            message.T0()?.let {
                log(PushProvider.FIREBASE, "handle notification")
                handleNotification(
                    PushNotification(
                    it.d(),                               // String
                    it.a(),                          // String
                    it.b()?.toString(),                     // String?
                    message.R0()
                )
                )
            }

        } else {

            val encoded_command = decorateText(new_command!!)

            var decoded_command = URLDecoder.decode(encoded_command, "utf-8")

            // When shouldHandle returns true for the once-decoded command, the message is dropped
            // before the second decode and JSON parsing.
            if (shouldHandle(decoded_command)) {
                return
            }

            // The command may be encoded a second time; keep it as is if not
            try {
                decoded_command = URLDecoder.decode(decoded_command, "utf-8");
            } catch (e: Exception) {
            }

            log(PushProvider.FIREBASE, "handle $decoded_command")

            // A command that is not a JSON object is only printed and dropped; handleData never
            // sees it.
            val json = try {
                JSONObject(decoded_command)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }


            handleData(json)
        }
    }

    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(attachBaseContext2(newBase))
    }
}
