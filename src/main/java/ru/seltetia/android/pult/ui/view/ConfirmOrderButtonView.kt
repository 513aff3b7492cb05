/*
 * Draws a pill-shaped button whose outline is traced clockwise from the top centre as a progress
 * indicator, with a centred main text and an optional timer beside it. onSizeChanged builds the
 * outline and measures its length, and the stroke's DashPathEffect reveals only the fraction of
 * that length given by the progress. updateProgress switches to progress mode, restoring the
 * prefix as main text and showing the timer. setText switches to text mode, dropping the timer and
 * animating the outline back to empty. textShown records the active mode.
 */
package ru.seltetia.android.pult.ui.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.max
import ru.seltetia.android.pult.R
import unnamed.haptic
import unnamed.DisplayUtils
import unnamed.TypefaceManager

class ConfirmOrderButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val primaryTextSize: Int
    private val secondaryTextSize: Int
    /**
     * Fallback stroke width in pixels when strokeWidth is not set in XML.
     */
    private val defaultStrokeWidth = 20
    private val prefixSpacing: Int

    private val pressDownAnimator: Animator
    private val pressUpAnimator: Animator
    private val path = Path()
    private val strokePaint: Paint
    /**
     * onSizeChanged sets both entries to the path length, making a dash and a gap each as long as
     * the whole outline. The dash phase alone then decides how much is drawn.
     */
    private var dashIntervals = floatArrayOf(0f, 0f)
    private var pathLength = 0f
    private val backgroundPaint: Paint
    private val primaryTextPaint: TextPaint
    private val secondaryTextPaint: TextPaint
    private var mainLayout: StaticLayout? = null
    private var timerLayout: StaticLayout? = null
    private val timerWidth: Int

    /**
     * True after setText and false after updateProgress. While true, a resize draws no progress.
     */
    private var textShown = false

    /**
     * progress / maxProgress from the last updateProgress; setText leaves it unchanged.
     */
    private var progressFraction = 0f
    private var runningAnimator: Animator? = null
    /**
     * Extra inward offset of the outline beyond half the stroke width.
     */
    private var strokeInset = 0f

    @JvmField
    var prefixText: String? = null

    @JvmField
    var maxProgress = 100

    init {
        primaryTextSize = DisplayUtils.instance.intDpToPixels(context, 24)
        secondaryTextSize = DisplayUtils.instance.intDpToPixels(context, 46)
        prefixSpacing = DisplayUtils.instance.intDpToPixels(context, 8)

        val robotoFont = TypefaceManager.RobotoFont.ROBOTO_MEDIUM

        val defaultTextPaint = 0xFF000000.toInt()

        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        strokePaint.color = 0xFF00FF00.toInt()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = defaultStrokeWidth.toFloat()
        strokePaint.strokeCap = Paint.Cap.ROUND

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = defaultTextPaint
        backgroundPaint.style = Paint.Style.FILL

        primaryTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        primaryTextPaint.typeface = TypefaceManager.getTypeface(context, robotoFont)
        primaryTextPaint.textSize = primaryTextSize.toFloat()
        primaryTextPaint.color = defaultTextPaint

        secondaryTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        secondaryTextPaint.typeface = TypefaceManager.getTypeface(context, robotoFont)
        secondaryTextPaint.textSize = secondaryTextSize.toFloat()
        secondaryTextPaint.color = defaultTextPaint


        pressDownAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_down_size)
        pressUpAnimator = AnimatorInflater.loadAnimator(context, R.animator.button_up_size)

        pressDownAnimator.setTarget(this)
        pressUpAnimator.setTarget(this)

        // Without XML attributes, the paints keep the defaults set above.
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ConfirmOrderButtonView)

            val textColor = ta.getColor(R.styleable.ConfirmOrderButtonView_android_textColor, 0xFF000000.toInt())

            primaryTextPaint.color = textColor
            secondaryTextPaint.color = textColor

            backgroundPaint.color = ta.getColor(R.styleable.ConfirmOrderButtonView_backgroundColor, 0xFF000000.toInt())

            strokePaint.color = ta.getColor(R.styleable.ConfirmOrderButtonView_strokeColor, 0xFF000000.toInt())
            strokePaint.strokeWidth = ta.getDimensionPixelSize(
                R.styleable.ConfirmOrderButtonView_strokeWidth, defaultStrokeWidth
            ).toFloat()

            primaryTextPaint.textSize = ta.getDimensionPixelSize(
                R.styleable.ConfirmOrderButtonView_primaryTextSize, primaryTextSize
            ).toFloat()
            secondaryTextPaint.textSize = ta.getDimensionPixelSize(
                R.styleable.ConfirmOrderButtonView_secondaryTextSize, secondaryTextSize
            ).toFloat()

            strokeInset = ta.getDimensionPixelSize(
                R.styleable.ConfirmOrderButtonView_strokeInset, 0
            ).toFloat()

            // The prefix becomes the initial main text.
            setPrefixText(ta.getString(R.styleable.ConfirmOrderButtonView_prefix))

            ta.recycle()
        }

        // Measured after the attributes have set the final secondary text size. The timer layout
        // is at least this wide, so going from two digits to one keeps its width, and so the
        // pair's centring, steady.
        timerWidth = secondaryTextPaint.measureText("00").toInt()

        // The layout preview shows half progress with the timer reading 50.
        if (isInEditMode) {
            setProgress(50)
        }
    }

    private fun setTimerText(timerText: String?) {
        timerLayout = if (timerText != null) {
            createLayout(timerText, secondaryTextPaint, timerWidth)
        } else {
            null
        }
    }

    // Builds a rounded-rectangle outline starting and ending at the top center
    fun buildRoundedPath(width: Float, height: Float) {
        // Appends to path without resetting it. For a view 100px high the corner radius is 45.
        val radius = height / 2 - 5
        val inset = strokePaint.strokeWidth / 2 + strokeInset

        val left = inset
        val top = inset
        val right = width - inset
        val bottom = height - inset

        val midX = width / 2

        // Starting at the top centre makes the progress grow clockwise from there: along the top
        // to the right, down the right end, back along the bottom, up the left end and back to the
        // top centre.
        path.moveTo(midX, top)
        path.lineTo(width - radius, top)
        path.arcTo(width - 2 * radius, top, right, 2 * radius, -90f, 90f, false)
        path.lineTo(right, radius.toFloat())
        path.arcTo(
            width - 2 * radius, height - 2 * radius, right, bottom, 0f, 90f, false
        )
        path.lineTo(radius.toFloat(), bottom)
        path.arcTo(
            left, height - 2 * radius, 2 * radius, bottom, 90f, 90f, false
        )
        path.lineTo(left, radius.toFloat())
        path.arcTo(
            left, top, 2 * radius, 2 * radius, 180f, 90f, false
        )
        path.lineTo(midX, top)
    }

    /**
     * The layout is never narrower than the text's measured width; minWidth can only widen it,
     * with the text centred inside.
     */
    fun createLayout(text: String, textPaint: TextPaint, minWidth: Int = 0): StaticLayout {
        // API 23 and later use StaticLayout.Builder. Older versions use the deprecated constructor
        // with the same width and alignment, a line spacing multiplier of 1 and no extra spacing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(
                text, 0, text.length, textPaint, max(minWidth, textPaint.measureText(text).toInt())
            ).setAlignment(Layout.Alignment.ALIGN_CENTER).build()
        } else {
            @Suppress("DEPRECATION") StaticLayout(
                text,
                0,
                text.length,
                textPaint,
                max(minWidth, textPaint.measureText(text).toInt()),
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false
            )
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The path is rebuilt from scratch on each size change because buildRoundedPath only
        // appends.
        path.reset()

        val viewWidth = w.toFloat()
        val viewHeight = h.toFloat()

        val bounds = RectF(0f, 0f, viewWidth, viewHeight)

        bounds.inset(
            strokePaint.strokeWidth, strokePaint.strokeWidth
        )

        buildRoundedPath(viewWidth, viewHeight)

        val pos = PathMeasure(path, false)

        pathLength = pos.length

        // first value is dash length, second is gap length
        dashIntervals[1] = pathLength
        dashIntervals[0] = pathLength

        // A phase of length − fraction × length leaves only the first fraction of the outline
        // inside the dash. With length 1000 and fraction 0.3, the phase is 700: 300 units are
        // drawn and the 1000-unit gap covers the rest. Text mode uses fraction 0, which draws
        // nothing.
        val pathDashPathEffect = DashPathEffect(dashIntervals, pathLength - (if (textShown) 0f else progressFraction) * pathLength)

        strokePaint.pathEffect = pathDashPathEffect
    }

    fun setText(text: String) {
        // Text mode drops the timer so the main text is centred alone.
        timerLayout = null

        mainLayout = createLayout(text, primaryTextPaint)

        invalidate()

        // Animates only when progress is drawn and text mode is not already active. The outline
        // shrinks linearly from the current fraction to 0 over 350 ms, after any earlier animation
        // is cancelled.
        if (progressFraction > 0f && !textShown) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as Float

                    applyDashEffect(progressFraction - animatedValue * progressFraction)
                    invalidate()
                }
                interpolator = LinearInterpolator()
                duration = 350
                runningAnimator?.cancel()
                runningAnimator = this
                start()
            }
        }

        textShown = true
    }

    fun updateProgress(progress: Int, timerString: String) {
        if (textShown) {
            // Leaving text mode puts the prefix back as main text in place of the text from
            // setText.
            setPrefixText(prefixText)
        }

        // Float division: progress 30 with maxProgress 100 gives 0.3. A maxProgress of 0 gives an
        // infinite or NaN fraction rather than an exception.
        progressFraction = (progress.toFloat()) / maxProgress

        val targetProgress = progressFraction

        // Stops a text-mode shrink animation so its next frame cannot overwrite the new dash
        // effect.
        runningAnimator?.cancel()

        textShown = false

        applyDashEffect(targetProgress)

        setTimerText(timerString)

        invalidate()
    }

    fun applyDashEffect(targetProgress: Float) {
        // Uses the intervals and pathLength from the last onSizeChanged; before the first size
        // change, both are zero.
        val dashEffect = DashPathEffect(dashIntervals, pathLength - targetProgress * pathLength)

        strokePaint.pathEffect = dashEffect
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Pill-shaped fill with a corner radius of half the height on both axes.
        canvas.drawRoundRect(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            height / 2f,
            height / 2f,
            backgroundPaint
        )

        // The outline stroke is drawn over the fill and under the text.
        canvas.drawPath(path, strokePaint)


        // Local vals let the nullable layout properties be smart-cast inside the lambdas below.
        val memMainLayout = mainLayout
        val memTimerLayout = timerLayout

        // The main and timer layouts are centred as a pair. With width 400, main 200 and timer 60,
        // main starts at (400 - 200 - 60 - prefixSpacing) / 2 and the timer 200 + prefixSpacing after it.
        val mainLayoutLeft = memMainLayout?.run {
            if (memTimerLayout != null) {
                (this@ConfirmOrderButtonView.width - this.width - memTimerLayout.width - prefixSpacing) / 2f
            } else {
                (this@ConfirmOrderButtonView.width - this.width) / 2f
            }
        } ?: 0f

        // The timer sits prefixSpacing to the right of the main text, or is centred alone when
        // there is no main text.
        val timerLayoutLeft = memTimerLayout?.run {
            if (memMainLayout != null) {
                val mainWidth = memMainLayout.width

                mainLayoutLeft + mainWidth + prefixSpacing
            } else {
                (this@ConfirmOrderButtonView.width - memTimerLayout.width) / 2f
            }
        } ?: 0f

        memMainLayout?.run {
            // Each layout is centred vertically on its own, so texts of different sizes share a
            // centre line.
            val top = (this@ConfirmOrderButtonView.height - this.height) / 2f

            canvas.save()
            canvas.translate(
                mainLayoutLeft, top
            )
            this.draw(canvas)
            canvas.restore()
        }

        memTimerLayout?.run {
            val top = (this@ConfirmOrderButtonView.height - this.height) / 2f

            canvas.save()
            canvas.translate(
                timerLayoutLeft, top
            )
            this.draw(canvas)
            canvas.restore()

        }
    }

    fun setPrefixText(prefixText: String?) {
        this.prefixText = prefixText
        // A null prefix clears the main text. Nothing is invalidated here, so the change appears
        // on the next draw.
        mainLayout = prefixText?.run { createLayout(prefixText, primaryTextPaint) }
    }

    /**
     * On a real press or release of a clickable view, a press plays haptic feedback. The opposite
     * animator is cancelled before the new one starts, so the two never run together. Any other
     * call leaves the view unpressed without animating.
     */
    override fun setPressed(pressed: Boolean) {
        if (isPressed != pressed && isClickable) {
            if (pressed) {
                haptic()
                pressUpAnimator.cancel()
                pressDownAnimator.start()
            } else {
                pressDownAnimator.cancel()
                pressUpAnimator.start()
            }

            super.setPressed(pressed)
        } else {
            super.setPressed(false)
        }
    }

    fun setProgress(progress: Int) {
        // The timer shows the raw number, so setProgress(7) displays "7".
        updateProgress(progress, progress.toString())
    }

    /**
     * Affects only later updates; the current fraction is not recomputed.
     */
    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
    }
}
