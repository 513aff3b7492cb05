/*
 * Declares a callback that receives a view's new layout size and position.
 */
package unnamed

import android.view.View

interface LayoutListener {

  fun onLayoutChanged(view: View, w: Int, h: Int, top: Int, left: Int)
}
