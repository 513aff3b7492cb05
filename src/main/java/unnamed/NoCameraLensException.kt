package unnamed

/**
 * Thrown when no camera matches any of the requested lens positions.
 */
class NoCameraLensException() : CameraException("Device has no camera for the desired lens position(s).")
