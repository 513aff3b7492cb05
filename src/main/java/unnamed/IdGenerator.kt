package unnamed

import android.view.View
import androidx.core.view.ViewCompat

/** View ids and small view settings used by lists and dialogs. */
object IdGenerator {
    @JvmStatic
    fun nextId(): Int = View.generateViewId()

    @JvmStatic
    fun generateId(): Int = nextId()

    @JvmStatic
    fun getLayoutDirection(view: View): Int = ViewCompat.getLayoutDirection(view)

    /** Lifts a badge [offsetPx] above where its layout puts it. */
    @JvmStatic
    fun setBadgeOffset(view: View, offsetPx: Int) {
        view.translationY = -offsetPx.toFloat()
    }

    /** Keeps a content view at least [minHeightPx] tall. */
    @JvmStatic
    fun applySize(view: View, minHeightPx: Int) {
        view.minimumHeight = minHeightPx
    }
}
