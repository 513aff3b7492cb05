/*
 * Starts a camera preview and reports camera failures through a callback. start refuses a
 * controller that is already started, then runs startPreview and orientation binding in that
 * order. startPreview prepares the controller, initializes and reopens the device, applies the
 * sensor's orientation, and copies scale type and preview resolution onto the displayer. It then
 * routes each focus request to the controller's executor and finally attaches the displayer's
 * preview surface and starts the preview.
 */
package unnamed

import java.io.IOException

object CameraStarter {

    fun start(controller: CameraController2, orientationSensor: OrientationSensor, mainThreadErrorCallback: (CameraException) -> Unit) {
        // A second start throws IllegalStateException straight to the caller; it is not routed
        // through the error callback.
        if (controller.isStarted()) {
            throw IllegalStateException("Camera has already started!")
        }
        try {
            startPreview(controller, orientationSensor)
            bindOrientation(controller, orientationSensor)
        } catch (ex: CameraException) {
            mainThreadErrorCallback.invoke(ex)
        }
    }

    fun startPreview(controller: CameraController2, orientationSensor: OrientationSensor) {
        controller.prepareCamera()

        val device = controller.getDevice()
        device.initialize()
        CameraRestarter.reopenCamera(controller, device)
        // Orientation is applied after reopenCamera, so it is set on the device as reopened.
        device.setDisplayOrientation(orientationSensor.getOrientation())

        val size = device.getPreviewResolution()

        // Setup displayer
        val displayer = controller.getDisplayer()

        displayer.scaleType = controller.getScaleType()
        displayer.previewResolution = size

        val focusController = controller.getFocusController()
        // Each FocalRequest becomes an Operation on the controller's executor that runs
        // FocusMetering.measure, so metering happens off the subscriber's call.
        focusController?.subscribe { focalRequest: FocalRequest ->
            controller.getOperationExecutor().submit(Operation(true) {
                return@Operation FocusMetering.measure(controller, focalRequest)
            })
        }

        // Start preview!
        try {
            val previewSurface = controller.getDisplayer().preview
            device.setPreviewDisplay(previewSurface)
            device.startPreview()
        } catch (ex: IOException) {
            controller.getLogger().log("Can't start preview because of the exception: $ex")
        }
    }
}
