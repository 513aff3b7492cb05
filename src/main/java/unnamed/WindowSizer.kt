package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Handles window sizing and configuration.
 * Gathers logic for adapting dialogs to screen dimensions.
 */
class WindowSizer {

    /**
     * Applies window size based on orientation.
     * Width = full screen for portrait, 2/3 for landscape.
     */
    fun resizeWindow(activity: Activity) {
        setDialogWidth(activity)
    }

    /**
     * Configures window with locale settings.
     */
    fun configureWindow(activity: Activity) {
        val localeManager = LocaleManager
        localeManager.applySavedLanguage(activity)
    }

    /**
     * Sets window width based on orientation.
     */
    fun setDialogWidth(activity: Activity) {
        val orientation = activity.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            activity.window.attributes.width = getScreenSize(activity).x
        } else {
            activity.window.attributes.width = getScreenSize(activity).x / 3 * 2
        }
    }

    /**
     * Gets screen resolution.
     */
    fun getScreenSize(context: Context): Point {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * Lifecycle callbacks - no-op for WindowSizer.
     */
    fun onResume() {}

    fun onPause() {}

    fun onDetach(activity: Activity) {}
}
