/*
 * Abstract fragment contract for camera screens: subclasses switch front or back facing, report
 * and set the flash mode, and start, stop and release the preview.
 */
package ru.seltetia.android.pult.ui.activity.camera

import androidx.fragment.app.Fragment

abstract class CameraFragment : Fragment() {

    enum class CameraFacing {
        FRONT, BACK
    }

    enum class FlashMode {
        AUTO, ON, OFF
    }

    val logTag = "TGFCamera"

    abstract fun getFacing(): CameraFacing
    abstract fun setFacing(facing: CameraFacing)

    abstract fun hasFlash(): Boolean

    abstract fun startPreview()
    abstract fun setFlashMode(flash: FlashMode)

    abstract fun stopPreview()
    abstract fun release()
}
