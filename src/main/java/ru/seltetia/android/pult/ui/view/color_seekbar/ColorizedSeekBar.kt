/*
 * Draws a horizontal value slider with a track, colored segments, an optional progress fill and a
 * round thumb, and lets the user drag or tap to pick an integer value. XML attributes set colors,
 * sizes, min, max and the initial progress. onSizeChanged builds the rectangles that onDraw and
 * onTouchEvent both use to convert between values and x positions. A touch computes a stepped
 * value and stores it in progress, then updateProgress clamps it to min..max and reports it to the
 * listener. The max, min and progress setters take the same path with fromUser false.
 */
package ru.seltetia.android.pult.ui.view.color_seekbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt
import unnamed.SeekBarValueChangedListener
import ru.seltetia.android.pult.R

class ColorizedSeekBar : View {
    private var trackPaint: Paint
    /**
     * Stays null when the progress track color is white, which is also the default; in that case
     * onDraw draws no fill.
     */
    private var fillPaint: Paint? = null
    private lateinit var thumbPaint: Paint
    private lateinit var segmentPaint: Paint
    private var max: Int
    private var min: Int
    private var step: Int

    /**
     * Half of thumbSize. The track is inset by this amount on both sides, so the thumb circle
     * stays inside the view at either end.
     */
    private var thumbRadius = 0f

    private var trackRect: RectF
    private var progressRect: RectF
    private lateinit var segmentRect: RectF

    private var listener: SeekBarValueChangedListener? = null

    private var progress: Int

    private var trackHeight: Int

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP. Move events change progress only while it is
     * set.
     */
    private var dragging = false

    /**
     * Pixel distance between the thumb centers at min and at max. It stays 0 until onSizeChanged
     * runs.
     */
    private var trackLength = 0f
    private var thumbSize: Int
    private var segments = mutableListOf<Segment>()


    /**
     * Requires a non-null AttributeSet. The literal defaults here are replaced by loadAttributes,
     * which init calls.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        trackPaint = Paint()
        max = 100
        min = 0
        step = 1
        progress = 0
        trackHeight = 3
        thumbSize = 20
        this.trackRect = RectF()
        this.progressRect = RectF()
        init(context, attrs, 0, 0)
    }

    fun loadAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val array =
                context.obtainStyledAttributes(attrs, R.styleable.ColorizedSeekBar, defStyleAttr, defStyleRes)
        val progressTrackColor = array.getColor(2, Color.WHITE)
        val defaultTrackColor = array.getColor(0, Color.BLACK)
        val thumbColor = array.getColor(8, Color.BLACK)
        trackHeight = array.getDimension(1,
                dpToPx(3f, context).toFloat()).toInt()
        thumbSize = array.getDimension(9,
                dpToPx(20f, context).toFloat()).toInt()
        min = array.getInteger(5, 0)
        max = array.getInteger(4, 100)
        // Progress defaults to the min read from XML. Min is then raised to 0 if negative, and
        // progress is raised to at least min; neither value is compared with max here.
        progress = array.getInteger(3, min)
        if (min < 0) {
            min = 0
        }
        if (progress < min) {
            progress = min
        }
        array.recycle()
        // This is integer division, so a thumbSize of 21 gives a radius of 10.
        thumbRadius = (thumbSize / 2).toFloat()
        if (progressTrackColor != Color.WHITE) {
            fillPaint = Paint()
            fillPaint!!.isAntiAlias = true
            fillPaint!!.color = progressTrackColor
        }
        trackPaint = Paint()
        trackPaint.isAntiAlias = true
        trackPaint.color = defaultTrackColor

        // Copies the track paint's settings; onDraw overwrites only its color, once per segment.
        segmentPaint = Paint(trackPaint)

        thumbPaint = Paint()
        thumbPaint.isAntiAlias = true
        thumbPaint.color = thumbColor
    }

    fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        loadAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    fun updateProgress(fromUser: Boolean) {
        // A redraw is requested only when clamping happens, but the listener is told the value on
        // every call, changed or not.
        if (progress !in min..max) {
            if (progress < min) {
                progress = min
            } else if (progress > max) {
                progress = max
            }
            invalidate()
        }
        listener?.onPositionChanged(progress, fromUser)
    }

    public override fun onDraw(canvas: Canvas) {
        // Uses the step-snapped value from get_progress. Example: min 0, max 100, snapped progress
        // 35 and trackLength 200 give a fill 70 px wide from the track's left edge.
        val fillWidth = (get_progress() - min).toFloat() / (max - min) * trackLength

        // Draw main track
        canvas.drawRect(trackRect, trackPaint)

        segments.isEmpty().not().run {
            segments.forEach {
                // Maps segment start and end to pixels with the same formula as the fill, then
                // truncates them to whole pixels before offsetting from the track's left edge.
                val startLength = (it.getStart() - min).toFloat() / (max - min) * trackLength
                val endLength = (it.getEnd() - min).toFloat() / (max - min) * trackLength
                segmentRect.left = trackRect.left + startLength.toInt()
                segmentRect.right = trackRect.left + endLength.toInt()
                segmentPaint.color = it.getColor()
                canvas.drawRect(segmentRect, segmentPaint)
            }
        }
        // Draw second track
        var thumbX = trackRect.left + fillWidth
        // Caps the thumb at the track's right end when progress lies beyond max.
        if (thumbX > trackRect.right) thumbX = trackRect.right
        fillPaint?.let {
            progressRect.right = thumbX
            canvas.drawRect(progressRect, it)
        }
        // Draw the thumb
        val thumbY = paddingTop + thumbRadius
        canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint)
        super.onDraw(canvas)
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the superclass width. The height is the larger of thumb size and track height,
        // plus top and bottom padding.
        setMeasuredDimension(measuredWidth, Math.max(thumbSize, trackHeight) + paddingBottom + paddingTop)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft + thumbRadius
        val right = w - paddingRight - thumbRadius
        // Centers the track on the thumb's center line. Example: thumbRadius 10, paddingTop 0 and
        // trackHeight 3 give top 9 and bottom 12, since trackHeight / 2 is integer division.
        val top = paddingTop + thumbRadius - trackHeight / 2
        trackLength = right - left
        trackRect = RectF(left, top, right, top + trackHeight)
        segmentRect = RectF(trackRect)
        // Both rects start as copies of the track. onDraw changes only their horizontal edges.
        progressRect = RectF(trackRect)
    }

    @Synchronized
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Interpolate between min and max by the touch position on the track, then snap to the step
        val fraction = (event.x - trackRect.left) / trackLength
        // Example: min 0, max 100, step 5, trackLength 200, track left 10 and x 83 give a fraction
        // of 0.365. The value 36.5 truncates to 36, and 36 / 5 = 7.2 rounds to 7, so the result is
        // 7 * 5 = 35. Touches beyond the track give fractions outside 0..1, and updateProgress
        // clamps the result.
        val newProgress = ((max * fraction + (1 - fraction) * min).toInt().toFloat() / step).roundToInt() * step

        when (event.action) {
            MotionEvent.ACTION_DOWN -> dragging = true
            // Stops a scrolling parent from taking over the gesture while the thumb is dragged.
            MotionEvent.ACTION_MOVE -> {
                parent.requestDisallowInterceptTouchEvent(true)
                if (dragging && progress != newProgress) {
                    progress = newProgress
                    updateProgress(true)
                }
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                dragging = false
                // Handles a tap: a release less than 100 ms after the press jumps to the touched
                // value. A slower release without moves leaves progress unchanged.
                if (Math.abs(event.downTime - event.eventTime) < 100 && progress != newProgress) {
                    progress = newProgress
                    updateProgress(true)
                    invalidate()
                }
            }
        }
        // Consuming every event keeps the MOVE and UP events after a DOWN coming to this view.
        return true
    }

    fun setSeekBarValueChangedListener(seekBarValueChangedListener: SeekBarValueChangedListener) {
        listener = seekBarValueChangedListener
    }

    fun set_max(max: Int) {
        this.max = max
        updateProgress(false)
        invalidate()
    }

    fun set_min(min: Int) {
        this.min = min
        updateProgress(false)
        invalidate()
    }

    fun set_progress(progress: Int) {
        this.progress = progress
        updateProgress(false)
        invalidate()
    }

    fun set_step(step: Int) {
        this.step = step
        // Leaves the stored progress untouched; get_progress snaps it to the new step whenever it
        // is read.
        invalidate()
    }

    fun dpToPx(dpValue: Float, context: Context): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun get_max(): Int {
        return max
    }

    fun get_min(): Int {
        return min
    }

    /**
     * Rounds progress to the nearest multiple of step. With step 5, a stored 37 reads as 35 and a
     * stored 38 reads as 40.
     */
    fun get_progress(): Int = ((progress.toFloat() / step)).roundToInt() * step


    /**
     * Holds a colored value range. onDraw converts start and end from value units to track pixels
     * and fills that span with the segment's color.
     */
    inner class Segment() {
        private var start: Int = 0
        private var end: Int = 0
        private var color: Int = 0

        fun getColor(): Int {
            return color
        }

        fun getStart(): Int {
            return start
        }

        fun getEnd(): Int {
            return end
        }

    }
}
