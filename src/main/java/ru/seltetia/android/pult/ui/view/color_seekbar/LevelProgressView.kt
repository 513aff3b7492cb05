/*
 * Draws a level indicator with no touch handling of its own. It shows a rounded track, a rounded
 * fill from 0 up to progress, tick marks with numeric labels, and a thumb circle with the current
 * value as text. Paints take their colors and text size from resources; XML attributes can
 * override the thumb radius and the two tick label colors. onSizeChanged sets the track and fill
 * rectangles, and onDraw and drawTick place values at trackRect.left plus value / max times
 * trackLength. The setters store a value and request a redraw, with no clamping.
 */
package ru.seltetia.android.pult.ui.view.color_seekbar

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import ru.seltetia.android.pult.R
import unnamed.ContextColors
import unnamed.DisplayUtils
import unnamed.TypefaceManager

class LevelProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var thumbRadius = DisplayUtils.intDpToPixels(context, 14).toFloat()
    private var trackHeight = DisplayUtils.intDpToPixels(context, 10).toFloat()

    /**
     * Spacing between interior ticks in value units. A value of 0 or less leaves only the ticks at
     * 0 and max.
     */
    private var step = 20
    private var max = 100
    private var progress = 20

    /**
     * Stays 0 until onSizeChanged runs, so before layout the fill and the interior ticks collapse
     * onto the track's left edge.
     */
    private var trackLength = 0f

    private var trackPaint: Paint
    private var progressPaint: Paint
    private var thumbPaint: Paint
    private var valuePaint: Paint
    private var tickLabelPaint: Paint
    private var activeTickLabelPaint: Paint
    private var tickPaint: Paint

    /**
     * Vertical gap between the bottom of the thumb and the tick labels.
     */
    private val labelPadding = DisplayUtils.intDpToPixels(context, 2)
    private val tickWidth = DisplayUtils.intDpToPixels(context, 2)

    /**
     * Placeholder bounds; onSizeChanged replaces all four edges.
     */
    private var trackRect = RectF(0f, 0f, 20f, 20f)
    private var progressRect = RectF(trackRect)
    private var valueBounds = Rect()
    private var tickLabelBounds = Rect()
    private var tickRect = RectF()


    init {
        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = ContextColors.getColor(context, R.color.circular_progress_track_color)
        }
        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = ContextColors.getColor(context, R.color.circular_progress_progress_color)
        }
        thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = ContextColors.getColor(context, R.color.circular_progress_indicator_color)
        }
        valuePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextColors.getColor(context, R.color.circular_progress_value_color)
            textSize = context.resources.getDimension(R.dimen.text_size_label_default)
            typeface = TypefaceManager.getTypeface(context, TypefaceManager.RobotoFont.ROBOTO_MEDIUM)
        }
        tickLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextColors.getColor(context, R.color.circular_progress_tick_text_color)
            textSize = context.resources.getDimension(R.dimen.text_size_label_default)
        }
        activeTickLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextColors.getColor(context, R.color.circular_progress_tick_text_color_active)
            textSize = context.resources.getDimension(R.dimen.text_size_label_default)
        }
        tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextColors.getColor(context, R.color.circular_progress_tick_color)
        }
        // Each attribute overrides the resource default only when hasValue reports that it was set
        // in XML.
        attrs?.let {
            val array: TypedArray = context.obtainStyledAttributes(it, R.styleable.LevelProgressView)
            if (array.hasValue(2)) {
                thumbRadius = array.getDimension(2, thumbRadius)
            }
            if (array.hasValue(0)) {
                tickLabelPaint.color = array.getColor(0, tickLabelPaint.color)
            }
            if (array.hasValue(1)) {
                activeTickLabelPaint.color = array.getColor(1, activeTickLabelPaint.color)
            }
            array.recycle()
        }
    }

    public override fun onDraw(canvas: Canvas) {
        // Example: progress 20, max 100 and trackLength 300 give a fill 60 px wide.
        val fillWidth = progress.toFloat() / max * trackLength
        // Corner radii of half the track height round both ends of the track and the fill into
        // semicircles.
        val rx = trackHeight / 2
        val ry = trackHeight / 2
        // Draw main track
        canvas.drawRoundRect(trackRect, rx, ry, trackPaint)
        val thumbY = thumbRadius + paddingTop
        var thumbX = trackRect.left + fillWidth
        if (thumbX > trackRect.right) thumbX = trackRect.right
        // Draw second track
        progressRect.right = thumbX
        canvas.drawRoundRect(progressRect, rx, ry, progressPaint)
        // Draw tick and tick label
        drawTick(thumbY, canvas, 0)
        drawTick(thumbY, canvas, max)
        // With max 100 and step 20, the loop draws ticks at 0, 20, 40, 60 and 80, in addition to
        // the explicit ticks at 0 and 100.
        if (step > 0) {
            (0 until max).step(step).forEach { num -> drawTick(thumbY, canvas, num) }
        }
        // The thumb is drawn after the ticks so it covers any tick beneath it, and the value text
        // comes last so it sits on the thumb.
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint)
        progress.toString().let {
            valuePaint.getTextBounds(it, 0, it.length, valueBounds)
            // Centers the text horizontally on the thumb and puts its baseline half the text
            // height below the thumb center.
            canvas.drawText(it, thumbX - valueBounds.width() / 2, thumbY + valueBounds.height() / 2, valuePaint)
        }
        super.onDraw(canvas)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height is the larger of thumb diameter and track height, plus vertical padding,
        // labelPadding and one label text size, which leaves room for the tick labels below the
        // thumb.
        setMeasuredDimension(widthMeasureSpec,
                (thumbRadius * 2).coerceAtLeast(trackHeight).plus(paddingBottom).plus(paddingTop).plus(labelPadding)
                        .plus(tickLabelPaint.textSize).toInt())
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft + thumbRadius
        val right = w - paddingRight - thumbRadius
        // Puts the track's vertical center on the thumb center, at paddingTop + thumbRadius.
        val top = paddingTop + thumbRadius - trackHeight / 2
        trackLength = right - left
        trackRect.left = left
        trackRect.right = right
        trackRect.top = top
        trackRect.bottom = top + trackHeight
        // The fill starts as the whole track; onDraw moves only its right edge, to the thumb.
        progressRect.set(trackRect)
    }

    /**
     * Draws one label below the thumb line. For every value except 0 and max, it also draws a
     * tickWidth-wide mark spanning the track height, centered on the value's x.
     */
    private fun drawTick(y: Float, canvas: Canvas, tickValue: Int) {
        tickValue.toString().let {
            tickLabelPaint.getTextBounds(it, 0, it.length, tickLabelBounds)

            // 0 and max are pinned to the track ends, and other values map proportionally. For
            // example, 40 of 100 on a 300 px track lands 120 px right of trackRect.left.
            val tickX = when (tickValue) {
                0 -> trackRect.left
                max -> trackRect.right
                else -> (tickValue.toFloat().div(max)).times(trackLength).plus(trackRect.left)
            }
            // The baseline sits one label height plus labelPadding below the thumb's bottom edge.
            // Values above progress use activeTickLabelPaint, so with progress 20 the labels from
            // 40 up take the active color.
            canvas.drawText(it, tickX - tickLabelBounds.width() / 2,
                    y + thumbRadius + tickLabelBounds.height() + labelPadding,
                    if (tickValue > progress) activeTickLabelPaint else tickLabelPaint)
            if (tickValue != 0 && tickValue != max) {
                tickRect.set(trackRect)
                tickRect.left = tickX - tickWidth / 2
                tickRect.right = tickRect.left + tickWidth
                canvas.drawRect(tickRect, tickPaint)
            }
        }
    }

    /**
     * Setters
     */
    fun set_max(max: Int) {
        this.max = max
        invalidate()
    }

    fun set_progress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    fun set_step(step: Int) {
        this.step = step
        invalidate()
    }


    /**
     * Getters
     */
    fun get_max() = max

}
