/*
 * Runs a capture-and-confirm photo screen: intent extras set the target folder, the file name, the
 * image processor, the largest image side, a face cutout overlay and the front camera. The shutter
 * button drives a three-state machine: DEFAULT starts a shot, IN_PROGRESS waits until
 * onPictureTaken hands a bitmap to the processor, and CONFIRM_PHOTO writes that processed image as
 * a JPEG. Every exit sets result code RESULT_OK and signals success or failure only through the
 * "EXTRA_RESULT" extra. The flash mode is kept across launches as its enum ordinal in a stored
 * setting.
 */
package ru.seltetia.android.pult.ui.activity.camera

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.helper.PermissionsHelper
import unnamed.AnalyticsTracker
import unnamed.ApiError
import unnamed.CutoutView
import unnamed.FaceAwareProcessor
import unnamed.FotoapparatBinding
import unnamed.LocaleHelper
import unnamed.Logger
import unnamed.PermissionActivity
import unnamed.PhotoProcessor
import unnamed.SettingsAccess
import unnamed.ToastHelper

class FotoapparatActivity : PermissionActivity() {
    private lateinit var binding: FotoapparatBinding
    private lateinit var camera: CameraFragment
    /**
     * Current step of the capture flow; it is written only by applyState and read by
     * takePictureOrConfirm to decide what a shutter press does.
     */
    private var state = CaptureState.DEFAULT
    private var filePath: String? = null
    private var fileName: String? = null
    /**
     * Target JPEG file, built when a shot starts and used when the photo is confirmed; resetPhoto
     * clears it.
     */
    private var photoFile: File? = null
    private var photoBitmap: Bitmap? = null
    private var thumbBitmap: Bitmap? = null
    private lateinit var photoProcessor: PhotoProcessor
    private var placeholderView: View? = null
    /**
     * Default limit, replaced (and passed on to the processor) only when the intent supplies a
     * positive "EXTRA_MAX_IMAGE_SIDE_INT".
     */
    private var maxImageSide = 1920
    private var flashMode = CameraFragment.FlashMode.AUTO
    /**
     * Time of the last shot start or capture, used only for the timing logs in onPictureTaken; -1
     * until the first shot.
     */
    private var lastShotTime = -1L
    private lateinit var dateFormat: SimpleDateFormat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the layout extend under the system bars while keeping its insets stable.
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        binding = FotoapparatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.trackActivityScreen(this, "FotoapparatActivity")
        // The pattern yields names made of date and time fields down to milliseconds, joined by
        // underscores; createFileName adds ".jpg".
        dateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", LocaleHelper.getLocale(this))
        filePath = intent.getStringExtra("EXTRA_FILE_PATH")
        // Without a target folder the screen ends at once; the return skips all setup below, so
        // camera and photoProcessor stay uninitialized.
        if (filePath.isNullOrEmpty()) {
            Logger.logDebug(TAG_FOTOPARATCAMERA, "Error [onPostCreate]: file_path is null or empty")
            finishWithError()
            return
        }

        // Must run before any use of camera below, because camera is lateinit and is assigned
        // here.
        setupCameraFragment()
        fileName = intent.getStringExtra("EXTRA_FILE_NAME")
        // Only the exact value "TYPE_PROCESSOR_AUTO_INSPECTION" selects FaceAwareProcessor; any
        // other value, or none, gives a plain PhotoProcessor.
        photoProcessor = when (intent.getStringExtra("EXTRA_PROCESSOR_TYPE")) {
            "TYPE_PROCESSOR_AUTO_INSPECTION" -> FaceAwareProcessor(this, false)
            else -> PhotoProcessor(this)
        }

        val value = intent.getIntExtra("EXTRA_MAX_IMAGE_SIDE_INT", 0)
        if (value > 0) {
            maxImageSide = value
            photoProcessor.maxSideSize = maxImageSide
        }
        // The cutout overlay sits inside the preview container; applyState hides it while a taken
        // photo is shown.
        if (intent.getStringExtra("EXTRA_PLACEHOLDER") == "PLACEHOLDER_FACE") {
            placeholderView = CutoutView(this)
            binding.previewContainer.addView(placeholderView)
        }
        if (intent.getBooleanExtra("EXTRA_SHOW_FRONT_CAMERA", false)) {
            camera.setFacing(CameraFragment.CameraFacing.FRONT)
        }

        // -1 marks "nothing stored". A stored ordinal with no matching enum entry, such as 7 when
        // there are fewer modes, falls back to AUTO.
        val savedMode = SettingsAccess.flashModeSetting().getValue(-1)
        if (savedMode != -1) {
            flashMode = CameraFragment.FlashMode.values().getOrNull(savedMode) ?: CameraFragment.FlashMode.AUTO
        }
        applyFlashModeToCamera()

        camera.setFlashMode(flashMode)

        binding.retakeButton.setOnClickListener(this::onRetakeClick)
        binding.shutterButton.setOnClickListener(this::onShutterClick)
        binding.flashButton.setOnClickListener(this::onFlashClick)
        binding.switchCameraButton.setOnClickListener(this::onSwitchCameraClick)
        updateFlashIcon()
        updateRotation()
    }

    override fun onStart() {
        super.onStart()
        requestCameraPermission()
    }

    /**
     * Asks only when CAMERA is missing: a grant starts the preview, and a denial ends the screen
     * with an error result.
     */
    private fun requestCameraPermission() {
        if (!PermissionsHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
            requestPermissions(
                {
                    if (it) {
                        camera.startPreview()
                    } else {
                        finishWithError()
                    }
                },
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * Reuses a fragment already registered under the tag, so a recreated activity does not add a
     * second one; otherwise it creates and adds a new one.
     */
    private fun setupCameraFragment() {
        (supportFragmentManager.findFragmentByTag("TAG_FRAGMENT_CAMERA") as? CameraFragment)?.let {
            camera = it
        } ?: kotlin.run {
            // CameraX (CameraFragment2) serves both settings: the Fotoapparat module of
            // CameraFragment3 is not served, so that fragment stays out of the build (README).
            camera = CameraFragment2()
            supportFragmentManager.beginTransaction().add(R.id.preview_container, camera, "TAG_FRAGMENT_CAMERA").commit()
        }
    }

    /**
     * Posts to the UI thread, so callers such as onPictureTaken can switch state without being on
     * it.
     */
    private fun changeState(newState: CaptureState) {
        runOnUiThread { applyState(newState) }
    }

    private fun applyState(newState: CaptureState) {
        Logger.logDebug(TAG_FOTOPARATCAMERA, "change_state $state=>$newState")
        state = newState
        when (newState) {
            CaptureState.DEFAULT -> {
                binding.shutterButton.setBackgroundResource(R.drawable.ic_take_photo)
                binding.progressBar.setVisibility(View.GONE)
                binding.shutterButton.setEnabled(true)
                binding.retakeButton.setVisibility(View.GONE)

                binding.photoPreview.setVisibility(View.GONE)
                placeholderView?.setVisibility(View.VISIBLE)
                binding.switchCameraButton.setVisibility(View.VISIBLE)
                updateFlashVisibility()
                // Going back to DEFAULT drops the file and bitmaps and releases the processor's
                // bitmap, so a retake starts from nothing.
                resetPhoto()
            }
            CaptureState.IN_PROGRESS -> {
                binding.progressBar.setVisibility(View.VISIBLE)
                binding.shutterButton.setEnabled(false)
                binding.retakeButton.setVisibility(View.GONE)

                binding.photoPreview.setVisibility(View.GONE)
                placeholderView?.setVisibility(View.VISIBLE)
                binding.flashButton.setVisibility(View.GONE)
                binding.switchCameraButton.setVisibility(View.GONE)
            }
            CaptureState.CONFIRM_PHOTO -> {
                placeholderView?.setVisibility(View.GONE)
                binding.photoPreview.setVisibility(View.VISIBLE)
                binding.photoPreview.setImageBitmap(photoBitmap)

                binding.shutterButton.setBackgroundResource(R.drawable.ic_take_photo_confirm)
                binding.progressBar.setVisibility(View.GONE)
                binding.shutterButton.setEnabled(true)
                binding.retakeButton.setVisibility(View.VISIBLE)

                binding.flashButton.setVisibility(View.GONE)
                binding.switchCameraButton.setVisibility(View.GONE)
            }
        }
    }

    private fun createFileName(): String = "${dateFormat.format(Date())}.jpg"

    fun updateFlashVisibility() {
        // The flash button is hidden whenever the front camera is active.
        binding.flashButton.setVisibility(if (camera.getFacing() == CameraFragment.CameraFacing.FRONT) View.GONE else View.VISIBLE)
    }

    private fun resetPhoto() {
        photoFile = null
        photoProcessor.releaseBitmap()

        photoBitmap = null
        thumbBitmap = null
    }

    /**
     * The result code is still RESULT_OK; callers must read "EXTRA_RESULT" to see that the capture
     * failed.
     */
    fun finishWithError() {
        ToastHelper.showError(this, ApiError.defaultError())
        setResult(RESULT_OK, Intent().apply { putExtra("EXTRA_RESULT", "RESULT_ERROR") })
        finish()
    }

    /**
     * The front-camera flag goes to the processor together with the rotation. lastShotTime is
     * reset before processing, so the second log measures processing time alone.
     */
    fun onPictureTaken(image: Bitmap, rotation: Int) {
        Logger.logDebug(TAG_FOTOPARATCAMERA, "On taken ${(System.currentTimeMillis() - lastShotTime)}")
        lastShotTime = System.currentTimeMillis()
        val processingResult = photoProcessor.processBitmap(image, rotation, camera.getFacing() == CameraFragment.CameraFacing.FRONT)
        Logger.logDebug(TAG_FOTOPARATCAMERA, "Processed ${(System.currentTimeMillis() - lastShotTime)}")
        when (processingResult) {
            is PhotoProcessor.SuccessResult -> {
                photoBitmap = processingResult.preview
                thumbBitmap = processingResult.thumb
                changeState(CaptureState.CONFIRM_PHOTO)
            }
            else -> {
                Logger.logDebug(TAG_FOTOPARATCAMERA, "Processing error")
                // A result that is not an ErrorResult still fails the screen, using the default
                // error.
                val error = (processingResult as? PhotoProcessor.ErrorResult)?.error ?: ApiError.defaultError()
                runOnUiThread {
                    ToastHelper.showError(this, error)
                    setResult(RESULT_OK, Intent().apply { putExtra("EXTRA_RESULT", "RESULT_ERROR") })
                    finish()
                }
            }
        }
    }

    /**
     * Returns early when the camera reports a flash; otherwise it releases the camera and
     * refreshes the flash button's visibility and icon.
     */
    private fun switchCamera() {
        if (camera.hasFlash()) {
            return
        }
        camera.release()
        updateFlashVisibility()
        updateFlashIcon()
    }

    private fun updateFlashIcon() {
        binding.flashButton.setImageResource(
            when (flashMode) {
                CameraFragment.FlashMode.AUTO -> R.drawable.ic_baseline_flash_auto_24
                CameraFragment.FlashMode.ON -> R.drawable.ic_baseline_flash_on_24
                CameraFragment.FlashMode.OFF -> R.drawable.ic_baseline_flash_off_24
            }
        )
    }

    enum class CaptureState {
        DEFAULT,
        IN_PROGRESS,
        CONFIRM_PHOTO,
    }

    private fun takePictureOrConfirm() {
        // When storage permission is missing, the request's callback does nothing, so the user has
        // to press the shutter again after granting it.
        if (!PermissionsHelper.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions({}, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            return
        }
        when (state) {
            CaptureState.DEFAULT -> {
                if (filePath.isNullOrEmpty()) {
                    Logger.logDebug(TAG_FOTOPARATCAMERA, "Error [take_photo]: path is null or empty")
                    finishWithError()
                    return
                }
                // The null-or-empty check just above makes the !! hold; mkdirs creates any missing
                // parent folders, and its result is not checked.
                with(File(filePath!!)) {
                    if (!exists()) {
                        mkdirs()
                    }
                }

                // A file name from the intent wins; otherwise a timestamped name is generated for
                // each shot.
                photoFile = File(filePath, fileName ?: createFileName())
                Logger.logDebug(TAG_FOTOPARATCAMERA, "Take picture")
                if (camera.hasFlash()) {
                    return
                }
                // The state switches before the camera call, which disables the shutter so
                // repeated presses are ignored.
                changeState(CaptureState.IN_PROGRESS)
                lastShotTime = System.currentTimeMillis()
                camera.stopPreview()
            }
            CaptureState.CONFIRM_PHOTO -> {
                // photoFile was set in the DEFAULT branch before this state could be reached, and
                // resetPhoto clears it only when going back to DEFAULT.
                if (photoProcessor.saveAsJpeg(photoFile!!)) {
                    setResult(
                        RESULT_OK,
                        Intent().apply {
                            putExtra("EXTRA_RESULT", "RESULT_OK")
                            photoFile?.let {
                                putExtra("RESULT_FILE_PATH", it.absolutePath)
                            }
                            thumbBitmap?.let {
                                // The thumbnail travels inside the result intent as a Parcelable
                                // bitmap extra.
                                putExtra("RESULT_THUMB_BITMAP", it)
                            }
                        }
                    )
                    finish()
                } else {
                    ToastHelper.showError(this, ApiError.saveFailed())
                    setResult(RESULT_OK, Intent().apply { putExtra("EXTRA_RESULT", "RESULT_ERROR") })
                    finish()
                }
            }
            // Presses during processing do nothing; the shutter is disabled in this state anyway.
            CaptureState.IN_PROGRESS -> {}
        }
    }

    private fun cycleFlashMode() {
        // Steps to the next enum entry and wraps to AUTO past the last one: with n modes, ordinal
        // n-1 plus 1 gives n, getOrNull returns null, so AUTO. The ordinal is saved for the next
        // launch to read back.
        flashMode = CameraFragment.FlashMode.values().getOrNull(flashMode.ordinal + 1) ?: CameraFragment.FlashMode.AUTO
        SettingsAccess.flashModeSetting().setValue(flashMode.ordinal)
        applyFlashModeToCamera()
        updateFlashIcon()
    }

    private fun applyFlashModeToCamera() {
        camera.setFlashMode(flashMode)
    }

    fun onRetakeClick(view: View) {
        changeState(CaptureState.DEFAULT)
    }

    fun onShutterClick(view: View) {
        takePictureOrConfirm()
    }

    fun onFlashClick(view: View) {
        cycleFlashMode()
    }

    fun onSwitchCameraClick(view: View) {
        switchCamera()
    }

    /**
     * Runs only for configuration changes the activity handles itself; it rotates the buttons
     * instead of rebuilding the layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateRotation()
    }

    private fun updateRotation() {
        // Portrait leaves the buttons at 0 degrees; any other orientation turns them 270 degrees.
        val angle = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 0.0f else 270f
        binding.retakeButton.setRotation(angle)
        binding.shutterButton.setRotation(angle)
        binding.flashButton.setRotation(angle)
        binding.switchCameraButton.setRotation(angle)
    }

    companion object {
        private const val TAG_FOTOPARATCAMERA = "FotoapparatActivity"
    }
}
