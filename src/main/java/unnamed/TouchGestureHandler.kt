/*
 * Turns raw touch events on a map into pinch zoom and double-tap calls on a MapController.
 * onTouchEvent tracks the pointer count from masked action codes and feeds the
 * ScaleGestureDetector only while exactly two pointers are down. Once a pinch is recognized, the
 * rest of the gesture is consumed until the last finger lifts. Other events go to a
 * GestureDetector whose double-tap handler calls the controller. setTouchLocked swallows all
 * events, and setZoomEnabled gates both zooming and double-tap handling.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

class TouchGestureHandler(context: Context, private val mapController: MapController) {
    private var moving: Boolean = false
    private var pointerCount: Int = 0
    private var scaleInProgress: Boolean = false
    private var touchLocked: Boolean = false
    private var zoomEnabled: Boolean = false
    private val gestureDetector: GestureDetector
    private val scaleDetector: ScaleGestureDetector

    interface MapController {
        fun onDoubleTap(): Boolean
        fun zoomBy(fraction: Double): Boolean
        fun get_scale_fraction(): Float
    }

    private var onScaleGestureListener: ScaleGestureDetector.OnScaleGestureListener = (object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (zoomEnabled)
                // The zoom amount is the scale factor's logarithm in base get_scale_fraction: a
                // factor of 4 with a fraction of 2 gives 2, and a factor of 0.5 gives -1.
                return mapController.zoomBy(Math.log(
                        detector.getScaleFactor().toDouble()) / Math.log(
                        mapController.get_scale_fraction().toDouble()
                    ).toFloat())
            // With zoom disabled, the scale step is reported as not handled.
            return false
        }

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            this@TouchGestureHandler.getGestureListener()
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            this@TouchGestureHandler.getGestureListener()
        }

    })

    fun TouchGestureHandler.getGestureListener(): GestureListener? = null

    fun setGestureListener(listener: GestureListener) {
    }

    fun setTouchLocked(flag: Boolean) {
        touchLocked = flag
    }

    fun setZoomEnabled(flag: Boolean) {
        zoomEnabled = flag
    }

    fun getMapController(): MapController {
        return mapController
    }

    fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        // Locked events are consumed before any pointer counting or detector handling.
        if (touchLocked) {
            return true
        }
        // Masking with 255 yields the action code without the pointer index: 0 is ACTION_DOWN, 5
        // is ACTION_POINTER_DOWN, 6 is ACTION_POINTER_UP and 1 is ACTION_UP.
        when (motionEvent.getAction() and 255) {
            0 -> pointerCount = 1
            5 -> pointerCount++
            6 -> pointerCount--
            1 -> {
                // scaleInProgress is cleared only on the final up, so a pinch keeps consuming
                // events even after one finger lifts.
                pointerCount = 0
                scaleInProgress = false
            }
        }
        // The scale detector sees events only while exactly two pointers are down.
        if (pointerCount == 2 && scaleDetector.onTouchEvent(motionEvent)) {
            scaleInProgress = true
        }
        // Compares the unmasked action with 2 (ACTION_MOVE) to track whether the gesture is
        // currently moving.
        if (motionEvent.getAction() == 2) {
            if (!moving) {
                moving = true
            }
        } else if (moving) {
            moving = false
        }
        // With zoom disabled, events are not consumed and the double-tap detector is skipped too.
        if (!zoomEnabled) {
            return false
        }
        if (scaleInProgress) {
            // While scaling, events are consumed and kept from the double-tap detector.
            return true
        }
        gestureDetector.onTouchEvent(motionEvent)
        // Returns false even after detection, so the event still reaches other handlers.
        return false
    }

    init {
        scaleDetector = ScaleGestureDetector(context, onScaleGestureListener)
        gestureDetector = GestureDetector(context, (object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTapEvent(evt: MotionEvent): Boolean {
                // onDoubleTapEvent fires for the down, move and up of the second tap; only the up
                // triggers the controller, so one double tap calls it once.
                if (evt.getActionMasked() != MotionEvent.ACTION_UP) {
                    return false
                }
                return mapController.onDoubleTap()
            }
        }))
    }
}
