/*
 * Describes one photo position with fixed metadata, plus a file path and bitmap that clear()
 * resets together.
 */
package unnamed

import android.graphics.Bitmap

class PhotoSlot(
    val stub_name: String,
    val index: Int,
    val description: String,
    val isSelfie: Boolean
) {
    var filePath: String? = null
    var bitmap: Bitmap? = null

    fun clear() {
        filePath = null
        bitmap = null
    }

    fun hasFilePath(): Boolean = !filePath.isNullOrEmpty()
}
