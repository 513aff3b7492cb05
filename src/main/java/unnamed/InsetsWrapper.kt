package unnamed

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

/**
 * Copies the given insets and adds shortcuts for system bars, IME and status bars.
 */
class InsetsWrapper(src: WindowInsetsCompat) : WindowInsetsCompat(src) {
    val systemBarsInsets: Insets
        get() = getInsets(WindowInsetsCompat.Type.systemBars())
    val imeInsets: Insets
        get() = getInsets(WindowInsetsCompat.Type.ime())
    val statusBarInsets: Insets
        get() = getInsets(WindowInsetsCompat.Type.statusBars())
}
