/*
 * A text view that loads its typeface, marquee flag, compound-drawable size and auto-size settings
 * from styled attributes, then keeps those settings applied as callers change text size or
 * drawables. Drawables handed over as objects are scaled before reaching the superclass, while
 * resource-id overloads let the superclass load them and then rescale the result through
 * scaleCompoundDrawables. Kotlin runs this class's field initializers only after the superclass
 * constructor, so drawables set during that constructor see drawableSize at its JVM default of 0
 * and stay unscaled; init therefore rescales them as its last step. With auto-scroll on, the focus
 * overrides keep the view in a focused state, which the marquee relies on.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import kotlin.math.max
import androidx.appcompat.widget.AppCompatTextView
import unnamed.DrawableUtils
import ru.seltetia.android.pult.R
import unnamed.TextViewHelper
import unnamed.TypefaceManager
import unnamed.TypefaceManager.RobotoFont

open class FontableTextView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Factor from sp to pixels, used for the default minimum text size and the auto-size step.
     */
    val scaledDensity = context.resources.displayMetrics.scaledDensity
    /**
     * Target length in pixels of a drawable's longer side; any value of zero or below leaves
     * drawables at their own bounds.
     */
    var drawableSize = -1f
    /**
     * Eight sp in pixels, e.g. a scaledDensity of 2.0 gives 16 px, used as the lower bound when
     * auto-sizing.
     */
    var minTextSize: Int = (8 * scaledDensity).toInt()
    var autoSizeEnabled = false

    private var autoScroll = false

    var isAutoScroll: Boolean
        get() = autoScroll
        set(scroll) {
            autoScroll = scroll
            // Only turning the flag on changes the view, making it a single repeating marquee
            // line.
            if (autoScroll) {
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = Int.MAX_VALUE
                setLines(1)
                setSingleLine(true)
            }
        }

    init {
        // The attribute values are read by their index in the styleable, not by name.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView)
        isAutoScroll = ta.getBoolean(0, false)

        val typefaceIndex = ta.getInt(4, RobotoFont.ROBOTO_REGULAR.id)
        // If the lookup throws, the typefaces are preloaded and the lookup is tried once more; a
        // second failure escapes the constructor.
        try {
            typeface = TypefaceManager.getTypefaceById(context, typefaceIndex)
        } catch (e: Exception) {
            TypefaceManager.preloadTypefaces(context)
            typeface = TypefaceManager.getTypefaceById(context,typefaceIndex)
        }

        // Read in pixels; the default of 0 leaves scaling off.
        drawableSize = ta.getDimension(1, 0.0f)

        autoSizeEnabled = ta.getBoolean(2, false)
        if (autoSizeEnabled) {
            minTextSize = ta.getDimensionPixelSize(3, minTextSize)
            // Vertical centering is added to whatever gravity is already set.
            gravity = gravity or Gravity.CENTER_VERTICAL
            fitTextSize()
        }

        ta.recycle()

        scaleCompoundDrawables()
    }

    /**
     * Keeps the aspect ratio and makes the longer side equal drawableSize, e.g. a 48x24 drawable
     * with drawableSize 24 gets factor 0.5 and bounds 24x12; null or disabled sizing leaves the
     * drawable untouched.
     */
    fun scaleDrawable(img: Drawable?) {
        if (drawableSize > 0 && img != null) {
            val size = max(img.intrinsicHeight, img.intrinsicWidth)
            val factor = drawableSize / size
            val w = (img.intrinsicWidth * factor).toInt()
            val h = (img.intrinsicHeight * factor).toInt()
            img.setBounds(0, 0, w, h)
        }
    }

    /**
     * With auto-scroll on, focus-loss events are dropped so the marquee keeps running; focus gains
     * still reach the superclass.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (autoScroll) {
            if (focused) {
                super.onFocusChanged(true, direction, previouslyFocusedRect)
            }
        } else {
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        }
    }

    override fun onWindowFocusChanged(focused: Boolean) {
        if (autoScroll) {
            if (focused) {
                super.onWindowFocusChanged(true)
            }
        } else {
            super.onWindowFocusChanged(focused)
        }
    }

    /**
     * Auto-scroll makes the view always report focus.
     */
    override fun isFocused(): Boolean {
        return autoScroll || super.isFocused()
    }

    override fun setCompoundDrawables(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        // Bounds are set before the call because this overload uses each drawable's own bounds.
        scaleDrawable(left)
        scaleDrawable(top)
        scaleDrawable(right)
        scaleDrawable(bottom)
        super.setCompoundDrawables(left, top, right, bottom)
    }

    override fun setCompoundDrawablesRelative(start: Drawable?, top: Drawable?, end: Drawable?, bottom: Drawable?) {
        scaleDrawable(start)
        scaleDrawable(top)
        scaleDrawable(end)
        scaleDrawable(bottom)
        super.setCompoundDrawablesRelative(start, top, end, bottom)
    }

    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(start: Drawable?, top: Drawable?, end: Drawable?, bottom: Drawable?) {
        scaleDrawable(start)
        scaleDrawable(top)
        scaleDrawable(end)
        scaleDrawable(bottom)
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Drawable?, top: Drawable?, right: Drawable?, bottom: Drawable?) {
        scaleDrawable(left)
        scaleDrawable(top)
        scaleDrawable(right)
        scaleDrawable(bottom)
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    /**
     * Only runs when the minimum is below the current size, which acts as the upper bound; the
     * step is at least 1 px, e.g. scaledDensity 2.75 truncates to a 2 px step.
     */
    fun fitTextSize() {
        if (minTextSize < this.textSize.toInt()) {
            val step = max(1, scaledDensity.toInt())
            TextViewHelper.autoSizeText(this, minTextSize, this.textSize.toInt(), step, TypedValue.COMPLEX_UNIT_PX)
        }
    }

    /**
     * With auto-size on, every text size change refits the text.
     */
    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        if (autoSizeEnabled) {
            fitTextSize()
        }
    }

    fun setTypeface(t: RobotoFont) {
        typeface = TypefaceManager.getTypeface(context, t)
    }

    /**
     * Scales the current relative drawables in place and reapplies them through the superclass
     * directly, bypassing this class's overrides.
     */
    fun scaleCompoundDrawables() {
        if (drawableSize > 0) {
            val drawables = drawablesImp
            for (drawable in drawables) {
                drawable?.let { scaleDrawable(it) }
            }
            super.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }

    /**
     * The superclass loads the resources at intrinsic size, so they are rescaled afterwards.
     */
    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        scaleCompoundDrawables()
    }

    override fun setCompoundDrawablesWithIntrinsicBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
        scaleCompoundDrawables()
    }

    /**
     * A zero id leaves that slot as it is and the bottom slot is never changed; a failed lookup is
     * swallowed and also keeps the existing drawable.
     */
    fun setDrawableResources(left: Int = 0, top: Int = 0, right: Int = 0) {
        if (left != 0 || right != 0 || top != 0) {
            val drawables = drawablesImp
            if (left != 0) {
                runCatching {
                    drawables[0] = DrawableUtils.getDrawableById(context, left)
                }
            }
            if (top != 0) {
                runCatching {
                    drawables[1] = DrawableUtils.getDrawableById(context, top)
                }
            }
            if (right != 0) {
                runCatching {
                    drawables[2] = DrawableUtils.getDrawableById(context, right)
                }
            }
            setDrawablesImp(drawables)
        }
    }

    /**
     * With scaling on, the bounds-keeping overload is used so the scaled bounds are kept;
     * otherwise drawables get their intrinsic bounds.
     */
    private fun setDrawablesImp(drawables: Array<Drawable?>) {
        if (drawableSize > 0) {
            setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }

    fun clearLeftDrawable() {
        val drawables = drawablesImp
        drawables[0] = null
        setDrawablesImp(drawables)
    }

    /**
     * Relative order is start, top, end, bottom, so slot 0 is the left side only in left-to-right
     * layouts.
     */
    private val drawablesImp: Array<Drawable?>
        get() = compoundDrawablesRelative

    fun setDrawableTint(color: Int) {
        TextViewHelper.setDrawableTintList(this, ColorStateList.valueOf(color))
    }
}
