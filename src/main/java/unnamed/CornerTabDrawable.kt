/*
 * Fills the drawable's bounds using a single Paint whose CornerPathEffect softens joints by the
 * same radius used for the notch. In flat mode, draw shrinks a rectangle by radius on the gravity
 * side. Otherwise it traces a path that starts with a quarter arc at the bottom corner. getPadding
 * reports that same radius on the same side, so content laid over the drawable keeps clear of the
 * notch. The fill color starts as the constructor color, and onStateChange replaces it with the
 * tint's color for the current state.
 */
package unnamed

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Fills its bounds and adds a rounded corner notch at the bottom on the [gravity] side;
 * when [flat] is set a plain rectangle is drawn instead.
 */
class CornerTabDrawable(val gravity: Gravity2, private val radius: Float, @param:ColorInt val color: Int) : Drawable() {
    val paint: Paint
    @JvmField
    var tint: ColorStateList? = null
    @JvmField
    var flat = false

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.color = color
        paint.pathEffect = CornerPathEffect(radius)
    }

    override fun draw(canvas: Canvas) {
        // These are horizontal insets: radius on the gravity side and 0 on the other. With radius
        // 8 and BOTTOM_LEFT, arcLeft is 8 and arcRight is 0.
        val arcLeft = if (gravity == Gravity2.BOTTOM_LEFT) radius else 0f
        val arcRight = if (gravity == Gravity2.BOTTOM_LEFT) 0f else radius
        val arcTop = bounds.top.toFloat()
        val arcRight1 = bounds.right.toFloat()
        val arcBottom = bounds.bottom.toFloat()
        if (flat) {
            if (gravity == Gravity2.BOTTOM_LEFT) {
                canvas.drawRect(arcLeft, arcTop, arcRight1, arcBottom, paint)
            } else {
                canvas.drawRect(0f, arcTop, arcRight1 - arcRight, arcBottom, paint)
            }
            return
        }
        if (gravity == Gravity2.BOTTOM_LEFT) {
            val path = Path()
            // The oval is centered at (0, bottom - radius), and sweeping from 90° back to 0° draws
            // the concave curve from (0, bottom) up to (radius, bottom - radius).
            path.arcTo(RectF(0 - radius, arcBottom - radius * 2f, radius, arcBottom), 90f, -90f)
            path.lineTo(arcLeft, radius * 2f)
            path.lineTo(arcLeft, arcTop)
            path.lineTo(arcRight1, 0f)
            path.lineTo(arcRight1, arcBottom)
            if (!flat) {
                path.lineTo(0f, arcBottom)
            } else {
                path.lineTo(arcLeft, arcBottom)
            }
            path.close()
            canvas.drawPath(path, paint)
        } else {
            val path = Path()
            // This mirrors the left case: the oval is centered at (right, bottom - radius), and
            // sweeping 90° to 180° curves from (right, bottom) to (right - radius, bottom -
            // radius).
            path.arcTo(RectF(arcRight1 - radius, arcBottom - radius * 2f, arcRight1 + radius, arcBottom), 90f, 90f)
            path.lineTo(arcRight1 - arcRight, radius * 2f)
            path.lineTo(arcRight1 - arcRight, 0f)
            path.lineTo(0f, 0f)
            path.lineTo(0f, arcBottom)
            path.lineTo(arcRight1, arcBottom)
            path.close()
            canvas.drawPath(path, paint)
        }
    }

    override fun getPadding(padding: Rect): Boolean {
        when (gravity) {
            // The indexed set takes left, top and right, with bottom as the assigned value, and
            // toInt truncates the radius, so 8.7 becomes 8 pixels of padding.
            Gravity2.BOTTOM_LEFT -> padding[radius.toInt(), 0, 0] = 0
            Gravity2.BOTTOM_RIGHT -> padding[0, 0, radius.toInt()] = 0
        }
        return true
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * This is always true, so views forward state changes even before a tint is set.
     */
    override fun isStateful(): Boolean {
        return true
    }

    override fun onStateChange(state: IntArray): Boolean {
        // The current paint color is the fallback, so a state list without a matching entry leaves
        // the color unchanged, and a null tint yields no change.
        val newTintColor = tint?.getColorForState(state, paint.color)
        if (newTintColor != null && paint.color != newTintColor) {
            paint.color = newTintColor
            // True is returned only when the color actually changed, which tells the caller the
            // drawable needs redrawing.
            return true
        }
        return false
    }

    override fun getConstantState(): ConstantState? {
        return null
    }

    enum class Gravity2 {
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }
}
