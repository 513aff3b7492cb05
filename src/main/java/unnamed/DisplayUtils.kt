/*
 * Converts density-independent sizes to pixels and reads screen and status bar dimensions from
 * Android resources and window metrics.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics

object DisplayUtils {
    /** Callers reach these helpers as DisplayUtils.instance too. */
    val instance: DisplayUtils get() = this
    fun dpToPixels(ctx: Context, dip: Float): Int {
        val scale = ctx.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5, where plain truncation would give 4.
        return (dip * scale + 0.5f).toInt()
    }

    fun intDpToPixels(ctx: Context, dip: Int): Int {
        return dpToPixels(ctx, dip.toFloat())
    }

    fun getScreenSize(ctx: Activity): Point {
        val point = Point()
        val displayMetrics = DisplayMetrics()
        // Fills the metrics from the activity's default display, so the size reflects that
        // display's width and height in pixels.
        val display = ctx.windowManager.defaultDisplay
        display.getMetrics(displayMetrics)
        point.y = displayMetrics.heightPixels
        point.x = displayMetrics.widthPixels
        return point
    }
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen by name; getIdentifier returns 0 when the resource does not
        // exist.
        @SuppressLint("InternalInsetResource") val resourceId: Int = context.resources
            .getIdentifier("status_bar_height", "dimen", "android")
        var result = 0

        // Without the system dimen, an Activity gets the visible frame's top, and any other
        // context gets 0.
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        } else if (context is Activity) {
            val rectangle = Rect()
            val window = context.window
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            // The visible frame's top edge stands in for the status bar height.
            result = rectangle.top
        }

        // Negative values are clamped to 0, so callers never get a negative height.
        return if (result >= 0) result else 0
    }
}
