/*
 * Keeps a registry of what's-new entries, each tied to a version code, an app type and a service
 * group. From it the code picks the entry matching the running build and the account.
 * showFeaturesDialogOnce guards showFeaturesDialog with a settings flag kept per version and per
 * app type.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Activity

// Shows a dialog listing what is new in the current version
object NewFeaturesHelper {
    private val appInfos = mutableListOf<AppVersionInfo>()

    class AppVersionInfo(val version_code: Int, val app_type: ServiceType, val app_group: ServiceGroup, val data : List<WhatNewModel>)

    init {
        val v190data = listOf(
                WhatNewModel(R.string.what_new_190_1, WhatNewDialog.ChangeType.FEATURE),
                WhatNewModel(R.string.what_new_190_2, WhatNewDialog.ChangeType.BUG)
        )

        // Both groups share one change list, and they show only when BuildConstants.versionCode
        // equals 158.
        appInfos.add(AppVersionInfo(158, ServiceType.UNKNOWN, ServiceGroup.TAXI, v190data))
        appInfos.add(AppVersionInfo(158, ServiceType.UNKNOWN, ServiceGroup.GRUZ, v190data))
    }

    fun showFeaturesDialog(activity : Activity) {
        val appVersionGroups = appInfos.filter { it.version_code == BuildConstants.versionCode && it.app_group == AccountManager.getServiceType() }
        if (appVersionGroups.isNotEmpty())  {
            // An entry for the current app type wins over the generic one
            val notifyData = appVersionGroups.firstOrNull { it.app_type == AccountManager.appType }
                    ?: appVersionGroups.firstOrNull { it.app_type == ServiceType.UNKNOWN }

            if (notifyData != null) {
                val dialog = WhatNewDialog(activity, notifyData.data)
                dialog.show()
            }
        }
    }

    fun showFeaturesDialogOnce(activity : Activity) {
        // The key joins versionCode and appType, so each app type on each build gets its own flag.
        val key = "NEW_FEATURES_DIALOG_SHOWN_${BuildConstants.versionCode}${AccountManager.appType}"

        if (!SettingsAccess.getBoolean(key, false)) {
            // The flag is stored before showing. If no entry matches, the dialog is still never
            // tried again for this version and app type.
            SettingsAccess.putBoolean(key, true)

            showFeaturesDialog(activity)
        }
    }
}
