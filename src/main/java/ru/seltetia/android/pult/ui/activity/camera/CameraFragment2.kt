/*
 * Shows a CameraX preview in a full-screen PreviewView and takes still pictures for the hosting
 * FotoapparatActivity. Once the view exists, the camera provider is fetched asynchronously. When
 * it arrives, bindCameraUseCases builds preview, capture and analysis use cases that match the
 * screen's aspect ratio and binds them to the fragment's lifecycle. Lens and flash changes are
 * kept in fields and take effect by rebinding every use case. Captures run on a single-thread
 * executor and hand a bitmap and its rotation to the activity, while an orientation listener keeps
 * the capture rotation in step with how the device is held.
 */
package ru.seltetia.android.pult.ui.activity.camera

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import unnamed.DisplayUtils
import unnamed.logDebug
import unnamed.toBitmap

class CameraFragment2 : CameraFragment() {
    /**
     * These use-case fields are replaced on every successful bind and stay null until the provider
     * is ready.
     */
    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var camera: Camera? = null

    private lateinit var previewView: PreviewView
    private lateinit var cameraExecutor: ExecutorService
    private var lensFacing = CameraFacing.BACK
    private var flashMode = FlashMode.AUTO
    /**
     * This holds a facing requested before the provider existed. onCameraProviderReady reads it
     * and never clears it.
     */
    private var askedFacing: CameraFacing? = null

    override fun setFacing(facing: CameraFacing) {
        if (lensFacing != facing) {
            // A lens is only switched to if the provider reports it. Asked before the provider is
            // ready (the screen's start, e.g. a selfie), it is kept and tried once it is.
            if (cameraProvider == null) {
                askedFacing = facing
            } else if (facing == CameraFacing.FRONT && hasFrontCamera()) {
                lensFacing = facing
                bindCameraUseCases()
            } else if (facing == CameraFacing.BACK && hasBackCamera()) {
                lensFacing = facing
                bindCameraUseCases()
            }
        }
    }

    override fun getFacing(): CameraFacing {
        return lensFacing
    }

    /**
     * Flash mode is fixed when ImageCapture is built, so any change rebinds everything. Before the
     * provider is ready the rebind returns early, and the stored value is used on the first bind.
     */
    override fun setFlashMode(flash: FlashMode) {
        if (flashMode != flash) {
            flashMode = flash
            bindCameraUseCases()
        }
    }

    override fun hasFlash(): Boolean {
        return false
    }

    override fun startPreview() {

    }

    override fun stopPreview() {
        // Nothing happens until the first bind has created imageCapture.
        imageCapture?.let {
            it.takePicture(cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
                // This callback runs on cameraExecutor, not on the main thread.
                override fun onCaptureSuccess(image: ImageProxy) {
                    super.onCaptureSuccess(image)
                    logDebug(logTag, "Photo capture succeeded")
                    (activity as? FotoapparatActivity)?.onPictureTaken(image.toBitmap(), image.imageInfo.rotationDegrees)
                    // The proxy is closed after conversion so CameraX can reuse its buffer.
                    image.close()
                }

                override fun onError(exc: ImageCaptureException) {
                    logDebug(logTag, "Photo capture failed: ${exc.message}")
                }
            })
            // View.foreground needs API 23, so older devices get no screen flash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                previewView.rootView.postDelayed({
                    flashScreen()
                }, 50)
            }
        }
    }

    override fun release() {
        // The opposite lens goes through setFacing, so the request is queued before the provider
        // exists and ignored when that lens is absent.
        setFacing(if (lensFacing == CameraFacing.BACK) {
            CameraFacing.FRONT
        } else {
            CameraFacing.BACK
        })
    }

    private val ratio43 = 4.0 / 3.0
    private val ratio169 = 16.0 / 9.0

    // Picks the CameraX aspect ratio closest to the screen's
    private fun aspectRatioIndex(width: Int, height: Int): Int {
        // For a 1080x2340 screen the ratio is 2.17, which is 0.83 from 4:3 and 0.39 from 16:9, so
        // RATIO_16_9 is chosen. For 1536x2048 the ratio is exactly 4:3, and a tie also picks 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)

        return if (abs(previewRatio - ratio43) <= abs(previewRatio - ratio169))
            AspectRatio.RATIO_4_3
        else
            AspectRatio.RATIO_16_9
    }

    private fun bindCameraUseCases() {
        // setFacing and setFlashMode rely on this early return before onCameraProviderReady has
        // set the provider.
        val cameraProvider = cameraProvider ?: return
        val screenSize = DisplayUtils.getScreenSize(requireActivity())
        val screenAspectRatio = aspectRatioIndex(screenSize.x, screenSize.y)

        // previewView.display is only available once the view is attached, and the posted
        // initCameraProvider ensures that.
        val rotation = previewView.display.rotation
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacingValue()).build()

        val preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        val imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .setFlashMode(flashModeValue())
            .build()

        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // These are stored before binding, so stopPreview and the orientation listener always use
        // the newest instances.
        this.preview = preview
        this.imageCapture = imageCapture
        this.imageAnalysis = imageAnalysis

        // Unbinding first makes a lens or flash change replace the previous set of use cases
        // instead of adding to it.
        cameraProvider.unbindAll()
        try {
            camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)
            preview.setSurfaceProvider(previewView.surfaceProvider)
            observeCameraState(camera?.cameraInfo!!)
        } catch (e: Exception) {
            logDebug(logTag, "Use case binding failed")
            (activity as? FotoapparatActivity)?.finishWithError()
        }
    }

    private fun flashModeValue(): Int {
        return when (flashMode) {
            FlashMode.AUTO -> ImageCapture.FLASH_MODE_AUTO
            FlashMode.ON -> ImageCapture.FLASH_MODE_ON
            FlashMode.OFF -> ImageCapture.FLASH_MODE_OFF
        }
    }

    private inner class OrientationListener(context: Context) : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            // ORIENTATION_UNKNOWN is reported when the device lies roughly flat, and the last
            // rotation is then kept.
            if (orientation == ORIENTATION_UNKNOWN) return

            // Each range is centred on a multiple of 90, and the device angle maps to the opposite
            // Surface rotation. For example, 100 gives ROTATION_270, 260 gives ROTATION_90, and
            // 350 or 10 give ROTATION_0.
            val rotation = when (orientation) {
                in 45..134 -> Surface.ROTATION_270
                in 135..224 -> Surface.ROTATION_180
                in 225..314 -> Surface.ROTATION_90
                else -> Surface.ROTATION_0
            }

            // Only capture follows the device. Preview and analysis keep the rotation they were
            // built with.
            imageCapture?.targetRotation = rotation
        }
    }

    /**
     * It is lazy because requireContext needs an attached fragment, so it is first built in
     * onStart.
     */
    private val orientationListener by lazy {
        OrientationListener(requireContext())
    }

    private fun observeCameraState(cameraInfo: CameraInfo) {
        // Each bind adds an observer for the new camera. It only logs, and it is removed when the
        // view lifecycle ends.
        cameraInfo.cameraState.observe(viewLifecycleOwner, Observer { cameraState ->
            run {
                when (cameraState.type) {
                    CameraState.Type.PENDING_OPEN -> {
                        logDebug(logTag, "PENDING_OPEN")
                    }
                    CameraState.Type.OPENING -> {
                        logDebug(logTag, "OPENING")
                    }
                    CameraState.Type.OPEN -> {
                        logDebug(logTag, "OPEN")
                    }
                    CameraState.Type.CLOSING -> {
                        logDebug(logTag, "CLOSING")
                    }
                    CameraState.Type.CLOSED -> {
                        logDebug(logTag, "CLOSED")
                    }
                }
            }

            cameraState.error?.let { error ->
                when (error.code) {
                    CameraState.ERROR_MAX_CAMERAS_IN_USE -> {
                        logDebug(logTag, "ERROR_MAX_CAMERAS_IN_USE")
                    }
                    CameraState.ERROR_CAMERA_IN_USE -> {
                        logDebug(logTag, "ERROR_CAMERA_IN_USE")
                    }
                    CameraState.ERROR_OTHER_RECOVERABLE_ERROR -> {
                        logDebug(logTag, "ERROR_OTHER_RECOVERABLE_ERROR")
                    }
                    CameraState.ERROR_STREAM_CONFIG -> {
                        logDebug(logTag, "ERROR_STREAM_CONFIG")
                    }
                    CameraState.ERROR_CAMERA_DISABLED -> {
                        logDebug(logTag, "ERROR_CAMERA_DISABLED")
                    }
                    CameraState.ERROR_CAMERA_FATAL_ERROR -> {
                        logDebug(logTag, "ERROR_CAMERA_FATAL_ERROR")
                    }
                    CameraState.ERROR_DO_NOT_DISTURB_MODE_ENABLED -> {
                        logDebug(logTag, "ERROR_DO_NOT_DISTURB_MODE_ENABLED")
                    }
                }
            }
        })
    }

    private fun lensFacingValue(): Int {
        // Any facing other than FRONT selects the back lens.
        return if (lensFacing == CameraFacing.FRONT) {
            CameraSelector.LENS_FACING_FRONT
        } else {
            CameraSelector.LENS_FACING_BACK
        }
    }

    private fun hasFrontCamera(): Boolean {
        // This reports false while the provider is null, so setFacing cannot switch lenses then.
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        previewView = PreviewView(inflater.context)
        previewView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This keeps the display awake while the preview is shown.
        previewView.keepScreenOn = true

        return previewView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The executor is created in onViewCreated, so each view gets its own executor and shuts
        // it down.
        cameraExecutor.shutdown()
    }

    override fun onStart() {
        super.onStart()

        // The listener runs only while the fragment is started.
        orientationListener.enable()
    }

    override fun onStop() {
        super.onStop()

        orientationListener.disable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        cameraExecutor = Executors.newSingleThreadExecutor()
        // Posting waits until the view is attached, so bindCameraUseCases can read the display
        // rotation.
        previewView.post {
            initCameraProvider()
        }
    }

    private fun initCameraProvider() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor, so binding and view access happen on the main
        // thread. get() then returns without blocking because the future has completed.
        cameraProviderFuture.addListener({onCameraProviderReady(cameraProviderFuture) }, ContextCompat.getMainExecutor(requireContext()))

    }

    private fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        cameraProvider = cameraProviderFuture.get()

        // The early request is honoured only if the provider reports that lens. Otherwise the back
        // lens stays.
        askedFacing?.let { if (if (it == CameraFacing.FRONT) hasFrontCamera() else hasBackCamera()) lensFacing = it }
        // This is the first real bind. Earlier calls from setFacing or setFlashMode returned
        // early.
        bindCameraUseCases()
        (activity as? FotoapparatActivity)?.updateFlashVisibility()
    }

    // Brief white overlay as visual feedback for a capture
    private fun flashScreen() {
        // An opaque white foreground covers the whole window until clearScreenFlash removes it 50
        // ms later.
        previewView.rootView.foreground = ColorDrawable(0xffffffff.toInt())
        previewView.rootView.postDelayed({ clearScreenFlash() }, 50)
    }

    private fun clearScreenFlash() {
        previewView.rootView.foreground = null
    }
}
