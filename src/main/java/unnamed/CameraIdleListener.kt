package unnamed

/**
 * Told when the map camera has stopped moving.
 */
interface CameraIdleListener {

    fun onCameraIdle()
}
