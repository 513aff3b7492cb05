/*
 * Shows a spinning circle by hosting a CircularProgressDrawable inside a plain View. The
 * constructor reads color, stroke width and an optional fixed size from XML, configures the
 * drawable and registers the view as its callback. verifyDrawable accepts that drawable, so its
 * animation frames invalidate this view. onSizeChanged fits the drawable into a square centered in
 * the padded area, and draw paints it. onVisibilityChanged starts the animation when the view
 * becomes visible and stops it otherwise.
 */
package ru.seltetia.android.pult.ui.view.circular_progress

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import unnamed.DisplayUtils
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import ru.seltetia.android.pult.R

class CircularProgressView : View {
    private val progressDrawable: CircularProgressDrawable?
    private var fixedSize = -1.0f

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        var color = Color.WHITE
        // The defaults, white and 3 dp, stay in effect when attrs is null or an attribute is
        // absent.
        var strokeWidth = DisplayUtils.intDpToPixels(context, 3).toFloat()

        // Get the xml attributes
        attrs?.let {
            val array = context.obtainStyledAttributes(it, R.styleable.CircularProgressView)
            color = array.getColor(1, Color.WHITE)
            strokeWidth = array.getDimension(0, strokeWidth)
            fixedSize = array.getDimension(2, -1.0f)
            array.recycle()
        }
        val drawable = CircularProgressDrawable(context)
        progressDrawable = drawable
        drawable.setStrokeWidth(strokeWidth)
        drawable.setStrokeCap(Paint.Cap.ROUND)
        drawable.setProgressRotation(0f)
        // Without this callback and the matching verifyDrawable check, the drawable's invalidation
        // requests would not redraw this view.
        drawable.callback = this

        // Set progress color
        setProgressColor(color)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // It is drawn after super.draw, so the spinner sits above the view's background.
        progressDrawable?.draw(canvas)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // fixedSize comes from XML and defaults to -1, which keeps the superclass measurement. Any
        // positive value forces a square of that many pixels, whatever the measure specs say.
        if (fixedSize > 0f) {
            setMeasuredDimension(fixedSize.toInt(), fixedSize.toInt())
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (progressDrawable == null) return

        // Set the size of the progress drawable bounds to match our bounds
        val contentRect = getContentRect(w, h)
        // Keeps the circle inside the view
        val radius = min(contentRect.width(), contentRect.height()) / 2
        // Example: w=200, h=100 and padding 10 give a content rect of 10,10,190,90 and a radius of
        // 40. The center is 100,50, so the bounds are 60,10,140,90.
        val top = contentRect.top + contentRect.height() / 2
        val left = contentRect.left + contentRect.width() / 2
        // Bounding rectangle for the progressDrawable
        val boundingRect = Rect(left - radius, top - radius, left + radius, top + radius)
        progressDrawable.setBounds(boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom)
    }

    public override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The isRunning checks mean start and stop are called only when the animation state
        // actually has to change.
        if (visibility == View.VISIBLE) {
            if (progressDrawable != null && !progressDrawable!!.isRunning()) {
                progressDrawable.start()
            }
        } else {
            if (progressDrawable != null && progressDrawable!!.isRunning()) {
                progressDrawable.stop()
            }
        }
    }

    // Verify if the drawable should be allowed to be invalidated
    public override fun verifyDrawable(who: Drawable): Boolean {
        return who === progressDrawable || super.verifyDrawable(who)
    }

    // Available for user to change the progress color
    fun setProgressColor(color: Int) {
        progressDrawable?.setColorSchemeColors(color)
    }

    // Return the content area inside the padding
    fun getContentRect(w: Int, h: Int): Rect {
        // Each side is inset by its own padding value. Padding wider than the size yields an empty
        // or negative-width rect.
        return Rect(0 + paddingLeft, 0 + paddingTop, w - paddingRight, h - paddingBottom)
    }
}
