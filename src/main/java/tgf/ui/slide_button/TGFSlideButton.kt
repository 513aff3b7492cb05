/*
 * Builds a slide-to-confirm control from styled attributes: a centered label, an optional end icon
 * on the right, and a draggable icon on the left that sits on top. Touch events move the icon
 * through moveSlider, which also fades the end icon as the icon nears it. On the first touch, the
 * icon's starting x is stored in its tag, and snap-backs and animateBack return to that home
 * position. In autocomplete mode, releasing at or past successX animates the icon to the end and
 * calls the OnFinishListener, and touches stay ignored until animateBack re-enables them;
 * otherwise the icon stays where it is released.
 */
package tgf.ui.slide_button

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewPropertyAnimatorListener
import ru.seltetia.android.pult.R
import unnamed.OnFinishListener
import unnamed.ProgressListener
import unnamed.ViewsHelper

@SuppressLint("ClickableViewAccessibility")
class TGFSlideButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    /**
     * Release threshold in pixels along x. A value of 0 means it is not yet computed, and
     * onTouchEvent fills it from the laid-out widths on the next touch.
     */
    var successX = 0
    /**
     * Threshold position as a percentage of the view width; 0 selects the midpoint of the icon's
     * travel instead.
     */
    var successPercent = 0
    var textView: TextView? = null
    var slideIcon: ImageView? = null
    var endIcon: ImageView? = null
    var initialX = 0
    var maxX = 0
    /**
     * In autocomplete mode this is the raw x at ACTION_DOWN. Otherwise it is the icon's x minus
     * that raw x, so adding a later raw x gives the icon position that keeps the grab point under
     * the finger.
     */
    var touchOffset = 0f
    /**
     * Set false while a release animation runs or after a finish, so that onTouchEvent ignores
     * touches.
     */
    private var enabled = true
    private var autocomplete = false
    /**
     * Animation length in milliseconds for snap-back, finish and animateBack; it comes from the
     * duration attribute, 200 by default.
     */
    var duration: Long = 0
    private var onFinishListener: OnFinishListener? = null

    /**
     * Returns the icon to the home x kept in its tag and restores the end icon to full opacity. It
     * does nothing before the first touch, while the tag is still null. It also re-enables touch
     * handling, which is how the control becomes usable again after a finish;
     * setAutocomplete(true) calls it too.
     */
    fun animateBack() {
        if (slideIcon!!.tag != null) {
            slideIcon!!.animate().setListener(null)
            slideIcon!!.animate()
                    .setDuration(duration).x((slideIcon!!.tag as Float)).start()
            enabled = true
            if (endIcon != null) {
                endIcon!!.animate()?.setListener(null)
            }
            if (endIcon != null) {
                endIcon!!.animate()?.setDuration(duration)?.alpha(1f)?.start()
            }
        }
    }

    fun setOnFinishListener(onFinishListener: OnFinishListener) {
        this.onFinishListener = onFinishListener
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun moveSlider(x: Float) {
        slideIcon!!.x = x
        endIcon?.apply {
            // Fade the end icon out as the slider approaches it.
            val diff = this@TGFSlideButton.width - slideIcon!!.width - x
            val a = diff / width
            var clamped = a
            if (clamped < 0f) {
                clamped = 0f
            } else if (clamped > 1f) {
                clamped = 1f
            }
            alpha = clamped
            Log.d(TGFSlideButton::class.java.name, "diff=$diff, icW=$width, a=$a")
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        // Computed on touch rather than in init because widths are zero until layout. Example:
        // width 600 and icon 100 give 250 with percent 0, and 480 - 50 = 430 with percent 80.
        if (successX == 0) {
            successX = if (successPercent == 0) {
                (width - slideIcon!!.width) / 2
            } else {
                width * successPercent / 100 - slideIcon!!.width / 2
            }
        }
        if (enabled.not()) return false
        maxX = width - slideIcon!!.width
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (autocomplete) {
                    touchOffset = event.rawX
                } else {
                    touchOffset = slideIcon!!.x - event.rawX
                }
                // The first touch records the icon's laid-out x as its home position; later
                // touches keep it.
                if (slideIcon!!.tag == null) {
                    slideIcon!!.tag = slideIcon!!.x
                    initialX = (slideIcon!!.tag as Float).toInt()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (autocomplete) {
                    // Autocomplete tracks the drag distance from the press point, and dragging
                    // left of that point pins the icon at home.
                    val newPos = Math.abs(touchOffset - event.rawX)
                    if (event.rawX < touchOffset) {
                        moveSlider(slideIcon!!.tag as Float)
                    } else if (newPos > maxX) {
                        moveSlider(maxX.toFloat())
                    } else {
                        moveSlider(newPos)
                    }
                } else {
                    // touchOffset + rawX is the icon position the finger implies. Example: an icon
                    // at 0 pressed at rawX 50 gives offset -50, and a move to rawX 150 places it
                    // at 100. Positions left of initialX pin it at home, and positions beyond maxX
                    // clamp to maxX.
                    val newPos = Math.abs(touchOffset + event.rawX)
                    if (initialX > touchOffset + event.rawX) {
                        moveSlider(slideIcon!!.tag as Float)
                    } else if (newPos > maxX) {
                        moveSlider(maxX.toFloat())
                    } else {
                        moveSlider(newPos)
                    }
                }
                onSlidePosition(slideIcon?.x?.toInt() ?: 0)
            }
            MotionEvent.ACTION_UP -> {
                // Without autocomplete, the icon stays where it is released and no finish is
                // reported.
                if (autocomplete.not()) {
                    enabled = true
                    return false
                }
                // Touches are blocked until the release animation settles.
                enabled = false
                // Short of the threshold, the icon animates home and touches are re-enabled when
                // the animation ends.
                if (slideIcon!!.x < successX) {
                    ViewsHelper.animate(slideIcon!!)
                        .setDuration(duration)
                        .x(slideIcon!!.tag as Float)
                        .setListener(
                            object : ViewPropertyAnimatorListener {
                                override fun onAnimationEnd(view: View) {
                                    enabled = true
                                }

                                override fun onAnimationStart(view: View) {
                                }

                                override fun onAnimationCancel(view: View) {
                                }
                            }
                        )
                        .setUpdateListener { view: View ->
                            onSlidePosition(view.x.toInt())
                        }
                        .start()
                } else {
                    // At or past the threshold, the icon runs to the end and the finish is
                    // reported. enabled stays false, so the control ignores touches until
                    // animateBack.
                    ViewsHelper.animate(slideIcon!!)
                        .setDuration(duration)
                        .x(maxX.toFloat())
                        .setListener(
                            object : ViewPropertyAnimatorListener {
                                override fun onAnimationEnd(view: View) {
                                    onFinishListener?.onFinish()
                                }

                                override fun onAnimationStart(view: View) {
                                }

                                override fun onAnimationCancel(view: View) {
                                }
                            }
                        )
                        .setUpdateListener { view: View ->
                            onSlidePosition(view.x.toInt())
                        }
                        .start()
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled drag sends the slider home without reporting a finish.
                if (autocomplete) {
                    animateBack()
                }
                return false
            }
            else -> return false
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true
    }

    fun setText(text: CharSequence) {
        if (textView != null) {
            textView!!.text = text
        }
    }

    /**
     * Turning autocomplete on first returns the icon home and re-enables touches; turning it off
     * leaves the icon where it is.
     */
    fun setAutocomplete(isAutocomplete: Boolean) {
        if (isAutocomplete) {
            animateBack()
        }
        autocomplete = isAutocomplete
    }

    fun setProgressListener(progressListener: ProgressListener) {}
    fun onSlidePosition(progress: Int) {}

    init {
        // Attributes are read into a TypedArray that is recycled in finally, and the vals below
        // are assigned only inside the try.
        val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.TGFSlideButton,
                0,
                0
        )
        val slideSrc: Drawable?
        val text: String?
        val textSize: Float
        val textColor: Int
        val slideIconSize: Int
        val marginTop: Int
        val marginBottom: Int
        val paddingLeft: Int
        val paddingRight: Int
        val background: Drawable?
        val slideEndIcon: Drawable?
        try {
            slideSrc = a.getDrawable(R.styleable.TGFSlideButton_slideSrc)
            // Size in pixels used for both the width and height of both icons; 0 when the
            // attribute is absent.
            slideIconSize = a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcSize, 0)
            a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcMargin, 0)
            // The four margin attributes are applied as padding inside each icon, not as layout
            // margins.
            paddingLeft = a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcMarginLeft, 0)
            marginTop = a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcMarginTop, 0)
            marginBottom = a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcMarginBottom, 0)
            paddingRight = a.getDimensionPixelSize(R.styleable.TGFSlideButton_slideSrcMarginRight, 0)
            successPercent = a.getInteger(R.styleable.TGFSlideButton_slideSuccessPercent, 0)
            background = a.getDrawable(R.styleable.TGFSlideButton_slideBackground)
            duration = a.getInteger(R.styleable.TGFSlideButton_duration, 200).toLong()
            autocomplete = a.getBoolean(R.styleable.TGFSlideButton_slideAutocomplete, true)
            text = a.getString(R.styleable.TGFSlideButton_slideText)
            // getDimension returns pixels, hence COMPLEX_UNIT_PX below, so the fallback is 12 px.
            textSize = a.getDimension(R.styleable.TGFSlideButton_slideTextSize, 12f)
            textColor = a.getColor(R.styleable.TGFSlideButton_slideTextColor, Color.BLACK)
            slideEndIcon = a.getDrawable(R.styleable.TGFSlideButton_slideEndIconSrc)
        } finally {
            a.recycle()
        }
        if (background != null) {
            setBackground(background)
        }
        slideIcon = ImageView(context)
        // Without slideSrc, the icon view is still created and added, empty, so touch handling can
        // use it.
        if (slideSrc != null) {
            slideIcon!!.setImageDrawable(slideSrc)
            slideIcon!!.setPadding(paddingLeft, marginTop, paddingRight, marginBottom)
        }

        // Create Text view.
        textView = TextView(context)
        textView!!.text = text
        textView!!.setTextColor(textColor)
        textView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView!!.typeface = Typeface.SANS_SERIF
        textView!!.gravity = Gravity.CENTER_HORIZONTAL
        addView(textView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ))
        // endIcon is created only when an end drawable is given; moveSlider and animateBack skip
        // it when it is null.
        if (slideEndIcon != null) {
            endIcon = ImageView(context)
            endIcon!!.setImageDrawable(slideEndIcon)
            endIcon!!.setPadding(paddingLeft, marginTop, paddingRight, marginBottom)
            addView(endIcon, FrameLayout.LayoutParams(
                    slideIconSize,
                    slideIconSize,
                    Gravity.RIGHT or Gravity.CENTER_VERTICAL
            ))
        }
        // Added last, so it is drawn above the label and the end icon.
        addView(slideIcon, FrameLayout.LayoutParams(
                slideIconSize,
                slideIconSize,
                Gravity.LEFT or Gravity.CENTER_VERTICAL
        ))
        // Before layout, both widths read 0.
        Log.d(TGFSlideButton::class.java.name, "getWidth()) : $width")
        Log.d(TGFSlideButton::class.java.name, "mSlideIcon()) : " + slideIcon!!.width)
    }
}
