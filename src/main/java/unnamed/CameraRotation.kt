package unnamed

/**
 * Rotation of the camera orientation relative to the screen orientation;
 * a mirrored camera turns the other way.
 */
fun computePreviewRotation(
        screenOrientation: FrameFormat,
        cameraOrientation: FrameFormat,
        cameraIsMirrored: Boolean,
): FrameFormat {
    val di = screenOrientation.degrees
    val oi = cameraOrientation.degrees

    // Example: camera 270 and screen 90 give 0 when mirrored and 180 otherwise.
    val result =
            if (cameraIsMirrored) (360 - (oi + di) % 360) % 360
            else (oi - di + 360) % 360

    return toAbsoluteOrientation(result)
}

/**
 * Image rotation for the given device and camera orientations.
 */
fun computeImageRotation(
        deviceOrientation: FrameFormat,
        cameraOrientation: FrameFormat,
        cameraIsMirrored: Boolean,
): FrameFormat {
    val di = deviceOrientation.degrees
    val oi = cameraOrientation.degrees

    val diff = if (cameraIsMirrored) (oi - di + 360) % 360 else (oi + di) % 360

    // A zero diff yields 360 here rather than 0, so the result lies between 1 and 360.
    val result = 360 - diff
    return toAbsoluteOrientation(result)
}

fun computeCaptureRotation(
        screenOrientation: FrameFormat,
        cameraOrientation: FrameFormat,
        cameraIsMirrored: Boolean,
): FrameFormat {
    val di = screenOrientation.degrees
    val oi = cameraOrientation.degrees

    // Adding 720 keeps the dividend non-negative, since Kotlin's % keeps the sign of the left
    // operand.
    val result =
            if (cameraIsMirrored) (720 - oi - di) % 360
            else (720 + di - oi) % 360

    return toAbsoluteOrientation(result)

    // 1) orientation == 0 and cameraCharRotation = 180 -> 180
    // 2) orientation == 90 and cameraCharRotation = 180 -> 270
    // 3) orientation == 180 and cameraCharRotation = 180 -> 0
    // 4) orientation == 270 and cameraCharRotation = 180 -> 90
}
