/*
 * Converts a camera Size into a Resolution carrying the same width and height.
 */
package unnamed

import android.hardware.Camera

fun Camera.Size.toResolution(): Resolution {
    return Resolution(width, height)
}
