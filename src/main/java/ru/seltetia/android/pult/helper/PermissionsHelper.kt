/*
 * Asks for Android runtime permissions on behalf of one activity and hands each outcome to a
 * callback stored under a generated request code, so the activity must forward
 * onRequestPermissionsResult here. Only permissions not yet granted are requested. After a first
 * location or storage prompt, further requests go to a settings dialog or the app details screen
 * instead, and on Android 11 and above location requests go to the dialog. hasPermissions is a
 * stateless check usable with any context.
 */
package ru.seltetia.android.pult.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import java.util.Random
import ru.seltetia.android.pult.R
import moxy.MvpAppCompatActivity
import unnamed.ConfirmDialog
import unnamed.ContextColors
import unnamed.LifecycleListener

class PermissionsHelper(val activity: Activity) : LifecycleListener {
    /**
     * Pending callbacks keyed by request code; each is removed when its result arrives.
     */
    private val callbacks = HashMap<Int, (Boolean) -> Unit>()
    private val random = Random()
    private var settingsDialog: ConfirmDialog? = null
    /**
     * Per-helper counts of system prompts made for location and storage; any value above zero
     * redirects later requests to settings.
     */
    private var locationRequestCount = 0
    private var storageRequestCount = 0

    init {
        // Only MvpAppCompatActivity instances register the ON_DESTROY observer. For other activities the
        // settings dialog is not dismissed automatically.
        if (activity is MvpAppCompatActivity) {
            activity.lifecycle.addObserver(this)
        }
    }

    fun showSettingsDialog() {
        // Built once and reused. Its negative button opens this app's details screen, and any
        // failure to start that screen is ignored.
        if (settingsDialog == null) {
            settingsDialog = ConfirmDialog.create(activity)
                .setTitle(R.string.permission_denied_app_title)
                .setMessage(R.string.permission_denied_app_message)
                .setNegativeListener(R.string.button_settings) {
                    try {
                        val i = Intent()
                        i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        i.data = Uri.fromParts("package", activity.packageName, null)
                        activity.startActivity(i)
                    } catch (e: Exception) {
                        // nothing to do
                    }
                }.setCancelable(false)
                .build()
        }
        settingsDialog?.clear()
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Removing first means a result fires its callback at most once; unknown codes are
        // ignored.
        val callback = callbacks.remove(requestCode)
        if (callback != null) {
            // Arrays of different lengths are reported as denial.
            if (permissions.size != grantResults.size) {
                callback(false)
                return
            }
            // Every grant is required, so [GRANTED, DENIED] gives false.
            var hasAllPermissions = true
            for (status in grantResults) {
                hasAllPermissions = hasAllPermissions and (status == PackageManager.PERMISSION_GRANTED)
                if (!hasAllPermissions) {
                    break
                }
            }
            callback(hasAllPermissions)
        }
    }

    fun requestPermissions(callback: ((Boolean) -> Unit)?, vararg permissions: String) {
        if (permissions.isEmpty()) {
            callback?.invoke(true)
            return
        }
        // The code is the base plus the pending count plus 0..9; with two callbacks pending and a
        // random 4 it is 13290 + 2 + 4 = 13296.
        val requestCode =
            requestCodeBase + callbacks.size + random.nextInt(10)
        try {
            val newPermissions = ArrayList<String>()
            // Drops permissions already granted; if none remain, the callback gets true with no
            // prompt.
            permissions.filterNot {
                ContextColors.checkPermission(
                    activity,
                    it
                ) == PackageManager.PERMISSION_GRANTED
            }.toCollection(newPermissions)
            if (newPermissions.isEmpty()) {
                callback?.invoke(true)
                return
            }
            if (callback != null) {
                // Stored before prompting so the result can find it; a null callback is not
                // stored.
                callbacks[requestCode] = callback
            }
            val isLocationPermission =
                newPermissions.any { it == Manifest.permission.ACCESS_FINE_LOCATION || it == Manifest.permission.ACCESS_COARSE_LOCATION }
            val isStoragePermission =
                newPermissions.any { it == Manifest.permission.READ_EXTERNAL_STORAGE || it == Manifest.permission.WRITE_EXTERNAL_STORAGE }
            // A repeat location request shows the settings dialog instead of a system prompt. A
            // repeat storage request opens the app details screen and returns.
            if (isLocationPermission && locationRequestCount >= 1) {
                showSettingsDialog()
            } else if (isStoragePermission && storageRequestCount >= 1) {
                try {
                    val i = Intent()
                    i.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    i.data = Uri.fromParts("package", activity.packageName, null)
                    activity.startActivity(i)
                } catch (e: Exception) {
                    // nothing to do
                }
                return
            } else {
                // The counters grow only on this first-request path.
                if (isLocationPermission) {
                    locationRequestCount++
                }
                if (isStoragePermission) {
                    storageRequestCount++
                }
                // On API 30 and above, location requests go to the settings dialog even the first
                // time.
                if (isLocationPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    showSettingsDialog()
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        newPermissions.toTypedArray(),
                        requestCode
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure unregisters the callback and reports false.
            callbacks.remove(requestCode)
            callback?.invoke(false)
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        settingsDialog?.dismiss()
    }

    companion object {
        var requestCodeBase = 13290

        /**
         * Returns true only if every listed permission is granted, and true when none are listed.
         * Storage permissions are skipped on API 33 and above, and a RuntimeException from the
         * check gives false.
         */
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            var hasPermission = true
            for (permission in permissions) {
                // storage permissions are not checked on API 33 and above
                if ((
                            permission == Manifest.permission.READ_EXTERNAL_STORAGE
                                    || permission == Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ) {
                    continue
                }
                try {
                    hasPermission =
                        hasPermission and (PackageManager.PERMISSION_GRANTED == ContextColors.checkPermission(
                            context,
                            permission
                        ))
                } catch (e: RuntimeException) {
                    return false
                }
                if (!hasPermission) {
                    break
                }
            }
            return hasPermission
        }
    }

}
