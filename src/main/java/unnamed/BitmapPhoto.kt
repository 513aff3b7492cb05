/*
 * Pairs a Bitmap with an integer rotation in degrees as an immutable value.
 */
package unnamed

import android.graphics.Bitmap

internal data class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)
