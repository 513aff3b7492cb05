/*
 * Records the system window insets applied to this layout and reports them to insets_callback,
 * then lets the layout run its default inset handling.
 */
package ru.seltetia.android.pult.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.jvm.JvmOverloads
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

@SuppressLint("RestrictedApi")
class MScrimInsetsFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Reused on every inset pass, so the callback gets the same Rect instance each time with
     * updated values.
     */
    private val insets = Rect(0, 0, 0, 0)
    var insets_callback: ((Rect) -> Unit)? = null

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this, ::onApplyInsets)
    }

    private fun onApplyInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        this.insets.set(insets.systemWindowInsetLeft, insets.systemWindowInsetTop, insets.systemWindowInsetRight, insets.systemWindowInsetBottom)
        insets_callback?.invoke(this.insets)
        // The default handling still runs, but the original insets are returned whatever it
        // consumes.
        ViewCompat.onApplyWindowInsets(v, insets)
        return insets
    }
}
