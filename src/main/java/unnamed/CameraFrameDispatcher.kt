/*
 * Feeds camera preview frames to registered processors on a background executor, reusing a single
 * callback buffer. attachPreviewCallback sizes and queues that buffer, each filled frame is posted
 * and processed under the processor-set lock, and its byte array is then handed back to the camera
 * for the next frame. Processors must not keep imageData after returning, since the camera writes
 * into it again.
 */
package unnamed

import android.hardware.Camera

class CameraFrameDispatcher(private val camera: Camera) {
    var frameFormat: FrameFormat = FrameFormat.Preset.Default
    /**
     * LinkedHashSet keeps registration order and ignores adding the same lambda twice.
     */
    private val frameProcessors = LinkedHashSet<(CameraEvent) -> Unit>()
    private var previewSize: PreviewSize? = null

    fun addFrameProcessor(frameProcessor: (CameraEvent) -> Unit) {
        synchronized(frameProcessors) {
            frameProcessors.add(frameProcessor)
        }
    }

    fun prepareBuffer(parameters: Camera.Parameters): ByteArray {
        parameters.assertNv21Format()
        previewSize = PreviewSize(parameters.previewSize.width, parameters.previewSize.height)
        return ByteArray(parameters.previewSize.frameByteSize)
    }

    fun clearFrameProcessors() {
        synchronized(frameProcessors) {
            frameProcessors.clear()
        }
    }

    private fun processFrame(imageBytes: ByteArray) {
        val camFrame = CameraEvent(
            previewSize = getPreviewSize(),
            imageData = imageBytes,
            frameFormat = frameFormat.frameFormat
        )
        frameProcessors.forEach { frameProcessor ->
            frameProcessor(camFrame)
        }
        // Re-queuing this array is what lets the camera deliver another frame, since only one
        // buffer is queued.
        returnBuffer(camFrame)
    }

    /**
     * Throws if prepareBuffer has not run yet.
     */
    fun getPreviewSize(): PreviewSize =
            previewSize ?: throw IllegalStateException("previewSize is null. Frame was not added?")

    fun returnBuffer(frame: CameraEvent) {
        camera.addCallbackBuffer(frame.imageData)
    }

    fun addBufferFor(camera: Camera) {
        val frameBuffer = prepareBuffer(camera.parameters)
        camera.addCallbackBuffer(frameBuffer)
    }


    fun postFrame(imageBytes: ByteArray) {
        backgroundExecutor.execute {
            synchronized(frameProcessors) { processFrame(imageBytes) }
        }
    }


    /**
     * Replaces all processors with this one; null also detaches the preview callback.
     */
    fun setFrameProcessor(frameProcessor: ((CameraEvent) -> Unit)?) {
        clearFrameProcessors()
        if (frameProcessor == null) {
            detachPreviewCallback()
        } else {
            addFrameProcessor(frameProcessor)
            attachPreviewCallback()
        }
    }

    fun attachPreviewCallback() {
        addBufferFor(camera)
        camera.setPreviewCallbackWithBuffer { data, _ ->
            postFrame(data)
        }
    }

    fun detachPreviewCallback() {
        camera.setPreviewCallbackWithBuffer(null)
    }
}
