/*
 * Holds a right and a left bitmap, each with its own float anchor pair.
 */
package unnamed

import android.graphics.Bitmap

import kotlin.Pair

class BitmapPair(val right: Bitmap, val left: Bitmap, val rightAnchor: Pair<Float, Float>,
                 val leftAnchor: Pair<Float, Float>)
