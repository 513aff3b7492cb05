/*
 * Image view that reads optional maximum width and height dimensions from the AdjustableImageView
 * styleable and records the adjust-view-bounds flag before passing it to the base class; measuring
 * is left to the base class.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import ru.seltetia.android.pult.R
import androidx.appcompat.widget.AppCompatImageView

class AdjustableImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var adjustBounds: Boolean = false
    /**
     * Float.MAX_VALUE means no limit; it is kept when attrs is null or the attribute is absent.
     */
    private var maxWidth: Float = Float.MAX_VALUE
    private var maxHeight: Float = Float.MAX_VALUE

    init {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.AdjustableImageView)
            maxWidth = array.getDimension(1, Float.MAX_VALUE)
            maxHeight = array.getDimension(0, Float.MAX_VALUE)
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setAdjustViewBounds(adjustViewBounds: Boolean) {
        adjustBounds = adjustViewBounds
        super.setAdjustViewBounds(adjustViewBounds)
    }
}
