package ru.seltetia.android.pult.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.jvm.JvmOverloads
import unnamed.j84
import unnamed.ye4

@SuppressLint("RestrictedApi")
class MScrimInsetsFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val insets = Rect(0, 0, 0, 0)
    var insets_callback: ((Rect) -> Unit)? = null

    init {
        j84.H0(this, ::onApplyInsets)
    }

    private fun onApplyInsets(
        v: View,
        insets: ye4,
    ): ye4 {
        // This same Rect instance is overwritten on every pass, so a callback that keeps the
        // values must copy them.
        this.insets.set(insets.i(), insets.k(), insets.j(), insets.h())
        insets_callback?.invoke(this.insets)
        j84.e0(v, insets)
        // The received insets are returned as they are.
        return insets
    }
}
