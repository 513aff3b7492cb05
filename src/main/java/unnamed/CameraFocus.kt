/*
 * Maps a tap on the preview into camera driver coordinates and wraps it in a single weighted focus
 * area. The tap is scaled from the visible resolution to 0..2000 and shifted to -1000..1000. It is
 * then rotated against the display orientation and flipped horizontally for mirrored cameras. The
 * mapped point must stay within ±1000 or an exception is thrown. A 100×100 rectangle is then built
 * around it, with its edges clamped to the driver range.
 */
package unnamed

import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera

/**
 * The point is mapped in place through a two-slot array. With a 1000×2000 preview, the tap (500,
 * 1000) scales to (1000, 1000) and shifts to the centre (0, 0).
 */
fun CameraPoint.toCameraPoint(visibleResolution: Resolution, displayOrientationDegrees: Float, cameraIsMirrored: Boolean): CameraPoint {
    val memory = FloatArray(2)
    createTransformMatrix(
        Matrix(),
        visibleResolution,
        displayOrientationDegrees,
        cameraIsMirrored
    ).mapPoints(memory.apply {
        this[0] = x
        this[1] = y
    })

    return CameraPoint(
        memory[0].validatePoint(),
        memory[1].validatePoint()
    )
}

fun createTransformMatrix(matrix: Matrix, visibleResolution: Resolution, displayOrientationDegrees: Float, cameraIsMirrored: Boolean): Matrix {
    return matrix.apply {
        // UI coordinates range from (0, 2000).
        postScale(
            2000f / visibleResolution.width,
            2000f / visibleResolution.height
        )
        // Camera driver coordinates range from (-1000, 1000).
        postTranslate(-1000f, -1000f)
        // The rotation turns about the origin, which is the preview centre after the translate.
        postRotate(-displayOrientationDegrees)
        // Need mirror for front camera.
        postScale(
            if (cameraIsMirrored) -1f else 1f,
            1f
        )
    }
}

fun getFocusRect(focalRequest: FocalRequest, displayOrientationDegrees: Float, cameraIsMirrored: Boolean) =
    focalRequest.point
        .toCameraPoint(focalRequest.previewResolution, displayOrientationDegrees, cameraIsMirrored)
        .toFocusRect()

/**
 * Each edge lies 50 units from the point, and to_Int clamps any edge that passes the range, so x =
 * 980 gives a right edge of 1000 rather than 1030.
 */
fun CameraPoint.toFocusRect() = Rect(
    (x - 50).to_Int(),
    (y - 50).to_Int(),
    (x + 50).to_Int(),
    (y + 50).to_Int()
)

// A single focus area with the maximum weight of 1000.
fun FocalRequest.getFocusAreas(displayOrientationDegrees: Int, cameraIsMirrored: Boolean) = listOf(
    Camera.Area(
        getFocusRect(this, displayOrientationDegrees.toFloat(), cameraIsMirrored), 1000
    )
)

// Camera driver coordinates must lie in the range (-1000, 1000).
fun Float.validatePoint(): Float {
    // A point outside the preview, or one pushed out by the rotation, fails here with
    // IllegalArgumentException.
    require(this in -1000f..1000f) {
        "Point value should be between -1000.0 and 1000.0. Was $this"
    }

    return this
}

fun Float.clamp(min: Float, max: Float) = kotlin.math.max(min, kotlin.math.min(this, max))

/**
 * Clamps first, then truncates toward zero.
 */
fun Float.to_Int() = clamp(-1000f, 1000f).toInt()
