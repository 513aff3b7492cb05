package unnamed

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat

/** View settings the same on every API level (androidx ViewCompat), and a top padding setter. */
object ViewsHelper {
    @JvmStatic
    fun getLayoutDirection(view: View): Int = ViewCompat.getLayoutDirection(view)

    @JvmStatic
    fun setElevation(view: View, elevation: Float) = ViewCompat.setElevation(view, elevation)

    @JvmStatic
    fun animate(view: View): ViewPropertyAnimatorCompat = ViewCompat.animate(view)

    /** Replaces the top padding, keeping the other three. */
    @JvmStatic
    fun setTopPadding(view: View, top: Int) = view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
}
