package unnamed

import kotlinx.coroutines.runBlocking

/**
 * Applies the controller's current camera settings and frame processor to the given camera.
 */
fun CameraController.reopenCamera(cameraDevice: CameraSession) {
    // Blocks the calling thread until both the settings and the frame processor have been fetched
    // and applied to the camera.
    runBlocking {
        val settings = getCameraSettings(cameraDevice)
        val frameProcessor = getFrameProcessor()
        cameraDevice.updateSettings(settings)
        cameraDevice.updateFrameProcessor(frameProcessor)
    }
}

/**
 * Stores the new configuration and re-applies it to the currently selected camera.
 */
fun CameraController.reconfigureCamera(newConfiguration: Aggregators) {
    // The session is read before the configuration changes, so the new configuration is applied to
    // the camera that was current when this was called.
    val cameraSession = getCurrentSession()
    updateConfiguration(newConfiguration)
    reopenCamera(cameraSession)
}
