/*
 * Reads a legacy camera's info by id and packs its lens, converted orientation and a front-facing
 * flag into CameraCharacteristics2.
 */
package unnamed

import android.hardware.Camera

object CameraInfoReader {
    fun readCameraInfo(id: Int): CameraCharacteristics2 {
        val info = Camera.CameraInfo()
        // getCameraInfo fills the passed CameraInfo in place.
        Camera.getCameraInfo(id, info)

        val lens = lensFromPosition(info.facing)

        return CameraCharacteristics2(id, lens, toAbsoluteOrientation(info.orientation), lens == LensPosition.FacingConstants.FRONT)
    }
}
