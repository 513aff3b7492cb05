/*
 * Shows a full-screen camera preview and drives a CameraController through the CameraFragment
 * hooks. onCreateView builds the preview view, onViewCreated wraps it in a controller set up from
 * the current lens profile, and onStart and onStop start and close the camera. Facing is kept only
 * in lens: LowRangeProfile counts as front and anything else as back, and each change is pushed to
 * the controller. A capture goes through stopPreview, which sets busy and takes the pending photo,
 * then resizes it on a worker that reports to the activity and clears busy.
 */
package ru.seltetia.android.pult.ui.activity.camera

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.seltetia.android.pult.helper.PermissionsHelper
import ru.seltetia.android.pult.ui.activity.camera.CameraProfile.LowRangeProfile
import ru.seltetia.android.pult.ui.activity.camera.CameraProfile.StandardProfile
import unnamed.BitmapPhoto
import unnamed.CameraController
import unnamed.CameraPreviewView
import unnamed.Dispatchers
import unnamed.FunctionUtils
import unnamed.HandlerFactory
import unnamed.PhotoPendingResult
import unnamed.UpdateConfiguration
import unnamed.front
import unnamed.logDebug
import unnamed.maxAggregator
import unnamed.minAggregator
import unnamed.sumAggregator

class CameraFragment3 : CameraFragment() {

    /**
     * Starts as StandardProfile, so getFacing reports BACK until setFacing changes it.
     */
    private var lens: CameraProfile = StandardProfile
    /**
     * Volatile because stopPreview sets it on the calling thread and applyOrientation clears it on
     * the worker thread.
     */
    @Volatile
    private var busy = false
    /**
     * Null until onViewCreated, and every use goes through ?., so calls made earlier do nothing.
     */
    private var cameraController: CameraController? = null

    // Runs on the worker thread: hands the captured photo to the activity and clears the busy flag.
    private fun applyOrientation(photo: PhotoPendingResult?) {
        try {
            if (null != photo) {
                // await blocks the worker until the resize ends. A null result or a thrown
                // exception both lead to finishWithError.
                val resize = photo.resize()?.await() as BitmapPhoto?
                if (null != resize) {
                    (activity as? FotoapparatActivity)?.onPictureTaken(
                        resize.bitmap,
                        -resize.rotationDegrees
                    )
                } else {
                    (activity as? FotoapparatActivity)?.finishWithError()
                }
            } else {
                (activity as? FotoapparatActivity)?.finishWithError()
            }
        } catch (ex: Exception) {
            (activity as? FotoapparatActivity)?.finishWithError()
        }
        // Reached after the success, null and caught-exception paths alike.
        busy = false
    }

    override fun getFacing(): CameraFacing {
        return if (lens == LowRangeProfile) {
            CameraFacing.FRONT
        } else {
            CameraFacing.BACK
        }
    }

    override fun setFacing(facing: CameraFacing) {
        // Example: asking for FRONT while on StandardProfile with no front camera gives false, and
        // lens and the controller stay unchanged. Asking for the facing already in use also gives
        // false.
        val anyChanges = when {
            facing == CameraFacing.FRONT && lens != LowRangeProfile -> when {
                // hasFrontCamera is false while the controller is null, so a FRONT request made
                // before onViewCreated is ignored.
                hasFrontCamera() -> {
                    lens =
                        LowRangeProfile
                    true
                }
                else -> false
            }
            facing == CameraFacing.BACK && lens != StandardProfile -> {
                lens =
                    StandardProfile
                true

            }
            else -> false
        }
        // Selectors are pushed only when lens really changed, so repeated requests for the current
        // facing leave the controller alone.
        if (anyChanges) {
            cameraController?.setSelectors(
                lens.positionSelector,
                lens.configuration
            )
        }
    }
    
    override fun setFlashMode(flash: FlashMode) {
        // Each mode replaces the configuration with one UpdateConfiguration. AUTO and ON combine
        // two aggregators through applyFirstNonNull, and OFF uses maxAggregator alone.
        when (flash) {
            FlashMode.AUTO -> {
                cameraController?.updateConfiguration(
                    UpdateConfiguration(
                        FunctionUtils.applyFirstNonNull(sumAggregator(), maxAggregator())
                    )
                )
            }
            FlashMode.ON -> {
                cameraController?.updateConfiguration(
                    UpdateConfiguration(
                            FunctionUtils.applyFirstNonNull(minAggregator(), maxAggregator())
                    )
                )

            }
            FlashMode.OFF -> {
                cameraController?.updateConfiguration(
                    UpdateConfiguration(
                        maxAggregator()
                    )
                )
            }
        }
    }

    // True while a captured photo is still being processed.
    override fun hasFlash(): Boolean {
        return busy
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is built in code, not inflated. onViewCreated casts it back to
        // CameraPreviewView, so a different type here would break that cast.
        val view = CameraPreviewView(inflater.context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the camera fails to start, errorCallback logs the error and ends the activity with an
        // error.
        cameraController = CameraController(
            view.context,
            view as CameraPreviewView,
            positionSelector = lens.positionSelector,
            configuration = lens.configuration,
            errorCallback = {
                logDebug(
                    logTag,
                    "Error [onPostCreate]: init camera, $it"
                )
                (activity as? FotoapparatActivity)?.finishWithError()
            },
            logger = HandlerFactory.createDefaultHandler()
        )
    }

    override fun onStart() {
        super.onStart()
        // onStop closes the camera, so it is started again on each onStart.
        startCameraIfPermitted()
    }

    override fun onStop() {
        super.onStop()
        stopCamera()
    }

    // Switches between the front and the back camera.
    override fun release() {
        // With no front camera, setFacing(FRONT) changes nothing and the back camera stays in use.
        if (lens == LowRangeProfile) {
            setFacing(CameraFacing.BACK)
        } else {
            setFacing(CameraFacing.FRONT)
        }
    }

    override fun stopPreview() {
        // Set before the photo is requested, so hasFlash already reports true while the photo is
        // fetched.
        busy = true
        // With no controller or session this is null, and the worker then calls finishWithError.
        val pendingResult = cameraController?.currentSession()?.pendingPhoto()

        Dispatchers.execute(Runnable {
            applyOrientation(pendingResult)
        }, Dispatchers.Priority.HEAVY)
    }

    override fun startPreview() {
        startCameraIfPermitted()
    }

    fun startCameraIfPermitted() {
        // Without camera permission nothing starts, and no permission request is made here.
        if (PermissionsHelper.hasPermissions(
                requireActivity(),
                Manifest.permission.CAMERA
            )
        ) {
            cameraController?.startCamera()
        }
    }
    
    fun hasFrontCamera(): Boolean {
        return cameraController?.hasCamera(front())?:false
    }
    
    fun stopCamera() {
        cameraController?.close()
    }
}
