package unnamed

/**
 * Told when the map camera has stopped moving; does nothing unless overridden.
 */
interface CameraIdleListener {

    fun onCameraIdle() {}
}
