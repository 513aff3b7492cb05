/*
 * Reads the context's resource configuration to tell tablets (smallest width of 600 dp or more)
 * and landscape orientation.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration

object ScreenHelper {
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    fun isLandscape(context: Context): Boolean = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
