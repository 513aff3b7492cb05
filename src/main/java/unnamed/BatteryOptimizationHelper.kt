/*
 * Tries MIUI's hidden-apps settings for this app first, then the system app-details screen.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens MIUI's battery saver settings of this app, or else the app's system settings. */
object BatteryOptimizationHelper {
    fun openSettings(context: Context) {
        val miui = Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY")
            .putExtra("package_name", context.packageName)
            .putExtra("package_label", context.applicationInfo.loadLabel(context.packageManager))
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        // The first intent that starts ends the method. If both throw, nothing is shown.
        for (intent in listOf(miui, details)) {
            try {
                // The new-task flag lets a non-activity context start the screen.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            } catch (e: Exception) {
            }
        }
    }
}
