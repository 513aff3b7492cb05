/*
 * Draws a five-star rating bar that the user sets by tapping or dragging, with an optional text
 * label under the selected star. onMeasure sizes the bar from the item size and an optional label
 * line. onDraw splits the width into five cells, and drawItem draws each cell in turn, shifting
 * the shared bounds Rect one cell to the right after each star. Touch input goes through onTouch
 * into updateRating, which clamps the value, notifies the listener and redraws. Indicator mode
 * removes the touch listener, making the bar read-only. The rating and the indicator flag survive
 * state saving through SavedState.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

import unnamed.ContextColors
import ru.seltetia.android.pult.R

class RateBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), View.OnTouchListener {

    // region properties
    private var indicator = false
    private var cellWidth = 0
    private val starCount = 5
    /**
     * Five label strings, one per star, indexed by rating - 1.
     */
    private val labels: Array<String>
    /**
     * Scratch cell rectangle, reset in onDraw and advanced by drawItem, so drawItem depends on
     * being called in left-to-right order.
     */
    private val bounds: Rect = Rect()
    /**
     * Upper limit on measured width in pixels; zero or less means no limit.
     */
    private var maxWidth = -1

    private var emptyDrawable: Drawable? = null
    private var filledDrawable: Drawable? = null
    private var itemSize = 0
    private val textPaint = TextPaint()
    /**
     * When true, drag movements are ignored and only lifting the finger sets the rating.
     */
    private var ignoreMove: Boolean

    private var showLabel: Boolean
    private var rating: Int = 0

    // endregion

    init {
        labels = arrayOf(context.getString(R.string.rate_label_1),
                context.getString(R.string.rate_label_2),
                context.getString(R.string.rate_label_3),
                context.getString(R.string.rate_label_4),
                context.getString(R.string.rate_label_5)
        )
        textPaint.apply {
            isAntiAlias = true
            textSize = context.resources.getDimension(R.dimen.rate_bar_label_size)
            color = ContextColors.getColor(context, R.color.rate_bar_label)
        }
        val a = context.obtainStyledAttributes(attrs, R.styleable.RateBarView)
        // Styleable indices: 1 indicator, 0 ignore-move, 7 show-label, 3 initial rating, 4 and 5
        // empty and filled star drawables, 6 item size (default 48 dp) and 2 max width.
        set_indicator(a.getBoolean(1, false))
        ignoreMove = a.getBoolean(0, false)
        showLabel = a.getBoolean(7, false)
        // Read directly, so an XML rating outside 0..5 is not clamped here, unlike values passed
        // through updateRating.
        rating = a.getInt(3, 0)
        emptyDrawable = ContextColors.getDrawable(context, a.getResourceId(4,
                R.drawable.ic_rate_star_empty))
        filledDrawable = ContextColors.getDrawable(context, a.getResourceId(5,
                R.drawable.ic_rate_star_filled))
        itemSize = a.getDimension(6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics)).toInt()
        maxWidth = a.getDimension(2, -1f).toInt()
        if (itemSize < 0) {
            throw IllegalArgumentException("Rating size < 0 is not possible")
        }
        a.recycle()
    }

    fun drawItem(canvas: Canvas, img: Drawable?, w: Int, index: Int) {
        // The star is centred horizontally in the current cell, itemSize wide and spanning the
        // cell height. For example, with w=100 and itemSize=48 the first star gets left 26 and
        // right 74.
        val left = bounds.centerX() - itemSize / 2
        val top = bounds.top
        val right = bounds.centerX() + itemSize / 2
        val bottom = bounds.bottom
        // The drawable's own Rect is reused when there is one, so setting its bounds does not
        // allocate a new Rect per star.
        val itemBounds = img?.bounds ?: Rect()
        itemBounds.set(left, top, right, bottom)
        img?.bounds = itemBounds
        img?.draw(canvas)
        // Only the star matching the current rating gets a label, so no label is drawn at rating
        // 0.
        if (showLabel && index == rating - 1) {
            val text = labels[index]
            //Draw label
            val txt = TextUtils.ellipsize(text, textPaint, w.toFloat(), TextUtils.TruncateAt.END)
            val sl = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder
                        .obtain(txt, 0, txt.length, textPaint, w)
                        .setAlignment(Layout.Alignment.ALIGN_CENTER)
                        .build()
            } else {
                @Suppress("DEPRECATION")
                StaticLayout(txt, 0, txt.length, textPaint, w,
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f, 0.0f, false)
            }
            // The canvas is moved to the cell's left edge and to just below the star (y =
            // itemSize), and the save/restore pair undoes that translation even if drawing throws.
            val px = bounds.left.toFloat()
            val py = itemSize.toFloat()
            val restoreCount = canvas.save()
            canvas.translate(px, py)
            try {
                sl.draw(canvas)
            } finally {
                canvas.restoreToCount(restoreCount)
            }

        }
        // Moves the shared bounds one cell right for the next call.
        bounds.offset(w, 0)
    }

    fun updateRating(rate: Int, byUser: Boolean) {
        var newRating = rate
        // Clamps to 0..starCount, e.g. 7 becomes 5 and -1 becomes 0. The listener fires and a
        // redraw is requested only when the clamped value actually changes.
        if (newRating < 0) {
            newRating = 0
        } else if (newRating > starCount) newRating = starCount
        if (newRating != rating) {
            rating = newRating
            onRatingChanged?.invoke(this, newRating, byUser)
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (emptyDrawable != null && filledDrawable != null) {
            // Cell width is an integer division of the view width, so any remainder pixels stay
            // empty at the right edge.
            val w = width / starCount
            bounds.set(0, 0, w, itemSize)
            val actualEmpty = starCount - rating
            // Filled stars come first, then empty ones, so the indices passed to drawItem run 0..4
            // in order.
            for (i in 0 until rating) {
                drawItem(canvas, filledDrawable, w, i)
            }
            for (i in 0 until actualEmpty) {
                drawItem(canvas, emptyDrawable, w, rating + i)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            // Only an actual change of cell width triggers a redraw after layout.
            val w = width / starCount
            if (w != cellWidth) {
                cellWidth = w
                invalidate()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With an exact width the given size is used; otherwise the bar asks for five items side
        // by side.
        val w =
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(widthMeasureSpec) else resolveSize(itemSize * starCount, widthMeasureSpec)
        var h = resolveSize(itemSize, heightMeasureSpec)
        if (showLabel) {
            // Adds one text line height (top-to-bottom font extent plus leading) for the label
            // row.
            h += (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top + textPaint.fontMetrics.leading).toInt()
        }
        if (maxWidth > 0) {
            setMeasuredDimension(min(w, maxWidth), h)
        } else {
            setMeasuredDimension(w, h)
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state is SavedState) {
            super.onRestoreInstanceState(state.superState)
            set_rating(state.rating)
            set_indicator(state.indicator)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // No saved state is produced when the superclass saves none.
        val superState = super.onSaveInstanceState() ?: return null
        return SavedState(superState).also {
            it.rating = rating
            it.indicator = indicator
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                if (event.actionMasked == MotionEvent.ACTION_MOVE && ignoreMove) {
                    return true
                }
                // Touches outside the horizontal range are ignored. Inside it the rating is the
                // touched fraction of the width times five, rounded up, so x=230 on a 500-pixel
                // bar gives ceil(2.3) = 3, and x=0 gives 0.
                if (event.x >= 0 && event.x <= this.width) {
                    val stars = ceil((event.x / this.width).toDouble() * starCount)
                    updateRating(stars.toInt(), true)
                }
                return true
            }
            MotionEvent.ACTION_CANCEL -> return true
            else -> return super.onTouchEvent(event)
        }
    }

    /**
     * Parcels the rating and the indicator flag as two ints, written and read in the same order;
     * that order must stay in sync between writeToParcel and the Parcel constructor.
     */
    internal class SavedState : BaseSavedState {
        var rating = 0
        var indicator = false

        constructor(superState: Parcelable) : super(superState) {}
        constructor(`in`: Parcel) : super(`in`) {
            rating = `in`.readInt()
            indicator = `in`.readInt() != 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(rating)
            out.writeInt(if (indicator) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    fun set_indicator(value: Boolean) {
        indicator = value
        // Indicator mode removes the touch listener, so touches no longer change the rating.
        setOnTouchListener(if (value) null else this)
    }

    fun set_rating(rate: Float) {
        // Fractions are rounded before clamping, e.g. 3.5 becomes 4.
        updateRating(rate.roundToInt(), false)
    }

    fun set_rating(rate: Int) {
        updateRating(rate, false)
    }

    fun get_rating(): Int {
        return rating
    }

    private var onRatingChanged: ((view: RateBarView, rating: Int, byUser: Boolean) -> Unit)? = null

    fun set_on_rating_changed(listener: ((view: RateBarView, rating: Int, byUser: Boolean) -> Unit)?) {
        onRatingChanged = listener
    }

}
