/*
 * Callable action that opens the system screen for allowing installs from unknown sources.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

class OpenInstallSettingsAction(val context: Context): () -> Unit {
    fun openSettings() {
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES exists only from API 26, so older releases open the
        // general security settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES))
        } else {
            context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
    }

    override fun invoke() = openSettings()
}
