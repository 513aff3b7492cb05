/*
 * A card-shaped button with a centred label and a hidden circular progress indicator, switching
 * between the two. Each constructor runs initialize, which reads the BaseButton styleable
 * attributes, applies text, icon, colours and text size to the label, adds both children and
 * defers sizing of the progress view with post. setLoading swaps which child is shown and blocks
 * clicks meanwhile. applyStyle can later re-apply colours from another style resource. The label
 * and progress view are created by property initializers, which run before any constructor body,
 * so initialize can already use them.
 */
package ru.seltetia.android.pult.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import java.util.Locale
import ru.seltetia.android.pult.R
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView
import unnamed.DisplayUtils
import unnamed.ContextColors
import unnamed.TypefaceManager

class BaseButton : CardView {

    /**
     * Holds the uppercased text and the optional compound drawable. While loading it is hidden
     * with INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    val labelView: FontableTextView = FontableTextView(context)
    /**
     * Starts GONE; applyProgressSize later sets its width and height.
     */
    val progressView: CircularProgressView = CircularProgressView(context)

    /**
     * Without a style attribute, R.style.baseButton is used as the default style.
     */
    constructor(context: Context) : super(context) {
        initialize(context, null, R.style.baseButton)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context, attrs, R.style.baseButton)
    }

    /**
     * initialize uses this defStyleAttr both as the default style attribute and as the default
     * style resource.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs, defStyleAttr)
    }

    // Re-applies text color, progress color and background from the given style
    fun applyStyle(style: Int) {
        // Only attributes present in the given style are applied; anything the style omits keeps
        // its current value.
        val ta = context.obtainStyledAttributes(style, R.styleable.BaseButton)

        if (ta.hasValue(R.styleable.BaseButton_android_textColor)) {
            // The -0x1 fallback is not reached here because hasValue has already confirmed the
            // attribute.
            set_text_color(ta.getColor(R.styleable.BaseButton_android_textColor, -0x1))
        }

        if (ta.hasValue(R.styleable.BaseButton_progressTint)) {
            set_progress_color(ta.getColor(R.styleable.BaseButton_progressTint, -0x1))
        }

        if (ta.hasValue(R.styleable.BaseButton_cardBackgroundColor)) {
            val cardBackgroundColor = ta.getColorStateList(R.styleable.BaseButton_cardBackgroundColor)

            if (cardBackgroundColor != null) {
                setCardBackgroundColor(cardBackgroundColor)
            } else {
                setCardBackgroundColor(ta.getColor(R.styleable.BaseButton_cardBackgroundColor, ContextColors.getColor(context, R.color.replay_accent_color)))
            }
        }

        // The TypedArray must not be read after recycle.
        ta.recycle()
    }

    /**
     * Called once from each constructor. A second call would try to add labelView and progressView
     * again, and addView rejects a child that already has a parent.
     */
    fun initialize(context: Context, attrs: AttributeSet?, defaultStyle: Int) {
        isFocusable = true
        isClickable = true

        // The ripple foreground is skipped in the layout editor preview.
        if (!isInEditMode) {
            foreground = ContextColors.getDrawable(context, R.drawable.ripple_button)
        }

        useCompatPadding = true

        minimumHeight = context.resources.getDimensionPixelSize(R.dimen.card_button_min_height)
        radius = context.resources.getDimensionPixelSize(R.dimen.card_button_radius).toFloat()
        cardElevation = context.resources.getDimensionPixelSize(R.dimen.card_button_elevation).toFloat()


        // The same id is passed as defStyleAttr and defStyleRes; attributes set directly in XML
        // still take precedence over both.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BaseButton, defaultStyle, defaultStyle)

        val text = ta.getString(R.styleable.BaseButton_android_text)
        val progressTint = ta.getColor(R.styleable.BaseButton_progressTint, -0x1)
        // -1 marks a missing src, so set_image is skipped.
        val image = ta.getResourceId(R.styleable.BaseButton_android_src, -1)
        // -1f marks a missing textSize and is caught by the textSize > 0 check below.
        val textSize = ta.getDimension(R.styleable.BaseButton_android_textSize, -1f)
        val textColor = ta.getColor(R.styleable.BaseButton_android_textColor, -0x1)

        if (text != null) {
            set_text(text)
        }

        if (ta.hasValue(R.styleable.BaseButton_android_drawableTint)) {
            // The drawable tint is set only when declared, with the text colour as the read
            // fallback.
            labelView.setDrawableTint(ta.getColor(R.styleable.BaseButton_android_drawableTint, textColor))
        }

        if (image != -1) {
            set_image(image)
        }

        // Text and progress colours are always set, using -0x1 when absent, unlike applyStyle,
        // which skips missing values.
        set_text_color(textColor)
        set_progress_color(progressTint)

        // getColorStateList returns null when the attribute is absent, so the else branch then
        // falls back to replay_accent_color.
        val cardBackgroundColor = ta.getColorStateList(R.styleable.BaseButton_cardBackgroundColor)

        if (cardBackgroundColor != null) {
            setCardBackgroundColor(cardBackgroundColor)
        } else {
            setCardBackgroundColor(ta.getColor(R.styleable.BaseButton_cardBackgroundColor, ContextColors.getColor(context, R.color.replay_accent_color)))
        }

        try {
            // A size of zero or less, including the -1f sentinel, falls back to the
            // confirm_order_label_size dimension in pixels. If that lookup throws, 15sp is used.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (textSize > 0) textSize else context.resources.getDimension(R.dimen.confirm_order_label_size))
        } catch (e: Exception) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }

        ta.recycle()

        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER

        labelView.compoundDrawablePadding = DisplayUtils.intDpToPixels(context, 5)
        labelView.gravity = Gravity.CENTER
        labelView.typeface = TypefaceManager.getTypeface(context, TypefaceManager.RobotoFont.ROBOTO_MEDIUM)
        labelView.layoutParams = layoutParams
        addView(labelView)

        progressView.visibility = View.GONE

        addView(progressView)

        // Deferred with post so the children and padding are in place before applyProgressSize
        // measures the card.
        post { applyProgressSize(this@BaseButton) }

        val usualPadding = context.resources.getDimensionPixelSize(R.dimen.replay_control_padding)

        // Left and right content padding fall back to replay_control_padding when the styled value
        // is zero or less; top and bottom are kept.
        var horizontal = if (contentPaddingLeft > 0) contentPaddingLeft else usualPadding
        val right = if (contentPaddingRight > 0) contentPaddingRight else usualPadding

        setContentPadding(horizontal, contentPaddingTop, right, contentPaddingBottom)
    }

    /**
     * While loading, clicks are ignored. The INVISIBLE label keeps the button's size around the
     * progress view.
     */
    fun setLoading(isLoading: Boolean) {
        isClickable = !isLoading
        labelView.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        progressView.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /** An inactive button shows its progress until it is made active again. */
    fun setActive(active: Boolean) = setLoading(!active)

    /**
     * Forwarding the enabled state lets the label's state-dependent styling follow the card.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        labelView.isEnabled = enabled
    }

    fun set_text(text: Int) {
        val string = context.getString(text)
        set_text(string)
    }

    fun set_text(text: String) {
        // Text is always shown uppercased in the device's default locale.
        labelView.setText(text.uppercase(Locale.getDefault()))
    }

    fun set_image(imageRes: Int) {
        labelView.setDrawableResources(imageRes)
    }

    fun set_image_tint_color(imageTint: Int) {
        labelView.setDrawableTint(imageTint)
    }

    fun set_progress_color(progressColor: Int) {
        progressView.setProgressColor(progressColor)
    }

    fun set_text_color(textColor: Int) {
        labelView.setTextColor(textColor)
    }

    companion object {

        /**
         * Measures the button without constraints and makes the progress view a centred square 60%
         * of the measured height, truncated. For example, 48px gives 28.8, which becomes 28px. It
         * replaces the progress view's layout params entirely.
         */
        fun applyProgressSize(baseButton: BaseButton) {
            baseButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            val progressViewDimension = (baseButton.measuredHeight * 0.6).toInt()

            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            layoutParams.gravity = Gravity.CENTER
            layoutParams.height = progressViewDimension
            layoutParams.width = progressViewDimension

            baseButton.progressView.layoutParams = layoutParams
        }
    }
}
