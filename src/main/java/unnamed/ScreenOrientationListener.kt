/*
 * Passes orientation angles to the orientationChanged callback, but only while the device can
 * detect orientation.
 */
package unnamed

import android.content.Context
import android.view.OrientationEventListener

open class ScreenOrientationListener(context: Context) : OrientationEventListener(context) {

  /**
   * Must be assigned before the listener is enabled, or the first event throws on the
   * uninitialized lateinit.
   */
  lateinit var orientationChanged: (Int) -> Unit

  override fun onOrientationChanged(orientation: Int) {
    if (canDetectOrientation()) orientationChanged.invoke(orientation)
  }
}
