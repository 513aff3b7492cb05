/*
 * Makes the list's fading edges reach the view's own bounds instead of stopping at the inner
 * padding edge.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class FadingEdgeRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * Returning true makes View apply the offsets below when placing the fading edges. Each offset
     * cancels that side's padding.
     */
    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    override fun getLeftPaddingOffset(): Int {
        return -paddingLeft
    }

    override fun getTopPaddingOffset(): Int {
        return -paddingTop
    }

    override fun getRightPaddingOffset(): Int {
        return paddingRight
    }

    override fun getBottomPaddingOffset(): Int {
        return paddingBottom
    }
}
