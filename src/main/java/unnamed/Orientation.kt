/*
 * Maps 0 or 360, 90, 180 and 270 degrees to FrameFormat rotations; any other value, such as -90 or
 * 45, throws.
 */
package unnamed

/**
 * Converts rotation degrees to an absolute orientation.
 */
fun Int.toAbsoluteOrientation(): FrameFormat = when (this) {
    0, 360 -> FrameFormat.RotationSide.Rotated0
    90 -> FrameFormat.RotationAxis.Rotated90
    180 -> FrameFormat.RotationSide.Rotated180
    270 -> FrameFormat.RotationAxis.Rotated270
    else -> throw IllegalArgumentException("Cannot convert $this to absolute Orientation.")
}
