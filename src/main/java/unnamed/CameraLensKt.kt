/*
 * Finds a camera id for a lens position through the android.hardware.Camera API and maps integer
 * codes to LensPosition values.
 */
package unnamed

import android.hardware.Camera

/**
 * Returns the first camera index whose lens matches. It throws CameraException when none matches,
 * including when the device reports zero cameras.
 */
fun LensPosition.findCameraId(): Int {
    val cameraCount = Camera.getNumberOfCameras()
    for (i in 0 until cameraCount) {
        if (this == CameraInfoReader.readCameraInfo(i).lensPosition) {
            return i
        }
    }
    throw CameraException("Device has no camera for the desired lens position(s).")
}

/**
 * Only codes 0, 1 and 2 are accepted. Any other code throws IllegalArgumentException.
 */
fun lensFromPosition(position: Int): LensPosition {
    return when (position) {
        0 -> LensPosition.BackLens
        1 -> LensPosition.FacingConstants
        2 -> LensPosition.UltraWideLens
        else -> throw IllegalArgumentException("Lens position $position is not supported.")
    }
}
