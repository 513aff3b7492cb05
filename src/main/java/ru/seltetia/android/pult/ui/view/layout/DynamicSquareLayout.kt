/*
 * A FrameLayout kept square. Measuring takes the smaller spec size, swaps in the fixed size when
 * it fits, raises the result to the minimum size when one is set, and measures children exactly at
 * that edge. Both sizes come from styleable attributes, and an absent value (-1) or 0 disables
 * each. After layout, a non-square result has a square edge written into its layout params.
 */
package ru.seltetia.android.pult.ui.view.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.min
import ru.seltetia.android.pult.R

class DynamicSquareLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var fixedSize: Int = 0
    private var minSize: Int = 0

    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.DynamicSquareLayout)

            // These are the first and second attributes of the DynamicSquareLayout styleable. A
            // missing attribute leaves -1, which the size checks treat as off.
            fixedSize = ta.getDimensionPixelSize(0, -1)
            minSize = ta.getDimensionPixelSize(1, -1)

            ta.recycle()
        }
    }

    fun computeSize(width: Int, height: Int): Int {
        val smallerEdge = min(width, height)
        // For example, fixedSize 120 with edges 200x300 gives 120. A fixedSize of 400 exceeds 200,
        // so 200 is used.
        val useFixed = fixedSize in 1..smallerEdge
        return if (useFixed) fixedSize else smallerEdge
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val width = right - left
        val height = bottom - top
        // Already square, so the params are left alone.
        if (width == height) return

        val newSize = computeSize(height, width)
        layoutParams.run {
            this.height = newSize
            this.width = newSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)
        var sizeSum = min(widthSpecSize, heightSpecSize)
        if (fixedSize in 1..sizeSum) {
            sizeSum = fixedSize
        }
        // The minimum wins over both the spec and the fixed size. For example, specs 300x500 with
        // fixedSize 100 and minSize 150 give 150.
        if (minSize > 0 && sizeSum < minSize) {
            sizeSum = minSize
        }
        val spec = View.MeasureSpec.makeMeasureSpec(sizeSum, View.MeasureSpec.EXACTLY)
        super.onMeasure(spec, spec)
        // The reported size is the square edge whatever size the children measured.
        setMeasuredDimension(sizeSum, sizeSum)
    }
}
