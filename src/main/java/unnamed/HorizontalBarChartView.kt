/*
 * Draws one horizontal rounded bar whose width is value relative to maxValue, with an optional
 * text label. The view size from onSizeChanged, the maximum from set_max_value and the data from
 * set_data all feed layoutLabel. layoutLabel caches barRect and the label position, and onDraw
 * only paints those cached results. Styled attributes fix the corner radius, minimum width and
 * text size once, at construction.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class HorizontalBarChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    internal var viewWidth = 0
    internal var viewHeight = 0
    /**
     * Recomputes layout and requests a redraw. set_data never touches maxValue, so the maximum
     * comes only from here.
     */
    internal fun set_max_value(value: Int) {
        maxValue = value
        layoutLabel()
        invalidate()
    }
    internal var maxValue = 0
    internal var value = 0
    internal var barRect : RectF? = null
    internal var label : BarLabel? = null
    internal var text = ""
    internal var cornerRadius = 0f
    internal var minBarWidth = 0f
    internal val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val barPaint : Paint

    init {
        val typeface = TypefaceManager.getTypeface(context, TypefaceManager.RobotoFont.ROBOTO_REGULAR)
        textPaint.setTypeface(typeface)
        labelPaint.setTypeface(typeface)
        barPaint = Paint()
        textPaint.setColor(Color.WHITE)
        labelPaint.setColor(Color.WHITE)
        barPaint.color = Color.GREEN
        // Загрузка атрибутов
        val a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalChartsBarView, defStyleAttr, R.style.ChartHorizontalBar)
        // Радиус скругления концов полосы
        cornerRadius = a.getDimension(0, 5.0f)
        // Минимальная допустимая ширна полосы
        minBarWidth = a.getDimension(1, cornerRadius * 2)
        // Размер шрифта надписи
        val textSize = a.getDimensionPixelSize(2, 14).toFloat()
        // Both paints share the styled text size. The attributes above are read by index within
        // the styleable, with ChartHorizontalBar as the fallback style. The minimum width defaults
        // to twice the corner radius, so a short bar still has room for both rounded ends.
        textPaint.textSize = textSize
        labelPaint.textSize = textSize
        a.recycle()
    }

    internal fun layoutLabel() {
        // Before the first size pass both dimensions are zero, so layout is skipped and
        // onSizeChanged repeats it later.
        if (viewWidth <= 0 || viewHeight <= 0) return
        // Ширина полосы пропорциональна значению, но не меньше минимальной
        val barWidth = if (maxValue > 0) Math.max(viewWidth * (value / maxValue.toFloat()), minBarWidth) else if (minBarWidth > 0) minBarWidth else 0f
        // Float division keeps fractions: width 200, value 30 and maxValue 120 give 200 * 0.25 =
        // 50, raised to minBarWidth if smaller. A maxValue of 0 or less uses minBarWidth, or 0
        // when minBarWidth is not positive.
        barRect = RectF(RectF(0f, 0f, barWidth, viewHeight.toFloat()))
        // With empty text the previous label is kept, but onDraw skips the text anyway.
        if (text.length > 0) {
            // Надпись должна расположиться по вертикали по центру
            val tabRect = Rect()
            // tabY then centres the text's bounding height vertically in the view.
            textPaint.getTextBounds(text, 0, text.length, tabRect)
            // Вертикальное положение метки
            val tabY = (viewHeight / 2f) + (tabRect.height() / 2f)
            // Надпись может находиться в позитиве или негативе
            // Если текст умещается внутри полосы, рисуем его у её правого края, иначе справа от полосы
            if (barRect!!.width() > 0) {
                // Inside placement puts the text's right edge paddingRight from the bar's end. For
                // bar 50, text 20 and paddings of 5: 20 < 40, so x = 50 - 20 - 5 = 25, drawn with
                // textPaint. Otherwise the text starts paddingLeft past the bar in labelPaint, and
                // a zero-width bar puts it at x 0.
                if (tabRect.width() < barRect!!.width() - paddingLeft - paddingRight) {
                    // Позитив
                    label = BarLabel(barWidth - tabRect.width() - paddingRight, tabY, textPaint)
                } else {
                    // Негатив
                    label = BarLabel((barWidth + paddingLeft).toFloat(), tabY, labelPaint)
                }
            }
            else {
                // Полоса не нарисована, надпись в начале представления
                label = BarLabel(0f, tabY, labelPaint)
            }
        }
    }
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Полоса
        if (barRect != null && barRect!!.width() > 0) canvas.drawRoundRect(barRect!!, cornerRadius, cornerRadius, barPaint)
        // Надпись
        if (label != null && text.length > 0) {
            canvas.drawText(text, label!!.x, label!!.y, label!!.paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        layoutLabel()
    }

    // Координаты и данные для отображения
    internal inner class BarLabel(val x: Float, val y: Float, val paint: Paint)

    // Public methods.
    fun set_data(data: BadgeBuilder) {
        // 1. Значения
        value = data.value
        text =  data.label
        textPaint.color = data.textColor
        labelPaint.color = data.backgroundColor
        /**
         * labelPaint shares the bar colour, so text outside the bar takes that colour, while text
         * inside the bar uses textColor.
         */
        barPaint.color = data.backgroundColor;
        layoutLabel()
        invalidate()
    }
}
