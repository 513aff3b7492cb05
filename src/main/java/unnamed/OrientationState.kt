/*
 * Pairs the device orientation with the screen orientation, each a FrameFormat.
 */
package unnamed

data class OrientationState(val deviceOrientation: FrameFormat, val screenOrientation: FrameFormat)
