/*
 * Maps the display's current rotation to a FrameFormat value: 90 and 270 degrees give the
 * RotationAxis cases, 180 gives RotationSide.Reversed, and 0 or any other value gives
 * RotationSide.Normal.
 */
package unnamed

import android.content.Context
import android.view.Surface

open class DisplayRotationReader(context: Context) {

    private val display = DisplayProvider.getDisplay(context)

    open fun getScreenOrientation(): FrameFormat {

        val rotation = display.rotation

        return when (rotation) {
            Surface.ROTATION_90 -> FrameFormat.RotationAxis.Normal
            Surface.ROTATION_180 -> FrameFormat.RotationSide.Reversed
            Surface.ROTATION_270 -> FrameFormat.RotationAxis.Reversed
            else -> FrameFormat.RotationSide.Normal
        }
    }
}
