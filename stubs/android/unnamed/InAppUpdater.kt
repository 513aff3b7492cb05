package unnamed

import android.app.Activity
import android.content.Intent

/*
 * Stand-in for Google Play's in-app update (Play Core's AppUpdateManager, which the app's InAppUpdater
 * wraps): the Play Store's update service is a Google host that can't be had here, so every check
 * answers that no update is available, and no update flow is started.
 */
class InAppUpdater(private val activity: Activity) {
    fun checkForUpdate(onResult: (Boolean) -> Unit, onError: () -> Unit) {
        onResult(false)
    }

    /** Only asked for after a check found an update; with none there is nothing to start. */
    fun startUpdate(type: UpdateType, listener: StateListener) {
        listener.onReset()
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun unregister() {
    }
}
