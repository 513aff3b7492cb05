/*
 * Converts raw rotation degrees from a ScreenOrientationListener into OrientationState values and
 * reports only changes. Each state pairs the device orientation, rounded to a right angle, with
 * the controller's current screen orientation. The callback is registered at construction, but the
 * rotation listener starts only in setListener. That call must come before any event arrives,
 * because listener is lateinit.
 */
package unnamed

import android.content.Context

open class OrientationSensor constructor(private val rotationListener: ScreenOrientationListener, private val device: CameraController) {
    constructor(context: Context, device: CameraController) : this(ScreenOrientationListener(context), device)

    open var state: OrientationState = OrientationState(Orientation.Vertical.Portrait, device.getScreenOrientation())
    private lateinit var listener: (OrientationState) -> Unit

    private val orientationCallback: (Int) -> Unit = { degrees: Int ->
        val newDeviceOrientation = degrees.roundToRightAngle().toAbsoluteOrientation()
        val newScreenOrientation = device.getScreenOrientation()
        val newState = OrientationState(newDeviceOrientation, newScreenOrientation)
        if (newState != state) {
            this.state = newState
            listener.invoke(newState)
        }
    }

    init {
        rotationListener.setOrientationChanged(orientationCallback)
    }

    open fun setListener(newListener: (OrientationState) -> Unit) {
        this.listener = newListener
        rotationListener.enable()
    }

    open fun disable() {
        rotationListener.disable()
    }
}
