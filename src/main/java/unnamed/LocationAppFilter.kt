package unnamed

import android.content.Context

/**
 * Which mock-location apps are tolerated. A driver with developer access ("deb_v" in the settings,
 * kept as DRIVER_DEV_AVAILABLE) may test with such apps: setEnabled lets them through, and sync
 * closes the filter again once that access is gone.
 */
object LocationAppFilter {
    private val enabled = AppSettings.BooleanSetting("LOCATION_APP_FILTER_ENABLED")

    fun setEnabled(context: Context, value: Boolean) {
        enabled.set(value)
    }

    fun sync(context: Context) {
        if (!AppSettings.getBoolean("DRIVER_DEV_AVAILABLE", false)) {
            setEnabled(context, false)
        }
    }

    object WhitelistChecker {
        fun isWhitelisted(packageName: String): Boolean = enabled.value()
    }
}
