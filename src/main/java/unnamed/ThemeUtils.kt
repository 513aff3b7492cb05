package unnamed

import androidx.appcompat.app.AppCompatDelegate

/** The app-wide night mode and vector support of AppCompat. */
object ThemeUtils {
    fun setCompatVectorsEnabled(enabled: Boolean) = AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled)

    /** AppCompatDelegate's mode: 1 light, 2 dark, -1 follow the system. */
    fun getNightMode(): Int = AppCompatDelegate.getDefaultNightMode()

    fun setNightMode(mode: Int) = AppCompatDelegate.setDefaultNightMode(mode)
}
