/*
 * Shows an image with a circular spinner drawn over it, so one view can stand in for an image that
 * is still loading. The spinner is a CircularProgressDrawable created once in init. Its colour,
 * stroke width and optional fixed size come from XML attributes. onSizeChanged fits its bounds to
 * the view. draw paints it after the image whenever it is running. onStart and onStop start and
 * stop the spinner, and setting any image through the three setImage* overrides stops it, so the
 * spinner disappears once content arrives.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import kotlin.math.min

import androidx.appcompat.widget.AppCompatImageView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import unnamed.DisplayUtils
import unnamed.Listener
import ru.seltetia.android.pult.R

open class ProgressedImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr), Listener {

    /**
     * Fallback stroke width of 3 dp in pixels, used when the XML gives no stroke width or no
     * attributes at all.
     */
    private val defaultStrokeWidth = DisplayUtils.intDpToPixels(context, 3)
    private var strokeWidth = defaultStrokeWidth.toFloat()
    private val progressDrawable: CircularProgressDrawable?
    private var fixedSize = -1f


    init {
        var activeProgressColor = Color.WHITE
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ProgressedImageView)
            // Styleable indices used here: 1 is the spinner colour, 0 the stroke width and 2 the
            // fixed spinner diameter.
            activeProgressColor = a.getColor(1, Color.WHITE)
            strokeWidth = a.getDimension(0, defaultStrokeWidth.toFloat())
            fixedSize = a.getDimension(2, -1f)
            a.recycle()
        }
        progressDrawable = CircularProgressDrawable(context)
        with(progressDrawable!!) {
            setColorSchemeColors(activeProgressColor)
            setStrokeWidth(strokeWidth)
            setStrokeCap(Paint.Cap.ROUND)
            setBackgroundColor(Color.TRANSPARENT)
            // The view is the drawable's callback, so the spinner's animation invalidations reach
            // this view; verifyDrawable below must accept it for those redraws to happen.
            setCallback(this@ProgressedImageView)
        }
    }

    override fun draw(canvas: Canvas) {
        runCatching {
            // Errors of the standard drawing are suppressed so the progress is still drawn
            super.draw(canvas)
        }
        // Runs even when super.draw threw, and always after it, so the spinner sits on top of the
        // image.
        drawProgress(canvas)
    }

    fun drawProgress(canvas: Canvas) {
        val progressDrawable = progressDrawable
        if (progressDrawable != null && progressDrawable.isRunning) {
            progressDrawable.draw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val progressDrawable = progressDrawable ?: return
        // Fixed size: a square of side fixedSize centred in the view, e.g. w=200, h=100 and
        // fixedSize=40 give css=20 and bounds (80, 30, 120, 70).
        if (fixedSize != -1f) {
            val halfWidth = w / 2
            val halfHeight = h / 2
            val css = (fixedSize / 2).toInt()
            progressDrawable.setBounds(halfWidth - css, halfHeight - css, halfWidth + css, halfHeight + css)
        } else {
            // Otherwise the spinner fills the view, inset by half the stroke width on each side.
            val sw = (strokeWidth / 2).toInt()
            if (w != h) {
                // View's not square, draw circle in it's inner square
                val halfWidth = w / 2
                val halfHeight = h / 2
                val minSize = min(w, h)
                val css = minSize / 2 - sw
                // Example with stroke 6 (sw=3), w=200 and h=100: minSize is h, so css=47 and the
                // bounds are (53, 3, 147, 97), a square centred horizontally.
                if (minSize == h) {
                    progressDrawable.setBounds(halfWidth - css, sw, halfWidth + css, minSize - sw)
                } else {
                    progressDrawable.setBounds(sw, halfHeight - css, minSize - sw, halfHeight + css)
                }
            } else {
                progressDrawable.setBounds(sw, sw, w - sw, h - sw)
            }
        }

    }

    override fun setImageBitmap(bm: Bitmap) {
        super.setImageBitmap(bm)
        // A delivered image ends the loading state, so the spinner stops and drawProgress skips it
        // from then on.
        progressDrawable?.stop()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        progressDrawable?.stop()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        progressDrawable?.stop()
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Without this, invalidations requested by the spinner would be ignored and its animation
        // would not repaint.
        return who === progressDrawable || super.verifyDrawable(who)
    }

    override fun onStart() {
        progressDrawable?.start()
    }

    override fun onStop() {
        progressDrawable?.stop()
    }
}
