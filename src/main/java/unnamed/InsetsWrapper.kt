package unnamed

import android.graphics.Rect
import android.view.View
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Copies the given insets and adds shortcuts for system bars, IME and status bars.
 */
class InsetsWrapper(src: WindowInsetsCompat) : WindowInsetsCompat(src) {
    fun systemBarsInsets(): Insets = getInsets(WindowInsetsCompat.Type.systemBars())
    fun imeInsets(): Insets = getInsets(WindowInsetsCompat.Type.ime())
    fun statusBarInsets(): Insets = getInsets(WindowInsetsCompat.Type.statusBars())
}

/**
 * Calls [block] on every insets pass of this view with the insets and the view's padding as it
 * was when the listener was set; what [block] returns goes on to the children.
 */
fun View.dispatch(block: (View, InsetsWrapper, Rect) -> WindowInsetsCompat) {
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets -> block(v, InsetsWrapper(insets), initialPadding) }
    ViewCompat.requestApplyInsets(this)
}
