/*
 * Paints a filled rounded rectangle with a triangular arrow on the side chosen by gravity, as a
 * Drawable for use as a background. Callers get a Builder from create, set offset, color and
 * corner radius, then call build, which computes the minimum size and applies the shadow layer.
 * Each setBounds call rebuilds the cached path from the bounds, and draw only fills that path, so
 * shape changes appear after the next setBounds. getPadding reserves room for the arrow on its
 * side so content sits inside the body.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class ArrowDrawable(private val gravity: ArrowGravity) : Drawable() {

    private val path = Path()

    /**
     * Inset added to every path coordinate and padding side, and used as the shadow blur. It is
     * private and assigned nowhere else in the class, so as written these insets are 0.
     */
    private var shadowRadius: Float = 0f

    /**
     * The shadow uses a fixed color centered under the shape. refresh re-applies it because this
     * call reads the radius at construction time.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLACK
        setShadowLayer(shadowRadius, 0f, 0f, Color.parseColor("#40000000"))
    }

    private var paddingHorizontal: Int = 0
    private var paddingVertical: Int = 0
    /**
     * Set by refresh and enforced only by setBounds(Rect). Both stay 0 until build or refresh
     * runs.
     */
    private var minWidth: Int = 0
    private var minHeight: Int = 0

    /**
     * Both default to 12 px. arrowOffset is the arrow's depth and half its base width, and
     * cornerRadius is the radius of each body corner.
     */
    private var cornerRadius: Int = 3 * 4
    private var arrowOffset: Int = 3 * 4

    /**
     * This setter and setColorFilter change only the paint and then invalidate, because the cached
     * path is unaffected.
     */
    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha

        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter

        invalidateSelf()
    }

    /**
     * Fills the path built by the last setBounds call. The path is empty until bounds are set.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    /**
     * Each side gets the shadow inset plus its padding, and the arrow side also gets arrowOffset
     * so content stays off the arrow. Example with zero shadow and padding, arrowOffset 12 and
     * gravity LEFT: left 12, top 0, right 0, bottom 0. All three TOP gravities add to the top.
     * Returning true reports that padding is set.
     */
    override fun getPadding(padding: Rect): Boolean {
        val pdHorizontal = (shadowRadius + paddingHorizontal).toInt()
        val pdVertical = (shadowRadius + paddingVertical).toInt()
        padding.set(
                pdHorizontal + if (gravity == ArrowGravity.LEFT) {
                    arrowOffset
                } else {
                    0
                },
                pdVertical + if (gravity == ArrowGravity.TOP_LEFT || gravity == ArrowGravity.TOP_CENTER || gravity == ArrowGravity.TOP_RIGHT) {
                    arrowOffset
                } else {
                    0
                },
                pdHorizontal + if (gravity == ArrowGravity.RIGHT) {
                    arrowOffset
                } else {
                    0
                },
                pdVertical + if (gravity == ArrowGravity.BOTTOM_CENTER) {
                    arrowOffset
                } else {
                    0
                })

        return true
    }

    /**
     * Rebuilds the path from the current bounds, with coordinates starting at 0 rather than at
     * bounds.left or bounds.top. The examples below use bounds of 100 x 60, shadow 0, offset 12
     * and corner 12, which give centerWidth 50 and centerHeight 30.
     */
    private fun updatePath() {
        val height = bounds.height().toFloat()
        val width = bounds.width().toFloat()
        val contentWidth = width - shadowRadius
        val contentHeight = (height - shadowRadius)

        val centerWidth: Float = (contentWidth - shadowRadius) / 2 + shadowRadius
        val centerHeight: Float = (contentHeight - shadowRadius) / 2 + shadowRadius

        // Resetting first keeps repeated setBounds calls from stacking outlines.
        path.reset()

        when (gravity) {
            // The arrow tip sits at (0, 30) and its base runs from (12, 18) to (12, 42). Negative
            // sweeps walk the corners counter-clockwise on screen: bottom-left, bottom-right,
            // top-right, then top-left. Each arcTo joins the previous point with a straight edge.
            ArrowGravity.LEFT -> {
                path.moveTo(shadowRadius + arrowOffset, centerHeight - arrowOffset)
                path.lineTo(shadowRadius + 0, centerHeight)
                path.lineTo(shadowRadius + arrowOffset, centerHeight + arrowOffset)

                path.arcTo(RectF(shadowRadius + arrowOffset,
                        contentHeight - cornerRadius * 2f,
                        shadowRadius + arrowOffset + cornerRadius * 2f,
                        contentHeight), -180f, -90f)
                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        contentHeight - cornerRadius * 2, contentWidth, contentHeight), 90f, -90f)
                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        shadowRadius, contentWidth, shadowRadius + cornerRadius * 2), 0f, -90f)
                path.arcTo(RectF(shadowRadius + arrowOffset,
                        shadowRadius, shadowRadius + arrowOffset + cornerRadius * 2f, shadowRadius + cornerRadius * 2f), -90f, -90f)
                path.lineTo(shadowRadius + arrowOffset, centerHeight - arrowOffset)
            }
            // Mirror of LEFT. The tip is at (100, 30), and both right-hand corners are pulled in
            // by arrowOffset to x 88, so the body ends at the arrow base.
            ArrowGravity.RIGHT -> {
                path.moveTo(contentWidth - arrowOffset, centerHeight + arrowOffset)
                path.lineTo(contentWidth + 0f, centerHeight + 0f)
                path.lineTo(contentWidth - arrowOffset, centerHeight - arrowOffset)
                path.arcTo(RectF(contentWidth - arrowOffset - cornerRadius * 2f,
                        shadowRadius + 0, contentWidth - arrowOffset, 0 + shadowRadius + cornerRadius * 2f), 0f, -90f)
                path.arcTo(RectF(shadowRadius, shadowRadius,
                        shadowRadius + cornerRadius * 2f, shadowRadius + cornerRadius * 2f), -90f, -90f)
                path.arcTo(RectF(shadowRadius, contentHeight - cornerRadius * 2,
                        shadowRadius + cornerRadius * 2f, contentHeight), -180f, -90f)

                path.arcTo(RectF(contentWidth - arrowOffset - cornerRadius * 2f,
                        contentHeight - cornerRadius * 2f, contentWidth - arrowOffset, contentHeight), 90f, -90f)
                path.lineTo(contentWidth - arrowOffset, centerHeight + arrowOffset)
            }
            // The body's top edge is at p = 12 and the arrow rises to y 0. x is the left end of
            // the 24 px base. TOP_LEFT gives x 18. TOP_RIGHT gives 100 - 18 - 24 = 58, so the base
            // ends 18 px from the right edge. TOP_CENTER gives 38, putting the tip at 50. Positive
            // sweeps walk the corners clockwise from top-right.
            ArrowGravity.TOP_LEFT, ArrowGravity.TOP_RIGHT, ArrowGravity.TOP_CENTER -> {
                val p = shadowRadius + arrowOffset

                val x: Float = if (gravity == ArrowGravity.TOP_LEFT) {
                    shadowRadius + cornerRadius * 1.5f
                } else if (gravity == ArrowGravity.TOP_RIGHT) {
                    contentWidth - cornerRadius * 1.5f - arrowOffset * 2
                } else {
                    centerWidth - arrowOffset
                }
                path.moveTo(x, p)
                path.lineTo(x + arrowOffset, shadowRadius)
                path.lineTo(x + arrowOffset * 2f, p)

                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        p,
                        contentWidth,
                        p + cornerRadius * 2f), 270f, 90f)
                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        contentHeight - cornerRadius * 2f, contentWidth, contentHeight), 0f, 90f)
                path.arcTo(RectF(shadowRadius,
                        contentHeight - cornerRadius * 2f, shadowRadius + cornerRadius * 2f, contentHeight), 90f, 90f)
                path.arcTo(RectF(shadowRadius,
                        p, shadowRadius + cornerRadius * 2f, p + cornerRadius * 2f), 180f, 90f)
                path.close()
            }
            // Starts at the top middle and walks clockwise. The body's bottom is p = 60 - 12 = 48,
            // the arrow base spans 62 to 38, and the tip reaches the full content height at (50,
            // 60).
            ArrowGravity.BOTTOM_CENTER -> {
                val p = contentHeight - arrowOffset
                path.moveTo(centerWidth - shadowRadius, shadowRadius + 0)
                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        shadowRadius, contentWidth, shadowRadius + cornerRadius * 2f), 270f, 90f)

                path.arcTo(RectF(contentWidth - cornerRadius * 2f,
                        p - cornerRadius * 2f, contentWidth, p), 0f, 90f)
                // arrow runs from right to left, tip at the horizontal center
                val x = centerWidth + arrowOffset
                path.lineTo(x, p)
                path.lineTo(x - arrowOffset, contentHeight + 0f)
                path.lineTo(x - arrowOffset * 2f, p)
                path.arcTo(RectF(shadowRadius,
                        p - cornerRadius * 2f, shadowRadius + cornerRadius * 2f, p), 90f, 90f)

                path.arcTo(RectF(
                        shadowRadius, shadowRadius,
                        shadowRadius + cornerRadius * 2f, shadowRadius + cornerRadius * 2f), 180f, 90f)

                path.close()
            }
        }
    }

    /**
     * Derives the minimum size from the current offset and radius. The defaults give minWidth 12 +
     * 24 = 36 and minHeight 24. Call this after changing offset, radius or shadow so setBounds
     * enforces the new minimum. It does not rebuild the path.
     */
    fun refresh() {
        minWidth = (arrowOffset + cornerRadius * 2f + shadowRadius * 2).toInt()
        minHeight = (2 * shadowRadius + cornerRadius * 2).toInt()
        paint.setShadowLayer(shadowRadius, 0f, 0f, Color.parseColor("#40000000"))
    }

    /**
     * Enlarges a too-small rect in place, anchored at 0, so the caller's Rect is changed. For
     * example, a width of 20 against minWidth 36 becomes left 0, right 36. The path is rebuilt
     * after super stores the bounds, because updatePath reads them.
     */
    override fun setBounds(bounds: Rect) {
        if (bounds.width() < minWidth) {
            bounds.left = 0
            bounds.right = minWidth
        }

        if (bounds.height() < minHeight) {
            bounds.top = 0
            bounds.bottom = minHeight
        }

        super.setBounds(bounds)

        updatePath()
    }

    /**
     * This overload stores the bounds as given, without the minimum-size check, and then rebuilds
     * the path.
     */
    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        updatePath()
    }

    override fun getConstantState(): ConstantState? {
        return null
    }

    override fun isStateful(): Boolean {
        return true
    }

    enum class ArrowGravity {
        LEFT,
        RIGHT,
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        BOTTOM_CENTER
    }

    /**
     * Because it is inner, each setter writes straight to the enclosing drawable. build returns
     * that same instance after refresh, so set the offset and radius before calling build.
     */
    inner class Builder(private val context: Context) {

        fun setOffset(offset: Int): Builder {
            arrowOffset = offset

            return this
        }

        /**
         * Setting the color also replaces the paint's alpha, so any earlier setAlpha value is
         * overwritten.
         */
        fun setColor2(color: Int): Builder {
            paint.color = color
            return this
        }

        /**
         * Fractional radii are truncated, so 12.9f becomes 12.
         */
        fun setCornerRadius(cornerRadius: Float): Builder {
            this@ArrowDrawable.cornerRadius = cornerRadius.toInt()
            return this
        }

        fun build(): ArrowDrawable {
            refresh()
            return this@ArrowDrawable
        }
    }

    companion object {

        /**
         * The drawable already exists, with the default offset and radius, before any Builder
         * setter runs.
         */
        fun create(context: Context, gravity: ArrowGravity): ArrowDrawable.Builder {
            val drawable = ArrowDrawable(gravity)
            return drawable.Builder(context)
        }
    }

}
