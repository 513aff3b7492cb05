/*
 * Releases the camera by subscribing to events, running the orientation sensor, then closing the
 * selected device.
 */
package unnamed

internal fun CameraController2.releaseSession(orientationSensor: OrientationSensor) {

    eventSource()?.subscribe {}
    run(orientationSensor)

    val cameraDevice = selectedCameraDevice()

    closeCamera(cameraDevice)

}

internal fun CameraController2.closeCamera(cameraDevice: CameraDevice2) {

    cameraDevice.stopPreview()
    cameraDevice.close()
    // The controller is reset only after the preview is stopped and the device is closed.
    reset()

}
