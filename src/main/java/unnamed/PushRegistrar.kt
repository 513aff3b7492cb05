package unnamed

import com.google.firebase.analytics.FirebaseAnalytics
import ru.seltetia.android.pult.application.PultApp
import ru.seltetia.android.pult.service.NotificationMessagingService

/**
 * Ties push delivery to the signed-in driver: the push token goes to the server when due, and the
 * driver id is reported as the user of this installation.
 */
class PushRegistrar private constructor() {

    fun register(driverId: String) {
        NotificationMessagingService.sendTokenIfDue(PultApp.getAppContext())
        setUserId(driverId)
    }

    fun setUserId(id: String) {
        FirebaseAnalytics.getInstance(PultApp.getAppContext()).setUserId(id)
    }

    fun setKey(key: String, value: String) {
        FirebaseAnalytics.getInstance(PultApp.getAppContext()).setUserProperty(key, value)
    }

    companion object {
        private val instance = PushRegistrar()

        fun getInstance(): PushRegistrar = instance
    }
}
