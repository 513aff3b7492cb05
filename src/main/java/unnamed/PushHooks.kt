package unnamed

import android.content.Context
import org.json.JSONObject

interface PushHooks {
    fun attachBaseContext2(base: Context): Context

    fun onPushTokenUpdated(type: PushProvider, token: String?)
    fun decorateText(text: String?): String?

    fun onJsonReceived(json: JSONObject): Unit = Unit
    fun onNotificationReceived(notification: PushNotification): Unit = Unit
    fun onTokenRegistered(token: String, platform: PushProvider): Unit = Unit

    fun shouldHandle(text: String?): Boolean
}
