/*
 * Declares callbacks for push handling. Implementers must handle new tokens, decryption and
 * commands, while data messages, notifications and logs do nothing by default.
 */
package unnamed

import android.content.Context
import org.json.JSONObject

interface PushHooks {
    fun attachBaseContext2(newBase: Context?): Context?

    fun onNewToken(token: String, platform: PushProvider)
    fun decrypt(text: String): String?

    fun onDataMessageReceived(dataPayload: JSONObject): Unit = Unit
    fun onNotificationReceived(notification: PushNotification): Unit = Unit
    fun onLog(platform: PushProvider, text: String): Unit = Unit

    fun handleCommand(text: String): Boolean
}
