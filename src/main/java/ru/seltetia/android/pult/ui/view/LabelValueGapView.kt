/*
 * Draws one line with a label on the left, a value pinned to the right edge and a dashed divider
 * along the bottom between them. setLabelValue measures both strings and builds a StaticLayout for
 * each, truncating the label so the value always keeps its full width. onSizeChanged stores the
 * new width and rebuilds the layouts, because truncation depends on that width, and onDraw then
 * paints them. When the height is not exact, onMeasure derives it from the label font metrics plus
 * padding.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import kotlin.math.min
import unnamed.DisplayUtils
import ru.seltetia.android.pult.R
import unnamed.TypefaceManager
import unnamed.TypefaceManager.RobotoFont

class LabelValueGapView : View {
    private var viewWidth = 0
    private var labelLayout: StaticLayout? = null
    private var valueLayout: StaticLayout? = null
    private var labelPaint: TextPaint
    private var valuePaint: TextPaint
    /**
     * One dp in pixels; it sets the divider's stroke width, dash length and gap.
     */
    private var strokeWidth: Float = 0.toFloat();

    private var dividerPaint: TextPaint

    private var label: String = ""
    private var value: String = ""

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs,
        defStyle) {

        labelPaint = TextPaint().apply {
            isAntiAlias = true
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f,
                resources.displayMetrics)
            typeface = TypefaceManager.getTypeface(context, RobotoFont.ROBOTO_MEDIUM)
            color = Color.BLACK
        }
        // Starts as a copy of the label paint, so the value shares its size, typeface and color
        // until attributes override them.
        valuePaint = TextPaint(labelPaint)

        strokeWidth = DisplayUtils.instance.intDpToPixels(context, 1).toFloat()

        dividerPaint = TextPaint().apply {
            isAntiAlias = true
            isDither = true
            color = Color.RED
            style = Paint.Style.STROKE
            // Dashes are one stroke long with gaps of two strokes, e.g. 3 px dashes with 6 px gaps
            // at a 3 px stroke.
            pathEffect = DashPathEffect(floatArrayOf(this@LabelValueGapView.strokeWidth,
                2 * this@LabelValueGapView.strokeWidth), 0f)
            strokeWidth = this@LabelValueGapView.strokeWidth
        }

        label = ""
        value = ""

        setWillNotDraw(false)

        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.LabelValueGapView)
            if (ta.hasValue(2)) {
                dividerPaint.color = ta.getColor(2, Color.BLACK)
            }

            // Order matters: the shared text color at index 3 is applied first, then index 1
            // overrides only the label and index 6 overrides only the value.
            if (ta.hasValue(3)) {
                labelPaint.color = ta.getColor(3, Color.BLACK)
                valuePaint.color = ta.getColor(3, Color.BLACK)
            }

            if (ta.hasValue(1)) {
                labelPaint.color = ta.getColor(1, Color.BLACK)
            }

            if (ta.hasValue(6)) {
                set_value_text_color(ta.getColor(6, Color.BLACK))
            }

            if (ta.hasValue(4)) {
                // The -1 default marks a missing size; applying COMPLEX_UNIT_PX leaves the value
                // unchanged, so it is used as pixels for both paints.
                val fontSize = ta.getDimension(4, -1.0f)
                if (fontSize != -1.0f) {
                    labelPaint.textSize = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_PX, fontSize,
                            resources.displayMetrics)
                    valuePaint.textSize = TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_PX, fontSize,
                            resources.displayMetrics)
                }
            }

            if (ta.hasValue(0)) {
                label = ta.getText(0).toString()
            }

            if (ta.hasValue(5)) {
                value = ta.getText(5).toString()
            }

            ta.recycle()
        }

        // Layouts are built only when at least one string is non-empty, so onDraw draws nothing
        // otherwise.
        if (label.isNotEmpty() || value.isNotEmpty()) {
            setLabelValue(label, value)
        }
    }

    fun setLabelValue(labelValue: String, valueValue: String) {
        label = labelValue
        value = valueValue

        val valueWidth = valuePaint.measureText(valueValue).toInt()

        var labelWidth = labelPaint.measureText(labelValue).toInt()
        // The label gets what is left after the value, never below zero, e.g. width 300, value 120
        // and label 250 cap the label at 180 and ellipsize it; before the first layout viewWidth
        // is 0 and nothing is truncated.
        if (viewWidth > 0 && labelWidth > viewWidth - valueWidth) {
            labelWidth = (viewWidth - valueWidth).coerceAtLeast(0)
        }

        val labelTextBuilder = TextUtils.ellipsize(labelValue, labelPaint, labelWidth.toFloat(),
            TextUtils.TruncateAt.END)
        labelLayout = StaticLayout(labelTextBuilder, 0, labelTextBuilder.length,
            labelPaint, labelWidth, Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false)
        // The value layout is exactly as wide as its measured text, which lets onDraw right-align
        // it by its width.
        valueLayout = StaticLayout(valueValue, valuePaint, valueWidth,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false)


        invalidate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Local copies allow smart casts on the nullable fields.
        val labelLayout = labelLayout
        val valueLayout = valueLayout

        if (labelLayout != null && valueLayout != null) {
            canvas.save()

            labelLayout.draw(canvas)

            val left = (width - valueLayout.width).toFloat()
            val save2 = canvas.save()
            canvas.translate(left, 0f)
            try {
                valueLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(save2)
            }

            // The divider starts one stroke past the label layout's width and ends at the value's
            // left edge; it is skipped when the two meet or overlap.
            val lineStart = labelLayout.width + strokeWidth
            val lineEnd = (width - valueLayout.width).toFloat()
            if (lineEnd > lineStart) {
                // The line sits at the font's bottom offset above the view's bottom edge.
                val lineY = height - labelPaint.fontMetrics.bottom
                canvas.drawLine(lineStart, lineY, lineEnd, lineY, dividerPaint)
            }

            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is always taken from the spec size, whatever its mode.
        var widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        widthSize = View.resolveSize(widthSize, widthMeasureSpec)

        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)
        var heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec)

        if (heightSpecMode != View.MeasureSpec.EXACTLY) {
            // Label line height is bottom minus top plus leading; padding is then added, and
            // AT_MOST caps the result while UNSPECIFIED uses it as is.
            var desired = (labelPaint.fontMetrics.bottom
                    - labelPaint.fontMetrics.top
                    + labelPaint.fontMetrics.leading
                    ).toInt()

            desired += paddingTop
            desired += paddingBottom

            heightSpecSize = if (heightSpecMode == View.MeasureSpec.AT_MOST) {
                min(desired, heightSpecSize)
            } else {
                desired
            }
        }

        setMeasuredDimension(widthSize, heightSpecSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Layouts are rebuilt only when the width changes and text was already set.
        if (viewWidth != w) {
            viewWidth = w
            if (null != labelLayout || null != valueLayout) {
                setLabelValue(label, value)
            }
        }
    }

    fun set_value_text_color(color: Int) {
        valuePaint.color = color
        invalidate()
    }
}
