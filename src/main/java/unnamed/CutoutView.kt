/*
 * Draws a shaded layer over the view with a transparent oval hole in its centre. The layer is
 * painted on an offscreen bitmap and then copied onto the view canvas. onSizeChanged creates that
 * bitmap, so onDraw draws nothing until the view has a positive size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CutoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private var buffer: Bitmap? = null
    private var bufferCanvas: Canvas? = null
    private val overlayColor = Color.parseColor("#80000000")

    init {
        // CLEAR makes each shape drawn with this paint erase buffer pixels to transparent rather
        // than paint over them.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        val viewWidth = width
        val viewHeight = height
        val halfHeight = viewHeight / 2f
        val halfWidth = viewWidth / 2f
        // The oval spans two thirds of the width and half of the height. For a 300x600 view, x
        // runs from 50 to 250 and y from 150 to 450.
        val stepHorizontal = halfWidth / 1.5f
        val stepVertical = halfHeight / 2f
        val rect = RectF(
            halfWidth - stepHorizontal,
            halfHeight - stepVertical,
            halfWidth + stepHorizontal,
            halfHeight + stepVertical
        )
        // SRC replaces every pixel, including last frame's hole, so each frame starts from a solid
        // overlay instead of blending onto the old one.
        bufferCanvas?.drawColor(overlayColor, PorterDuff.Mode.SRC)
        bufferCanvas?.drawOval(rect, paint)
        buffer?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        super.onDraw(canvas)
    }

    override fun onSizeChanged(
        w: Int, h: Int,
        oldw: Int, oldh: Int
    ) {
        // A new bitmap is made only for a real, non-zero size change. A zero size keeps the old
        // buffer.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bufferCanvas = Canvas(buffer!!)
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }
}
