package unnamed

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * Google Play's in-app update (Play Core's AppUpdateManager) for the activity: the check, the update
 * flow of the asked type, and its install states handed to the StateListener.
 */
class InAppUpdater(private val activity: Activity) {
    private val manager = AppUpdateManagerFactory.create(activity)
    private var installListener: InstallStateUpdatedListener? = null
    private var stateListener: StateListener? = null

    /** Tells whether the store has an update that may be installed, or calls [onError] when the store can't be asked. */
    fun checkForUpdate(onResult: (Boolean) -> Unit, onError: () -> Unit) {
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                onResult(info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)))
            }
            .addOnFailureListener { onError() }
    }

    fun startUpdate(type: UpdateType, listener: StateListener) {
        val updateType = if (type == UpdateType.FLEXIBLE) AppUpdateType.FLEXIBLE else AppUpdateType.IMMEDIATE
        unregister()
        stateListener = listener
        installListener = InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                InstallStatus.FAILED -> listener.onReset()
                InstallStatus.CANCELED -> listener.onRefresh()
                InstallStatus.DOWNLOADED -> listener.onClose()
                InstallStatus.INSTALLED -> listener.onDismiss()
            }
        }.also { manager.registerListener(it) }
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (!info.isUpdateTypeAllowed(updateType) ||
                    !manager.startUpdateFlowForResult(info, updateType, activity, REQUEST_UPDATE)) listener.onReset()
            }
            .addOnFailureListener { listener.onReset() }
    }

    /** The store's answer to the update flow: done, the driver's cancel, or its failure. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_UPDATE) return
        when (resultCode) {
            Activity.RESULT_OK -> stateListener?.onDismiss()
            Activity.RESULT_CANCELED -> stateListener?.onRefresh()
            ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> stateListener?.onReset()
        }
    }

    fun unregister() {
        installListener?.let { manager.unregisterListener(it) }
        installListener = null
    }

    companion object {
        const val REQUEST_UPDATE = 4101
    }
}
